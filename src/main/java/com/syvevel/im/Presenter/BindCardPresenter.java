/*
 * Sends a card-binding request built from six string arguments and passes its outcome to a view
 * callback. The constructor stores the view strongly and creates the concrete request. execute()
 * starts the request, then registers a success listener and an error listener, and each hands the
 * raw JSON string straight to the view.
 */
package com.syvevel.im.Presenter;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.callback.BindCardCommand;
import com.syvevel.im.Presenter.view.BindCardCallback;

public class BindCardPresenter {
    private BindCardCallback view;
    private BindCardCommand request;
    /**
     * Log tag used for every exception caught in this class, including those from the view
     * callbacks.
     */
    private String tag = "BindCardPresenter";

    public BindCardPresenter(BindCardCallback view, String accountId, String name, String card_no, String branch_bank, String bank_type, String bank_id) {
        this.view = view;

        // The six arguments are passed on in the order received; this class does not check them
        // for null or empty values.
        this.request = new com.syvevel.im.Presenter.request.BindCardPresenter(accountId, name, card_no, branch_bank, bank_type, bank_id);
    }

    public void execute() {
        try {
            // Calls execute() on the request, then sets the listeners on that same instance through
            // a cast. The request must therefore stay this concrete request type.
            request.execute();

            ((com.syvevel.im.Presenter.request.BindCardPresenter) request).setSuccessListener(new com.syvevel.im.Presenter.request.BindCardPresenter.BindCardSuccessListener() {
                @Override
                public void onSuccess(String jsondata) {
                    try {
                        view.onSuccess(jsondata);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
            ((com.syvevel.im.Presenter.request.BindCardPresenter) request).setErrorListener(new com.syvevel.im.Presenter.request.BindCardPresenter.BindCardErrorListener() {
                @Override
                public void onError(String error) {
                    try {
                        // The message field is read from the error JSON only for this log line. If
                        // that lookup throws, the catch below logs it and view.onError is not
                        // reached.
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getValue(error, "message"));
                        view.onError(error);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures of execute() or of the casts, so a ClassCastException is logged
            // rather than thrown to the caller.
            Logger.log(tag,e.toString());
        }
    }
}
