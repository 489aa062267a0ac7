package com.syvevel.im.Presenter.Im.action;

/**
 * Checks the pay password: start sends the request, stop cancels it.
 */
public interface CheckPayPwdCommand {
    void start();

    void stop();
}
