package com.syvevel.im.Presenter.callback;

/**
 * onDone carries no list; implementers must hold any items themselves.
 */
public interface ListCallback {
    void onDone();

}
