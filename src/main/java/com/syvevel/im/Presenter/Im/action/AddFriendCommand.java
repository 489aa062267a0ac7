package com.syvevel.im.Presenter.Im.action;

/**
 * Sends a friend request: execute sends the request.
 */
public interface AddFriendCommand {
    void execute();
}
