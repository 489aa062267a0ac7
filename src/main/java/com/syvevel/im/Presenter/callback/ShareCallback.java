package com.syvevel.im.Presenter.callback;

/**
 * Two argument-free hooks; share details live with the implementer.
 */
public interface ShareCallback {
    void onSuccess();
    void onFailure();
}
