package com.syvevel.im.Presenter.Im.action;

/**
 * Creates a secured-transaction group: start sends the request, stop cancels it.
 */
public interface CreateTransactionGroupCommand {
    void start();

    void stop();
}
