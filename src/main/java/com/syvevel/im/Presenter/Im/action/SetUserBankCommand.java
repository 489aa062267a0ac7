package com.syvevel.im.Presenter.Im.action;

/**
 * Binds the user's bank account: execute sends the request.
 */
public interface SetUserBankCommand {
    void execute();
}
