package com.syvevel.im.Presenter.Im.action;

/**
 * Takes a friend off the black list; the result goes to the implementation's callbacks.
 */
public interface CancelBlackFriendCommand {
    void execute();
}
