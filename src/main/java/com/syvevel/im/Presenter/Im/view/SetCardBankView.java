package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to binding a bank card (SetCardBankPresenter): onStart on success, onStop on failure.
 */
public interface SetCardBankView {
    void onStart(String result);

    void onStop(String error);
}
