package com.syvevel.im.Presenter.Im.action;

/**
 * The request that CreateUserInfoPresenter sends; results arrive through the request's own callbacks.
 */
public interface CreateUserInfoCommand {
    void execute();
}
