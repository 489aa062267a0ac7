package com.syvevel.im.Presenter.Im.action;

/**
 * Sets the pay password: execute sends the request.
 */
public interface SetPayPwdCommand {
    void execute();
}
