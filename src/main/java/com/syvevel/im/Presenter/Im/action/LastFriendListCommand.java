package com.syvevel.im.Presenter.Im.action;

/**
 * Loads the recent friend list: execute sends the request.
 */
public interface LastFriendListCommand {
    void execute();
}
