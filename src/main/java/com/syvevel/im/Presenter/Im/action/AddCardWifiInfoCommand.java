package com.syvevel.im.Presenter.Im.action;

/**
 * Adds the card's Wi-Fi information: execute sends the request.
 */
public interface AddCardWifiInfoCommand {
    void execute();
}
