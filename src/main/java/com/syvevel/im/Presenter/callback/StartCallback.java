package com.syvevel.im.Presenter.callback;

/**
 * One no-argument hook; the implementer holds any state it needs.
 */
public interface StartCallback {
    void onDone();
}
