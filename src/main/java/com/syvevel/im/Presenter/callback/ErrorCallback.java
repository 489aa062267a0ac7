package com.syvevel.im.Presenter.callback;

/**
 * GetCoinListImpl uses onSuccess to start its request and onFailure to cancel it.
 */
public interface ErrorCallback {

    void onSuccess();
    void onFailure();
}
