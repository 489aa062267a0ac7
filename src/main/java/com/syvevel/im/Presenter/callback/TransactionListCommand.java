package com.syvevel.im.Presenter.callback;

/**
 * The request that TransactionListPresenter sends: start sends it, stop cancels it.
 */
public interface TransactionListCommand {

    void start();
    void stop();
}
