package com.syvevel.im.Presenter.callback;

/**
 * Two argument-free hooks; no amount or result is passed through either.
 */
public interface PayCallback {

    void onSuccess();
    void onFailure();
}
