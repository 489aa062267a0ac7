package com.syvevel.im.Presenter.Im.action;

/**
 * The content search request (Im.request.SearchContentPresenter); results arrive through the request's own callbacks.
 */
public interface SearchContentAction {
    void execute();
}
