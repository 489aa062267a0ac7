package com.syvevel.im.Presenter.Im.action;

/**
 * The friend-request list model: start sends the request and stop cancels it.
 */
public interface AskAddFriendListCommand {
    void start();

    void stop();
}
