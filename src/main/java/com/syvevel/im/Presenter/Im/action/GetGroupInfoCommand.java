package com.syvevel.im.Presenter.Im.action;

/**
 * Loads a group's info and members: start sends the request, stop cancels it.
 */
public interface GetGroupInfoCommand {
    void start();

    void stop();
}
