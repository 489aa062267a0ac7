package com.syvevel.im.Presenter.Im.view;

/**
 * Told the outcome of an energy transfer: onEnergyTransferred gets the server's reply on success,
 * onTransferEnergyFailed the error reply.
 */
public interface TransferEnergyView {
    void onEnergyTransferred(String result);

    void onTransferEnergyFailed(String result);
}
