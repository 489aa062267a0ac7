package com.syvevel.im.Presenter.callback;

/**
 * Single no-argument hook; implementers carry whatever onDone acts on.
 */
public interface CancelCallback {

    void onDone();

}
