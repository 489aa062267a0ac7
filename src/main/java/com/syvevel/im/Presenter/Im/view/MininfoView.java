package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the card's mining information, or the error.
 */
public interface MininfoView {
    void onMiniInfoSuccess(String result);

    void onMiniInfoError(String result);
}
