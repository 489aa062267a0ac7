package com.syvevel.im.Presenter.Im.action;

/**
 * Gives a red packet: start sends the request, stop cancels it.
 */
public interface GiveRedPacketCommand {
    void start();

    void stop();
}
