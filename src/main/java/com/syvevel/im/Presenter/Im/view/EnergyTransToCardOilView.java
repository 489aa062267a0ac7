package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to an energy transfer: onOpen on success, onClose on error.
 */
public interface EnergyTransToCardOilView {
    void onOpen(String result);

    void onClose(String error);
}
