package com.syvevel.im.Presenter.callback;

/**
 * The request that AddLinkPresenter sends: execute sends it.
 */
public interface AddLinkCommand {

    void execute();
}
