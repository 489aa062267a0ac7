package com.syvevel.im.Presenter.Im.action;

/**
 * Cashes out to Alipay: execute sends the request.
 */
public interface AlipayCashCommand {
    void execute();
}
