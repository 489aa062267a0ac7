package com.syvevel.im.Presenter.Im.action;

/**
 * Sends a friend request: execute sends the request.
 */
public interface ImCommand024 {
    void execute();
}
