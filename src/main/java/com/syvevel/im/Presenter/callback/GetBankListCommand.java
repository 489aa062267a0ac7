package com.syvevel.im.Presenter.callback;

/**
 * The request that GetBankListPresenter runs: execute sends it.
 */
public interface GetBankListCommand {

    void execute();

}
