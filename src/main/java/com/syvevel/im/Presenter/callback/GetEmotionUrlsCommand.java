package com.syvevel.im.Presenter.callback;

/**
 * The request that GetEmotionUrlsPresenter runs: execute sends it.
 */
public interface GetEmotionUrlsCommand {

    void execute();
}
