package com.syvevel.im.Presenter.Im.action;

/**
 * The request that DelFriendPresenter sends (DelFriendInfoPresenter); results arrive through the request's own callbacks.
 */
public interface DelFriendCommand {
    void execute();
}
