package com.syvevel.im.Presenter.Im.action;

/**
 * The request that SetPushStatePresenter sends (SetPushStateRequest); results arrive through the request's own callbacks.
 */
public interface SetPushStateCommand {
    void execute();
}
