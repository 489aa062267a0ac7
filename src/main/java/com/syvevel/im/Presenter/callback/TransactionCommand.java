package com.syvevel.im.Presenter.callback;

/**
 * The request that TransactionPresenter sends: start sends it, stop cancels it.
 */
public interface TransactionCommand {

    void start();
    void stop();

}
