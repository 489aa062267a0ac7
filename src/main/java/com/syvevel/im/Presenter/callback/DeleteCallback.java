package com.syvevel.im.Presenter.callback;

/**
 * One parameterless hook; what gets deleted is up to the implementer.
 */
public interface DeleteCallback {

    void onDone();
}
