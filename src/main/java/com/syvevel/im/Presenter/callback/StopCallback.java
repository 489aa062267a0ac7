package com.syvevel.im.Presenter.callback;

/**
 * GetAssureListImpl starts its request in onSuccess and cancels it in onFailure.
 */
public interface StopCallback {

    void onSuccess();
    void onFailure();
}
