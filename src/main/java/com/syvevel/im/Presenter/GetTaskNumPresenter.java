/*
 * Loads a task count for a given date and package and passes the raw response to the view, through
 * onTaskNumLoaded or onTaskNumFailed. The view is held strongly and there is no release().
 * loadTaskNum() starts the request and then attaches both callbacks to the same concrete
 * TaskNumPresenter.
 */
package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.callback.GetTaskNumCommand;
import com.syvevel.im.Presenter.request.TaskNumPresenter;
import com.syvevel.im.Presenter.view.GetTaskNumCallback;

public class GetTaskNumPresenter {
    private String TAG = "GetTaskNumPresenter";
    private GetTaskNumCallback view;
    private GetTaskNumCommand model;


    public GetTaskNumPresenter(GetTaskNumCallback view, String param, String apiPassword, String date, String pkg) {
        this.view = view;
        // The model is built as the concrete TaskNumPresenter so that loadTaskNum() can cast it
        // when it sets the callbacks.
        this.model = new TaskNumPresenter(param, apiPassword, date, pkg);
    }

    public void loadTaskNum() {
        try {
            model.execute();//操作业务逻辑
            ((TaskNumPresenter) model).setSuccessCallback(new TaskNumPresenter.TaskNumSuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The view is not checked for null; any exception, including one from a
                        // null view, is logged and swallowed.
                        view.onTaskNumLoaded(response);//更新UI
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                    }
                }
            });
            ((TaskNumPresenter) model).setErrorCallback(new TaskNumPresenter.TaskNumErrorCallback() {
                @Override
                public void onError(String response) {
                    try {
                        // If the "message" lookup throws, onTaskNumFailed is skipped and the error
                        // is only logged.
                        com.log.Logger.log(TAG, "onError------------》回调获取数据" + com.json.JsonHelper.getString2(response, "message"));
                        view.onTaskNumFailed(response);
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }
    }


}
