package com.syvevel.im.Presenter.callback;

/**
 * The request that GetAssureOrderDetailPresenter runs (GetAssureOrderDetailImpl): start sends it,
 * stop cancels it.
 */
public interface GetAssureOrderDetailCommand {
    void start();
    void stop();
}
