package com.syvevel.im.Presenter.callback;

/**
 * The request that GetEmotionsPresenter runs (GetEmotionPresenter): execute sends it.
 */
public interface GetEmotionsCommand {

    void execute();
}
