package com.syvevel.im.Presenter.Im.action;

/**
 * The request that CreateUserInfoPresenter sends; results arrive through the request's own callbacks.
 */
public interface ImCommand032 {
    void execute();
}
