package com.syvevel.im.Presenter.Im.action;

/**
 * Gives a red packet: start sends the request, stop cancels it.
 */
public interface ImCommand022 {
    void start();

    void stop();
}
