package com.syvevel.im.Presenter.Im.action;

/**
 * Renames a group: start sends the request, stop cancels it.
 */
public interface ImCommand066 {
    void start();

    void stop();
}
