package com.syvevel.im.Presenter.Im.view;

/**
 * Told the outcome of an energy transfer: onPause gets the server's reply on success, onResume
 * the error reply.
 */
public interface TransferEnergyView {
    void onPause(String result);

    void onResume(String result);
}
