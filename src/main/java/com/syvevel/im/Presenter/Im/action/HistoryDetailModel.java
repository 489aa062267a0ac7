package com.syvevel.im.Presenter.Im.action;

/**
 * Asks for a page of the card's history detail: execute sends the request.
 */
public interface HistoryDetailModel {
    void execute();
}
