package com.syvevel.im.Presenter.Im.action;

/**
 * Adds a message to the collection; the result goes to the implementation's callbacks.
 */
public interface AddCollectionCommand {
    void execute();
}
