package com.syvevel.im.Presenter.Im.view;

/**
 * Told the outcome of taking a red packet: the server's reply on success, or its error reply.
 */
public interface RedPacketView {
    void onRedPacketSuccess(String result);

    void onRedPacketError(String result);
}
