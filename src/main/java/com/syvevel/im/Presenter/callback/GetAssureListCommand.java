package com.syvevel.im.Presenter.callback;

/**
 * The request that GetAssureListPresenter runs (GetAssureListImpl): start sends it, stop cancels
 * it.
 */
public interface GetAssureListCommand {

    void start();
    void stop();
}
