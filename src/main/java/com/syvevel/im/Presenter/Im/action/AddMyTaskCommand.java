package com.syvevel.im.Presenter.Im.action;

/**
 * The request that AddMyTaskPresenter sends; results arrive through the request's own callbacks.
 */
public interface AddMyTaskCommand {
    void execute();
}
