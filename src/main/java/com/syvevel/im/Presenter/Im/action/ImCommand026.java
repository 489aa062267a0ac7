package com.syvevel.im.Presenter.Im.action;

/**
 * Asks to add a friend: start sends the request, stop cancels it.
 */
public interface ImCommand026 {
    void start();

    void stop();
}
