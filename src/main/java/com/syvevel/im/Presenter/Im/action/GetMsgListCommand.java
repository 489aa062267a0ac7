package com.syvevel.im.Presenter.Im.action;

/**
 * Fetches a page of chat messages: execute sends the request.
 */
public interface GetMsgListCommand {
    void execute();
}
