package com.syvevel.im.Presenter.Im.action;

/**
 * The request that UserDynamicListPresenter sends (HotDynamicListPresenter); results arrive through the request's own callbacks.
 */
public interface HotDynamicListCommand {
    void execute();
}
