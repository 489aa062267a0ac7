package com.syvevel.im.Presenter.Im.action;

/**
 * Asks to add a friend: start sends the request, stop cancels it.
 */
public interface AskAddFriendCommand {
    void start();

    void stop();
}
