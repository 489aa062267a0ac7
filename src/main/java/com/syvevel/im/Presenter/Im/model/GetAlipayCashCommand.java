package com.syvevel.im.Presenter.Im.model;

/**
 * Cashes out to a bound account: execute sends the request.
 */
public interface GetAlipayCashCommand {
    void execute();
}
