package com.syvevel.im.Presenter.Im.action;

/**
 * The request that MyTaskListPresenter sends; results arrive through the request's own callbacks.
 */
public interface GetMyTaskList {
    void execute();
}
