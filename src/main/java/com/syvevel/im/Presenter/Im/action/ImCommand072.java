package com.syvevel.im.Presenter.Im.action;

/**
 * Resets the pay password: execute sends the request.
 */
public interface ImCommand072 {
    void execute();
}
