package com.syvevel.im.Presenter.Im.action;

/**
 * Asks for the UnionPay recharge page: execute sends the request.
 */
public interface UnionpayUrlCommand {
    void execute();
}
