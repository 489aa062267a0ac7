package com.syvevel.im.Presenter.Im.action;

/**
 * Sends a group message; the result goes to the implementation's callbacks.
 */
public interface SendGroupMsgCommand {
    void execute();
}
