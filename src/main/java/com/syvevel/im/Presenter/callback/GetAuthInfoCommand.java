package com.syvevel.im.Presenter.callback;

/**
 * The request that GetAuthInfoPresenter runs: start sends it, stop cancels it.
 */
public interface GetAuthInfoCommand {

    void start();
    void stop();
}
