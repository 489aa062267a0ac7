package com.syvevel.im.Presenter.Im.action;

/**
 * Searches content for a keyword: execute sends the request.
 */
public interface ImCommand017 {
    void execute();
}
