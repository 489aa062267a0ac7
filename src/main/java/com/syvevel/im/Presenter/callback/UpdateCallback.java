package com.syvevel.im.Presenter.callback;

/**
 * Single hook without parameters; nothing flows back through it.
 */
public interface UpdateCallback {
    void onDone();
}
