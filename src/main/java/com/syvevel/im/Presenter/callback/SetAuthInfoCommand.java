package com.syvevel.im.Presenter.callback;

/**
 * The request that SetAuthTask runs (AuthInfoPresenter): execute sends it.
 */
public interface SetAuthInfoCommand {

    void execute();
}
