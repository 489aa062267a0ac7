package com.syvevel.im.Presenter.callback;

/**
 * The request that DeleteSignPresenter runs: execute sends it.
 */
public interface DeleteSignCommand {
    void execute();
}
