package com.syvevel.im.Presenter.Im.action;

/**
 * The request that SetPushStatePresenter sends (SetPushStateRequest); results arrive through the request's own callbacks.
 */
public interface ImCommand078 {
    void execute();
}
