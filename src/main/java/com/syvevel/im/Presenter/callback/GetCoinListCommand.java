package com.syvevel.im.Presenter.callback;

/**
 * The request that GetCoinListPresenter runs (GetCoinListImpl): start sends it, stop cancels it.
 */
public interface GetCoinListCommand {

    void start();
    void stop();
}
