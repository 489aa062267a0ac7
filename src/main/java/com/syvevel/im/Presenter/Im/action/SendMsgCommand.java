package com.syvevel.im.Presenter.Im.action;

/**
 * Sends a chat message: start sends the request, stop cancels it.
 */
public interface SendMsgCommand {
    void start();

    void stop();
}
