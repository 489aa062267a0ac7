package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to adding a referral code (AddRefCodePresenter): onRefCodeAdded on success,
 * onFailure with the error.
 */
public interface AddRefCodeView {
    void onRefCodeAdded(String result);

    void onFailure(String result);
}
