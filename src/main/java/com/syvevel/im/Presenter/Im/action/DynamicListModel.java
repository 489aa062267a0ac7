package com.syvevel.im.Presenter.Im.action;

/**
 * The request that GetDynamicListPresenter sends (DynamicList); results arrive through the request's own callbacks.
 */
public interface DynamicListModel {
    void execute();
}
