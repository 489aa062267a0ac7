package com.syvevel.im.Presenter.Im.action;

/**
 * Binds a bank card; the result goes to the implementation's callbacks.
 */
public interface SetCardBankCommand {
    void execute();
}
