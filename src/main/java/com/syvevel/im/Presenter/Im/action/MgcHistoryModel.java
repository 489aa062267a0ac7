package com.syvevel.im.Presenter.Im.action;

/**
 * Loads the coin history of a day: execute sends the request, results arrive through listeners.
 */
public interface MgcHistoryModel {
    void execute();
}
