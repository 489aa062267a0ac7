package com.syvevel.im.Presenter.Im.action;

/**
 * Uploads one image: execute sends the request.
 */
public interface ImCommand088 {
    void execute();
}
