package com.syvevel.im.Presenter.Im.action;

/**
 * Switches a card task on or off: execute sends the request.
 */
public interface OnoffCardCommand {
    void execute();
}
