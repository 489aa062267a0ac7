package com.syvevel.im.Presenter.Im.action;

/**
 * Listens for offline message pushes: execute registers the listener.
 */
public interface ReceivedMsgListenCommand {
    void execute();
}
