package com.syvevel.im.Presenter.callback;

/**
 * The request that MyWalletPresenter runs (MyWalletRequest): start sends it, stop cancels it.
 */
public interface MyWalletCommand {

    void start();
    void stop();
}
