package com.syvevel.im.Presenter.Im.action;

/**
 * Loads the friend list: start sends the request, stop cancels it.
 */
public interface ImCommand043 {
    void start();

    void stop();
}
