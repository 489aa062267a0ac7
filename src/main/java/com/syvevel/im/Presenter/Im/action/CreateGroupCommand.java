package com.syvevel.im.Presenter.Im.action;

/**
 * Creates a group: start sends the request, stop cancels it.
 */
public interface CreateGroupCommand {
    void start();

    void stop();
}
