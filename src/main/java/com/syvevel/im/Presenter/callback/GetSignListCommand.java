package com.syvevel.im.Presenter.callback;

/**
 * The request that GetSignListPresenter runs: execute sends it.
 */
public interface GetSignListCommand {
    void execute();
}
