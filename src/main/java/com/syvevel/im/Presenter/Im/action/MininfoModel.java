package com.syvevel.im.Presenter.Im.action;

/**
 * Asks for the card's mining information: execute sends the request.
 */
public interface MininfoModel {
    void execute();
}
