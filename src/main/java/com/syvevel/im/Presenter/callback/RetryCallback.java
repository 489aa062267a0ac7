package com.syvevel.im.Presenter.callback;

/**
 * GetCoinAddressImpl starts a GetCoinAddress request in onSuccess and cancels it in onFailure.
 */
public interface RetryCallback {

    void onSuccess();
    void onFailure();
}
