package com.syvevel.im.Presenter.view;

/**
 * Receives the sign list: onSignListLoaded with the reply, onError with the error.
 */
public interface SignListCallback {
    void onSignListLoaded(String result);

    void onError(String errorMsg);
}
