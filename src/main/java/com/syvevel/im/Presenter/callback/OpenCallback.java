package com.syvevel.im.Presenter.callback;

/**
 * A single argument-free hook that returns nothing.
 */
public interface OpenCallback {

    void onDone();
}
