package com.syvevel.im.Presenter.Im.action;

/**
 * Opens (takes) a red packet: start sends the request, stop cancels it.
 */
public interface GiveRedPacket {
    void start();

    void stop();
}
