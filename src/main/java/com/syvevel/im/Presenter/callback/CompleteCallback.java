package com.syvevel.im.Presenter.callback;

/**
 * Single hook without arguments; it returns nothing to the caller.
 */
public interface CompleteCallback {

    void onDone();
}
