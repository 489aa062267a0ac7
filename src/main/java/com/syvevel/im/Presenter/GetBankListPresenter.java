/*
 * Requests a bank list for an account, debt id and order number and passes the result string to a
 * strongly held view. execute() starts the request, then attaches two listeners: a success
 * listener that calls onSuccess, and an error listener that logs the message field before calling
 * onError.
 */
package com.syvevel.im.Presenter;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.view.GetBankListCallback;

public class GetBankListPresenter {
    private GetBankListCallback view;
    /**
     * Declared as the interface; execute() casts it back to the concrete request class to set its
     * listeners.
     */
    private com.syvevel.im.Presenter.callback.GetBankListCommand request;
    private String tag = "GetBankListPresenter";

    public GetBankListPresenter(GetBankListCallback view, String account_id, String debt_id, String order_no) {
        this.view = view;

        this.request = new com.syvevel.im.Presenter.request.GetBankListPresenter(account_id, debt_id, order_no);
    }

    public void execute() {
        try {
            // Calls execute() on the request, then sets the listeners on that same instance through
            // a cast to the concrete request class.
            request.execute();

            ((com.syvevel.im.Presenter.request.GetBankListPresenter) request).setSuccessListener(new com.syvevel.im.Presenter.request.GetBankListPresenter.GetBankListSuccessListener() {
                @Override
                public void onSuccess(String jsondata) {
                    try {
                        // Exceptions from the view are caught and logged so they do not reach the
                        // request.
                        view.onSuccess(jsondata);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
            ((com.syvevel.im.Presenter.request.GetBankListPresenter) request).setErrorListener(new com.syvevel.im.Presenter.request.GetBankListPresenter.GetBankListErrorListener() {
                @Override
                public void onError(String error) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getValue(error, "message"));
                        view.onError(error);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // Logs exceptions from execute() or the casts instead of passing them on.
            Logger.log(tag,e.toString());
        }
    }
}
