package com.syvevel.im.Presenter.callback;

/**
 * The request that SecuredTransactionDealPresenter sends: start sends it, stop cancels it.
 */
public interface SecuredTransactionDealCommand {
    void start();
    void stop();
}
