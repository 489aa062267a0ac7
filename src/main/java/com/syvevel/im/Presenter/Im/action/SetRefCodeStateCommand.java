package com.syvevel.im.Presenter.Im.action;

/**
 * The request that SetRefCodeStatePresenter sends; results arrive through the request's own callbacks.
 */
public interface SetRefCodeStateCommand {
    void execute();
}
