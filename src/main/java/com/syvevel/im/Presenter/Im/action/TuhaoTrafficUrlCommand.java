package com.syvevel.im.Presenter.Im.action;

/**
 * Asks for the traffic task's payment url: execute sends the request.
 */
public interface TuhaoTrafficUrlCommand {
    void execute();
}
