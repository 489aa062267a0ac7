package com.syvevel.im.Presenter.Im.action;

/**
 * The request that GroupSearchPresenter sends (SearchGroupModelImpl); results arrive through the request's own callbacks.
 */
public interface ImCommand060 {
    void execute();
}
