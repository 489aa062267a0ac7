package com.syvevel.im.Presenter.Im.action;

/**
 * Loads a user's profile: start sends the request, stop cancels it.
 */
public interface UserInfoAction {
    void start();

    void stop();
}
