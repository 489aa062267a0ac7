package com.syvevel.im.Presenter.callback;

/**
 * Two parameterless hooks; no reason or result is passed.
 */
public interface CloseCallback {

    void onSuccess();
    void onFailure();
}
