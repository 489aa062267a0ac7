package com.syvevel.im.Presenter.Im.view;

/**
 * Answer of the bound bank card query (GetBankInfoPresenter): onBankInfoLoaded gets the reply,
 * onBankInfoLoadFailed the raw error.
 */
public interface GetBankInfoView {
    void onBankInfoLoaded(String result);

    void onBankInfoLoadFailed(String error);
}
