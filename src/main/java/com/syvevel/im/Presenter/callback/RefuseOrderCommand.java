package com.syvevel.im.Presenter.callback;

/**
 * The request that RefuseOrderPresenter sends: start sends it, stop cancels it.
 */
public interface RefuseOrderCommand {
    void start();
    void stop();
}
