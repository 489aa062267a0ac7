package com.syvevel.im.Presenter.callback;

/**
 * The request that GetVerifyCodePresenter runs (VerifyCodePresenter): start sends it, stop cancels
 * it.
 */
public interface GetVerifyCodeCommand {

    void start();
    void stop();
}
