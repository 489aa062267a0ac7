/*
 * Runs a HistoryMsgPresenter request and forwards its success or error payload directly to a
 * PassThroughCallback, which is held strongly. Unlike the other presenters in this package,
 * nothing here is caught. Exceptions from execute(), from listener setup or from the callback
 * propagate to the caller.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.PassThroughModel;
import com.syvevel.im.Presenter.Im.request.HistoryMsgPresenter;
import com.syvevel.im.Presenter.Im.view.PassThroughCallback;

public class PassThroughPresenter {

    /**
     * The request takes no arguments and is created once per presenter, so every fetchData call
     * runs execute() on the same object.
     */
    private PassThroughModel model = new HistoryMsgPresenter();
    private PassThroughCallback view;

    public PassThroughPresenter(PassThroughCallback view) {
        this.view = view;
    }

    public void fetchData() {
        model.execute();
        ((HistoryMsgPresenter)model).setOnSuccessListener(new HistoryMsgPresenter.SuccessCallback() {
            @Override
            public void onSuccess(String encryptData) {
                view.onSuccess(encryptData);
            }
        });
        ((HistoryMsgPresenter)model).setOnErrorListener(new HistoryMsgPresenter.ErrorCallback() {
            @Override
            public void onError(String encryptData) {
                view.onError(encryptData);
            }
        });
    }
}
