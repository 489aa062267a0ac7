package com.syvevel.im.Presenter.Im.action;

/**
 * Loads a group's members: start sends the request, stop cancels it.
 */
public interface GetSmallGroupMemberList {
    void start();

    void stop();
}
