package com.syvevel.im.Presenter.callback;

/**
 * The request that ChangeCoinbagStatusPresenter runs (ChangeCoinbagStatusImpl): start sends it,
 * stop cancels it.
 */
public interface ChangeCoinbagStatusCommand {

    void start();
    void stop();

}
