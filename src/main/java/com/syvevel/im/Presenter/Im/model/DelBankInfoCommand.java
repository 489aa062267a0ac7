package com.syvevel.im.Presenter.Im.model;

/**
 * Unbinds a bank card: execute sends the request.
 */
public interface DelBankInfoCommand {
    void execute();
}
