package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to a card's wifi info request (GetCardWifiInfoPresenter): onCardWifiInfoLoaded
 * on success, onCardWifiInfoFailed on failure.
 */
public interface GetCardWifiInfoView {
    void onCardWifiInfoLoaded(String result);

    void onCardWifiInfoFailed(String error);
}
