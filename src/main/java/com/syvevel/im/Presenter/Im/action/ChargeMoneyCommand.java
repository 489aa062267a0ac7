package com.syvevel.im.Presenter.Im.action;

/**
 * Recharges the account: execute sends the request.
 */
public interface ChargeMoneyCommand {
    void execute();
}
