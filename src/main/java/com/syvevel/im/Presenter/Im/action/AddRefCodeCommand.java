package com.syvevel.im.Presenter.Im.action;

/**
 * The request that AddRefCodePresenter sends; results arrive through the request's own callbacks.
 */
public interface AddRefCodeCommand {
    void execute();
}
