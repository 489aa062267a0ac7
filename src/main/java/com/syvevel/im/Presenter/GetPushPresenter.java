/*
 * Requests push data using credentials, an app key, a timestamp, a package and a username, and
 * hands the raw response to the view. A success goes to onPushLoaded and an error goes to
 * onPushFailed. loadPush() starts the request and then attaches both listeners to the same
 * concrete object. release() clears only the view and leaves the request object as it is.
 */
package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.callback.GetPushCommand;
import com.syvevel.im.Presenter.view.GetPushCallback;

public class GetPushPresenter {
    private String TAG = "GetPushPresenter";
    private GetPushCallback view;//视图层
    private GetPushCommand model;//业务层对象


    public GetPushPresenter(GetPushCallback view, String param, String apiPassword, String appKey, String timeStamp, String pkg, String username) {
        this.view = view;
        // The model is created as the concrete request class so that loadPush() can cast it when
        // it attaches the listeners.
        this.model = new com.syvevel.im.Presenter.request.GetPushPresenter(param, apiPassword, appKey, timeStamp, pkg, username);
    }

    public void loadPush() {
        try {
            model.execute();//操作业务逻辑
            ((com.syvevel.im.Presenter.request.GetPushPresenter) model).setSuccessListener(new com.syvevel.im.Presenter.request.GetPushPresenter.GetPushSuccessListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if (view != null) {
                            view.onPushLoaded(response);
                        }
                        // This log line runs whether or not a view is attached, so it also records
                        // successes that arrive after release().
                        com.log.Logger.log(TAG, "----------GetPushpl.ISuccess----------");
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                        com.log.Logger.log(TAG, "GetPushpl.ISuccess Exception---------->" + e.toString());
                    }
                }
            });
            ((com.syvevel.im.Presenter.request.GetPushPresenter) model).setErrorListener(new com.syvevel.im.Presenter.request.GetPushPresenter.GetPushErrorListener() {
                @Override
                public void onError(String response) {
                    try {
                        // The "message" lookup runs before the view check, so if it throws,
                        // onPushFailed is skipped and the exception is only logged.
                        com.log.Logger.log(TAG, "onError------------》回调获取数据" + com.json.JsonHelper.getString2(response, "message"));
                        if (view != null) {
                            // Errors are routed to onPushFailed of GetPushCallback.
                            view.onPushFailed(response);
                        }
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, "GetPushpl.ISuccess Exception---------->" + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }
    }


    public void release() {
        try {
            // After this, both listeners skip the view and a late response is only logged.
            if (null != view) {
                view = null;
            }
        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }
    }
}
