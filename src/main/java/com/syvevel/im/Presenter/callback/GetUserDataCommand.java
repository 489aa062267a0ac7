package com.syvevel.im.Presenter.callback;

/**
 * The request that GetUserDataPresenter runs (UserDataPresenter): start sends it, stop cancels it.
 */
public interface GetUserDataCommand {

    void start();
    void stop();
}
