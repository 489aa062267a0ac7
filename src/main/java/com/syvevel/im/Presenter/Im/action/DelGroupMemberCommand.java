package com.syvevel.im.Presenter.Im.action;

/**
 * Removes members from a group: start sends the request, stop cancels it.
 */
public interface DelGroupMemberCommand {
    void start();

    void stop();
}
