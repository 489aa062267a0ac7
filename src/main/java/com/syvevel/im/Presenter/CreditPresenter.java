/*
 * Sends a credit request built from account, debt, coin, deadline and amount strings, then passes
 * the result to a strongly held view. execute() starts the request and attaches two listeners: a
 * success listener that passes the JSON string to onSuccess, and an error listener that logs the
 * message field before calling onError.
 */
package com.syvevel.im.Presenter;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.callback.CreditCommand;
import com.syvevel.im.Presenter.view.CreditCallback;

public class CreditPresenter {
    private CreditCallback view;
    private CreditCommand request;
    private String tag = "CreditPresenter";

    public CreditPresenter(CreditCallback view, String account_id, String debt_id, String coin_code, String coin_desc, String deadline, String amount) {
        this.view = view;

        // The six values are passed through unchanged; this class neither checks nor parses them,
        // so amount and deadline stay strings.
        this.request = new com.syvevel.im.Presenter.request.CreditPresenter(account_id, debt_id, coin_code, coin_desc, deadline, amount);
    }

    public void execute() {
        try {
            // Calls execute() on the request, then sets the listeners on that same instance through
            // a cast to the concrete request class.
            request.execute();

            ((com.syvevel.im.Presenter.request.CreditPresenter) request).setSuccessListener(new com.syvevel.im.Presenter.request.CreditPresenter.CreditSuccessListener() {
                @Override
                public void onSuccess(String jsondata) {
                    try {
                        view.onSuccess(jsondata);
                    } catch (Exception e1) {
                        // An exception thrown by the view is logged here and not passed back to
                        // the request.
                        Logger.log(tag, e1.toString());
                    }
                }
            });
            ((com.syvevel.im.Presenter.request.CreditPresenter) request).setErrorListener(new com.syvevel.im.Presenter.request.CreditPresenter.CreditErrorListener() {
                @Override
                public void onError(String error) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getValue(error, "message"));
                        view.onError(error);
                    } catch (Exception e1) {
                        Logger.log(tag, e1.toString());
                    }
                }
            });
        } catch (Exception e1) {
            // Logs failures of execute() or of the casts; if the first cast fails, neither
            // listener is set.
            Logger.log(tag,e1.toString());
        }
    }
}
