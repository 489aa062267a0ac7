package com.syvevel.im.Presenter.Im.action;

/**
 * Recharges the account: execute sends the request.
 */
public interface ImCommand029 {
    void execute();
}
