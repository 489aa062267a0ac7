package com.syvevel.im.Presenter.Im.action;

/**
 * Checks the pay password: start sends the request, stop cancels it.
 */
public interface ImCommand098 {
    void start();

    void stop();
}
