package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to a card's wifi info request (GetCardWifiInfoPresenter): onRefresh on
 * success, onLoadMore on failure.
 */
public interface GetCardWifiInfoView {
    void onRefresh(String result);

    void onLoadMore(String error);
}
