package com.syvevel.im.Presenter.Im.action;

/**
 * Validates an id (ValidateId): start sends the request, stop cancels it.
 */
public interface ValidateIdCommand {
    void start();

    void stop();
}
