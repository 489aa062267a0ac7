package com.syvevel.im.Presenter.callback;

/**
 * onDone takes no error detail; implementers keep any failure state.
 */
public interface FailCallback {

    void onDone();
}
