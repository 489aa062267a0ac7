package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to setting a referral code's state (SetRefCodeStatePresenter):
 * onRefCodeStateSet on success, onSetRefCodeStateFailed with the error.
 */
public interface SetRefCodeStateView {
    void onRefCodeStateSet(String result);

    void onSetRefCodeStateFailed(String result);
}
