package com.syvevel.im.Presenter.Im.action;

/**
 * Loads one red packet and who took what: start sends the request, stop cancels it.
 */
public interface GetRedPacketInfo {
    void start();

    void stop();
}
