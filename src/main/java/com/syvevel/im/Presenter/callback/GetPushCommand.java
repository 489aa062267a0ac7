package com.syvevel.im.Presenter.callback;

/**
 * The request that GetPushPresenter runs: execute sends it.
 */
public interface GetPushCommand {
    void execute();

}
