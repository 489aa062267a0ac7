package com.syvevel.im.Presenter.callback;

/**
 * Argument-free single hook; callers get no result back from onDone.
 */
public interface DismissCallback {

    void onDone();
}
