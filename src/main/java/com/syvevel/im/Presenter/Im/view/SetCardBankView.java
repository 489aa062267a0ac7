package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to binding a bank card (SetCardBankPresenter): onCardBankSet on success,
 * onSetCardBankFailed on failure.
 */
public interface SetCardBankView {
    void onCardBankSet(String result);

    void onSetCardBankFailed(String error);
}
