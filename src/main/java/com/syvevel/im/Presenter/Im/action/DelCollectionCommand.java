package com.syvevel.im.Presenter.Im.action;

/**
 * Deletes a collection entry: execute sends the request.
 */
public interface DelCollectionCommand {
    void execute();
}
