package com.syvevel.im.Presenter.callback;

/**
 * One argument-free hook; nothing is returned and no data is passed in.
 */
public interface ClickCallback {

    void onDone();
}
