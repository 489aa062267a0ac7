package com.syvevel.im.Presenter.callback;

/**
 * The request that GetCoinAddressPresenter runs (GetCoinAddressImpl): start sends it, stop cancels
 * it.
 */
public interface GetCoinAddressCommand {

    void start();
    void stop();
}
