package com.syvevel.im.Presenter.callback;

/**
 * GetAssureOrderDetailImpl starts its request in onSuccess and cancels it in onFailure.
 */
public interface PauseCallback {
    void onSuccess();
    void onFailure();
}
