package com.syvevel.im.Presenter.Im.view;

/**
 * Answer of unbinding a bank card (DelBankInfoPresenter, SetUserBankPresenter): onBankInfoDone gets
 * the reply, onBankInfoFailed the raw error.
 */
public interface DelBankInfoView {
    void onBankInfoDone(String result);

    void onBankInfoFailed(String error);
}
