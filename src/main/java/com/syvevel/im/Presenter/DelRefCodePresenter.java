/*
 * Issues a request through the SetUserQQPresenter request class and routes its result to
 * onRefCodeDeleted or onDelRefCodeFailed on a strongly held view. The request is built from
 * account id, app key, secret key, QR alias and sign content. execute() starts it, then attaches
 * both listeners.
 */
package com.syvevel.im.Presenter;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.callback.DelRefCodeCommand;
import com.syvevel.im.Presenter.view.DelRefCodeCallback;

public class DelRefCodePresenter {
    private DelRefCodeCallback view;
    private DelRefCodeCommand request;
    private String tag = "DelRefCodePresenter";

    public DelRefCodePresenter(DelRefCodeCallback view, String account_id, String app_key, String secret_key, String qr_alias, String sign_content) {
        this.view = view;

        // The request here is the SetUserQQPresenter request class, so the casts in execute() must
        // name that same class.
        this.request = new com.syvevel.im.Presenter.request.SetUserQQPresenter(account_id, app_key, secret_key, qr_alias, sign_content);
    }

    public void execute() {
        try {
            // Calls execute() first, then sets both listeners on the same request instance.
            request.execute();

            ((com.syvevel.im.Presenter.request.SetUserQQPresenter) request).setSuccessListener(new com.syvevel.im.Presenter.request.SetUserQQPresenter.SetUserQQSuccessListener() {
                @Override
                public void onSuccess(String jsondata) {
                    try {
                        view.onRefCodeDeleted(jsondata);
                    } catch (Exception e1) {
                        Logger.log(tag, e1.toString());
                    }
                }
            });
            ((com.syvevel.im.Presenter.request.SetUserQQPresenter) request).setErrorListener(new com.syvevel.im.Presenter.request.SetUserQQPresenter.SetUserQQErrorListener() {
                @Override
                public void onError(String error) {
                    try {
                        // If reading the message field throws, the catch logs it and
                        // onDelRefCodeFailed is skipped.
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getValue(error, "message"));
                        view.onDelRefCodeFailed(error);
                    } catch (Exception e1) {
                        Logger.log(tag, e1.toString());
                    }
                }
            });
        } catch (Exception e1) {
            // Logs any exception from execute() or the casts instead of throwing it to the caller.
            Logger.log(tag,e1.toString());
        }
    }
}
