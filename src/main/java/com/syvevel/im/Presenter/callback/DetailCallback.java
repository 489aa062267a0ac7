package com.syvevel.im.Presenter.callback;

/**
 * GetOrderByGroupImpl starts its request in onSuccess and cancels it in onFailure.
 */
public interface DetailCallback {

    void onSuccess();
    void onFailure();
}
