package com.syvevel.im.Presenter.Im.action;

/**
 * Deletes a message on the server: execute sends the request.
 */
public interface DelMsgCommand {
    void execute();
}
