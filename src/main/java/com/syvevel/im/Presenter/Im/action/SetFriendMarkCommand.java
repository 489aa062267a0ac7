package com.syvevel.im.Presenter.Im.action;

/**
 * Sets a friend's remark name: start sends the request, stop cancels it.
 */
public interface SetFriendMarkCommand {
    void start();

    void stop();
}
