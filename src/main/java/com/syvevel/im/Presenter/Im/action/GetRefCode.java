package com.syvevel.im.Presenter.Im.action;

/**
 * The request that RefCodePresenter sends; results arrive through the request's own callbacks.
 */
public interface GetRefCode {
    void execute();
}
