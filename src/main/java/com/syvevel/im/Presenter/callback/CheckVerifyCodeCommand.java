package com.syvevel.im.Presenter.callback;

/**
 * The request that CheckVerifyCodePresenter runs: start sends it, stop cancels it.
 */
public interface CheckVerifyCodeCommand {
    void start();
    void stop();
}
