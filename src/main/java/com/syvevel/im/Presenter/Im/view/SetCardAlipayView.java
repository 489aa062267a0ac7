package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to binding an Alipay account (SetCardAlipayPresenter): onOpen on success, onClose on failure.
 */
public interface SetCardAlipayView {
    void onOpen(String result);

    void onClose(String error);
}
