package com.syvevel.im.Presenter.Im.view;

/**
 * Uses single-string callbacks for both the success and the error outcome of adding the card's
 * Wi-Fi information.
 */
public interface AddCardWifiView {
    void showAddCardWifiInfoSuccess(String str);

    void showAddCardWifiInfoError(String str);
}
