package com.syvevel.im.Presenter.Im.action;

/**
 * Loads the group list: execute sends the request.
 */
public interface GroupListCommand {
    void execute();
}
