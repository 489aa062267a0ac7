package com.syvevel.im.Presenter.Im.action;

/**
 * Puts a friend on the black list; the result goes to the implementation's callbacks.
 */
public interface PullBlackFriendCommand {
    void execute();
}
