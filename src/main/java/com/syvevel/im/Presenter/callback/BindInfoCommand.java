package com.syvevel.im.Presenter.callback;

/**
 * The request that BindInfoPresenter runs: execute sends it.
 */
public interface BindInfoCommand {

    void execute();
}
