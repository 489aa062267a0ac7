package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the card's mining information, or the error.
 */
public interface MininfoView {
    void onMininfoLoaded(String result);

    void onMininfoFailed(String result);
}
