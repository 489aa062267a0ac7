package com.syvevel.im.Presenter.callback;

/**
 * The request that DelRefCodePresenter runs (SetUserQQPresenter): execute sends it.
 */
public interface DelRefCodeCommand {

    void execute();
}
