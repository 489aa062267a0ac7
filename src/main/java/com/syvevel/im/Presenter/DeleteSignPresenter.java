/*
 * Sends a request built from username, coin name, contract name and page number, and passes the
 * result to a strongly held view. execute() starts the request, then attaches two listeners: a
 * success listener that forwards the raw JSON to onSuccess, and an error listener that logs the
 * message field and calls onDeleteSignFailed.
 */
package com.syvevel.im.Presenter;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.callback.DeleteSignCommand;
import com.syvevel.im.Presenter.view.DeleteSignCallback;

public class DeleteSignPresenter {
    private DeleteSignCallback view;
    private DeleteSignCommand request;
    private String tag = "DeleteSignPresenter";

    public DeleteSignPresenter(DeleteSignCallback view, String username, String coinname, String contractname, String pageNum) {
        this.view = view;

        // pageNum is kept as a string and passed through without parsing.
        this.request = new com.syvevel.im.Presenter.request.DeleteSignPresenter(username, coinname, contractname, pageNum);
    }

    public void execute() {
        try {
            // Calls execute() on the request, then attaches listeners to that instance through a
            // cast to the concrete request class.
            request.execute();

            ((com.syvevel.im.Presenter.request.DeleteSignPresenter) request).setSuccessListener(new com.syvevel.im.Presenter.request.DeleteSignPresenter.DeleteSignSuccessListener() {
                @Override
                public void onSuccess(String jsondata) {
                    try {
                        view.onSuccess(jsondata);
                    } catch (Exception e) {
                        // Exceptions from the view's onSuccess are logged and swallowed here.
                        Logger.log(tag, e.toString());
                    }
                }
            });
            ((com.syvevel.im.Presenter.request.DeleteSignPresenter) request).setErrorListener(new com.syvevel.im.Presenter.request.DeleteSignPresenter.DeleteSignErrorListener() {
                @Override
                public void onError(String error) {
                    try {
                        // A failure in this message lookup is caught below and stops
                        // onDeleteSignFailed from running.
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getValue(error, "message"));
                        view.onDeleteSignFailed(error);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions from execute() or the casts so they are logged rather than
            // thrown.
            Logger.log(tag,e.toString());
        }
    }
}
