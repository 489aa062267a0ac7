package com.syvevel.im.Presenter.callback;

/**
 * The request that SetUserDataPresenter sends: execute sends it.
 */
public interface SetUserDataCommand {

    void execute();
}
