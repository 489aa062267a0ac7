/*
 * Runs the credit request, built from an auth code, a channel, a date, a download type and a
 * package, and sends the raw response to the view's onSuccess or onError. load() starts the
 * request and then attaches both listeners to the same concrete CreditPresenter.
 */
package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.callback.CreditCommand;
import com.syvevel.im.Presenter.request.CreditPresenter;
import com.syvevel.im.Presenter.view.RefferCallback;

public class RefferPresenter {

    private String TAG = "RefferPresenter";
    private RefferCallback view;
    private CreditCommand model;

    /**
     * The callback is held strongly and there is no release(). The view stays reachable for
     * as long as this presenter is.
     */
    public RefferPresenter(RefferCallback callback, String param, String authCode, String channel, String date, String downloadType, String pkg) {
        this.view = callback;
        // The model is created as the concrete CreditPresenter so that load() can cast it when it
        // sets the listeners.
        this.model = new CreditPresenter(param, authCode, channel, date, downloadType, pkg);
    }

    public void load() {
        try {
            model.execute();//操作业务逻辑
            ((CreditPresenter) model).setSuccessListener(new CreditPresenter.CreditSuccessListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // There is no null check on the view; an exception from this call is
                        // logged and swallowed.
                        view.onSuccess(response);
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                    }
                }
            });
            ((CreditPresenter) model).setErrorListener(new CreditPresenter.CreditErrorListener() {
                @Override
                public void onError(String response) {
                    try {
                        // If the "message" lookup throws, view.onError is not called and the
                        // exception is only logged.
                        com.log.Logger.log(TAG, "onError------------》回调获取数据" + com.json.JsonHelper.getString2(response, "message"));
                        view.onError(response);
                    } catch (Exception e) {
                        com.log.Logger.log(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // A failure while starting the request or attaching the listeners is only logged; the
            // view receives no callback.
            com.log.Logger.log(TAG, e.toString());
        }
    }
}
