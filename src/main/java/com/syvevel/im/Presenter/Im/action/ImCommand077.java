package com.syvevel.im.Presenter.Im.action;

/**
 * Sets the pay password: execute sends the request.
 */
public interface ImCommand077 {
    void execute();
}
