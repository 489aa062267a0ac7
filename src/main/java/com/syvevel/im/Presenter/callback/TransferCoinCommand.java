package com.syvevel.im.Presenter.callback;

/**
 * The request that TransferCoinPresenter sends: start sends it, stop cancels it.
 */
public interface TransferCoinCommand {

    void start();
    void stop();
}
