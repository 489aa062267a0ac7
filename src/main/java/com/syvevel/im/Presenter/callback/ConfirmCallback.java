package com.syvevel.im.Presenter.callback;

/**
 * One hook with no arguments and no return value.
 */
public interface ConfirmCallback {

    void onDone();
}
