package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to binding an Alipay account (SetCardAlipayPresenter): onCardAlipaySet on
 * success, onSetCardAlipayFailed on failure.
 */
public interface SetCardAlipayView {
    void onCardAlipaySet(String result);

    void onSetCardAlipayFailed(String error);
}
