package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to setting a referral code's state (SetRefCodeStatePresenter): onEnter on success, onExit with the error.
 */
public interface SetRefCodeStateView {
    void onEnter(String result);

    void onExit(String result);
}
