package com.syvevel.im.Presenter.Im.model;

/**
 * Loads the bound Alipay account: execute sends the request.
 */
public interface GetAlipayInfoCommand {
    void execute();
}
