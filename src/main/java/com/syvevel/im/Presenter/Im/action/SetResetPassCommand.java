package com.syvevel.im.Presenter.Im.action;

/**
 * The reset-password model: execute sends the request.
 */
public interface SetResetPassCommand {
    void execute();
}
