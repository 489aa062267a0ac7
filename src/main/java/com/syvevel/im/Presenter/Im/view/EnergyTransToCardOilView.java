package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to an energy transfer: onEnergyTransToCardOilDone on success,
 * onEnergyTransToCardOilFailed on error.
 */
public interface EnergyTransToCardOilView {
    void onEnergyTransToCardOilDone(String result);

    void onEnergyTransToCardOilFailed(String error);
}
