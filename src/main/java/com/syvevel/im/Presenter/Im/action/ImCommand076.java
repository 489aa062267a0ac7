package com.syvevel.im.Presenter.Im.action;

/**
 * Sets a friend's remark name: start sends the request, stop cancels it.
 */
public interface ImCommand076 {
    void start();

    void stop();
}
