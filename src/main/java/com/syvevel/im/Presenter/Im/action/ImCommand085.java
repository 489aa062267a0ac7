package com.syvevel.im.Presenter.Im.action;

/**
 * Transfers energy to another user: execute sends the request.
 */
public interface ImCommand085 {
    void execute();
}
