package com.syvevel.im.Presenter.Im.action;

/**
 * Checks the relation to another user: start sends the request, stop cancels it.
 */
public interface FriendShipCommand {
    void start();

    void stop();
}
