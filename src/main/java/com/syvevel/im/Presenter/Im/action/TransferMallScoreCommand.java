package com.syvevel.im.Presenter.Im.action;

/**
 * Transfers credits to the mall: execute sends the request, results arrive through listeners.
 */
public interface TransferMallScoreCommand {
    void execute();
}
