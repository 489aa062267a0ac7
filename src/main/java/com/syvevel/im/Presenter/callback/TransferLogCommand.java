package com.syvevel.im.Presenter.callback;

/**
 * The request that TransferLogPresenter sends: start sends it, stop cancels it.
 */
public interface TransferLogCommand {

    void start();
    void stop();
}
