/*
 * Loads the sign-in list and hands the raw response to the view, through onSignListLoaded on
 * success and onError on failure. The view is held strongly and there is no release(), so the view
 * stays referenced while the presenter and its listeners are reachable. loadSignList() starts the
 * request and then attaches both listeners to that same concrete object.
 */
package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.callback.GetSignListCommand;
import com.syvevel.im.Presenter.request.GetSignListPresenter.GetSignListErrorListener;
import com.syvevel.im.Presenter.request.GetSignListPresenter.GetSignListSuccessListener;
import com.syvevel.im.Presenter.view.SignListCallback;

/**
 * 签到列表
 */
public class GetSignListPresenter {
    private String TAG = "GetSignListPresenter";
    private SignListCallback view;
    private GetSignListCommand model;


    public GetSignListPresenter(SignListCallback view, String param, String apiPassword, String pkg, String username) {
        this.view = view;
        // The model is created as the concrete request class, which is what the casts in
        // loadSignList() depend on.
        this.model = new com.syvevel.im.Presenter.request.GetSignListPresenter(param, apiPassword, pkg, username);
    }

    public void loadSignList() {
        try {
            model.execute();//操作业务逻辑
            ((com.syvevel.im.Presenter.request.GetSignListPresenter) model).setSuccessListener(new GetSignListSuccessListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // There is no null check. A null view throws here, and the exception is
                        // only logged. Success goes to onSignListLoaded with the raw response.
                        view.onSignListLoaded(response);//更新UI
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                    }
                }
            });
            ((com.syvevel.im.Presenter.request.GetSignListPresenter) model).setErrorListener(new GetSignListErrorListener() {
                @Override
                public void onError(String response) {
                    try {
                        // The "message" lookup comes first, so if it throws, view.onError is never
                        // called and the exception is only logged.
                        com.log.Logger.log(TAG, "onError------------》回调获取数据" + com.json.JsonHelper.getString2(response, "message"));
                        view.onError(response);
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // An exception from starting the request or from attaching the listeners is only
            // logged; the view is not told.
            com.log.Logger.log(TAG, e.toString());
        }
    }


}
