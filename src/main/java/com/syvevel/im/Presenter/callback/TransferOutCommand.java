package com.syvevel.im.Presenter.callback;

/**
 * The request that TransferOutPresenter sends: start sends it, stop cancels it.
 */
public interface TransferOutCommand {
    void start();
    void stop();
}
