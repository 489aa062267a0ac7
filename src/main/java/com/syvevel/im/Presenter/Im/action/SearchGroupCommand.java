package com.syvevel.im.Presenter.Im.action;

/**
 * The request that GroupSearchPresenter sends (SearchGroupModelImpl); results arrive through the request's own callbacks.
 */
public interface SearchGroupCommand {
    void execute();
}
