package com.syvevel.im.Presenter.Im.action;

/**
 * Binds an Alipay account: execute sends the request.
 */
public interface ImCommand063 {
    void execute();
}
