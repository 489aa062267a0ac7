package com.syvevel.im.Presenter.Im.action;

/**
 * The request that GetHotDynamicListPresenter sends; results arrive through the request's own callbacks.
 */
public interface HotDynamicListModel {
    void execute();
}
