package com.syvevel.im.Presenter.view;

/**
 * Receives the sign list: switchLocale with the reply, onError with the error.
 */
public interface SendCallback {
    void switchLocale(String result);

    void onError(String errorMsg);
}
