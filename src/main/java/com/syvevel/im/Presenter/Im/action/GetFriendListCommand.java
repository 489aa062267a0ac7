package com.syvevel.im.Presenter.Im.action;

/**
 * Loads the friend list: start sends the request, stop cancels it.
 */
public interface GetFriendListCommand {
    void start();

    void stop();
}
