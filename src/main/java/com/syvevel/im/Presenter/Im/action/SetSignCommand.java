package com.syvevel.im.Presenter.Im.action;

/**
 * The request that SetSignPresenter sends; results arrive through the request's own callbacks.
 */
public interface SetSignCommand {
    void execute();
}
