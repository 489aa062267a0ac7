/*
 * Reports giving a red packet as success or error, each a string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface EnvelopCallback {
    void onGiveRedPacketSuccess(String str);

    void onGiveRedPacketError(String str);
}
