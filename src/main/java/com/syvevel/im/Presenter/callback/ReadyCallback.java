package com.syvevel.im.Presenter.callback;

/**
 * A lone no-argument hook; anything it needs comes from implementer state.
 */
public interface ReadyCallback {

    void onDone();
}
