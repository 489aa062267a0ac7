package com.syvevel.im.Presenter.callback;

/**
 * onDone takes and returns nothing; any result lives in implementer fields.
 */
public interface ResultCallback {

    void onDone();
}
