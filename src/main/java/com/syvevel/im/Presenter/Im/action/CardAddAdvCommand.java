package com.syvevel.im.Presenter.Im.action;

/**
 * Publishes an ad on the card: execute sends the request.
 */
public interface CardAddAdvCommand {
    void execute();
}
