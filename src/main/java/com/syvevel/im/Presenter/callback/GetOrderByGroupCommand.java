package com.syvevel.im.Presenter.callback;

/**
 * The request that GetOrderByGroupPresenter runs (GetOrderByGroupImpl): start sends it, stop
 * cancels it.
 */
public interface GetOrderByGroupCommand {

    void start();
    void stop();
}
