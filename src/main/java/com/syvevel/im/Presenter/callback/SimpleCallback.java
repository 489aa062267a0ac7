package com.syvevel.im.Presenter.callback;

/**
 * A single hook with no arguments or result; implementers keep any state themselves.
 */
public interface SimpleCallback {

    void onDone();
}
