package com.syvevel.im.Presenter.Im.action;

/**
 * The request that ManualAdSurfUrlPresenter sends (ManualAdSurfUrl); results arrive through the request's own callbacks.
 */
public interface ManualAdSurfUrlCommand {
    void execute();
}
