package com.syvevel.im.Presenter.Im.action;

/**
 * The unread message list request (UnReadMsgListPresenter); results arrive through the request's own callbacks.
 */
public interface UnReadMsgListAction {
    void execute();
}
