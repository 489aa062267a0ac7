/*
 * Connects a view to a bind-info request and passes the server's raw response string back to it.
 * The constructor builds the request from the param, auth code, token and version. bindInfo()
 * starts the request and then attaches a success handler and an error handler to that same object.
 * release() clears the view, so any result that arrives later is logged or dropped instead of
 * delivered.
 */
package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.callback.BindInfoCommand;
import com.syvevel.im.Presenter.view.GetBindInfoCallback;

public class BindInfoPresenter {
    private String TAG = "BindInfoPresenter";
    private GetBindInfoCallback view;
    private BindInfoCommand model;


    public BindInfoPresenter(GetBindInfoCallback view, String param, String authCode, String token, String version) {
        this.view = view;
        // The model is created as the concrete request class, which is what lets bindInfo() cast
        // it when it attaches the handlers.
        this.model = new com.syvevel.im.Presenter.request.BindInfoPresenter(param, authCode, token, version);
    }

    public void bindInfo() {
        try {
            model.execute();//操作业务逻辑
            ((com.syvevel.im.Presenter.request.BindInfoPresenter) model).setSuccessCallback(new com.syvevel.im.Presenter.request.BindInfoPresenter.BindInfoSuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if (view != null) {
                            // An exception thrown by the view's handler is caught below and only
                            // logged, so it never reaches the request object.
                            view.onSuccess(response);
                        }
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                    }
                }
            });
            ((com.syvevel.im.Presenter.request.BindInfoPresenter) model).setErrorCallback(new com.syvevel.im.Presenter.request.BindInfoPresenter.BindInfoErrorCallback() {
                @Override
                public void onError(String response) {
                    try {
                        // The "message" lookup runs before the view check, so if it throws,
                        // onError is not called on the view and the exception is only logged.
                        com.log.Logger.log(TAG, "onError------------》回调获取数据" + com.json.JsonHelper.getString2(response, "message"));
                        if (view != null) {
                            view.onError(response);
                        }
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }
    }

    public void release() {
        try {
            // After this, both handlers find a null view and skip delivery, so release() can be
            // called while a request is still pending.
            if (null != view) {
                view = null;
            }
        } catch (Exception e) {
            com.log.Logger.log(TAG, e.toString());
        }
    }
}
