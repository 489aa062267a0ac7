package com.syvevel.im.Presenter.callback;

/**
 * The request that BindCardPresenter runs: execute sends it.
 */
public interface BindCardCommand {

    void execute();
}
