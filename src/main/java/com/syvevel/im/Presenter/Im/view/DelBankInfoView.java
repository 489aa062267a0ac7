package com.syvevel.im.Presenter.Im.view;

/**
 * Answer of unbinding a bank card (DelBankInfoPresenter, SetUserBankPresenter): onStart gets the reply, onStop the raw error.
 */
public interface DelBankInfoView {
    void onStart(String result);

    void onStop(String error);
}
