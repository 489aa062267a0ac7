package com.syvevel.im.Presenter.Im.action;

/**
 * Refuses a friend request: execute sends the request.
 */
public interface RefuseAddFriendCommand {
    void execute();
}
