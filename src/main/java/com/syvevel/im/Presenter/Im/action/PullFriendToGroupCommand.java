package com.syvevel.im.Presenter.Im.action;

/**
 * Pulls friends into a group: start sends the request, stop cancels it.
 */
public interface PullFriendToGroupCommand {
    void start();

    void stop();
}
