package com.syvevel.im.Presenter.Im.action;

/**
 * Binds an Alipay account: execute sends the request.
 */
public interface SetAlipayInfoCommand {
    void execute();
}
