package com.syvevel.im.Presenter.Im.action;

/**
 * Transfers energy to another user: execute sends the request.
 */
public interface TransferEnergyCommand {
    void execute();
}
