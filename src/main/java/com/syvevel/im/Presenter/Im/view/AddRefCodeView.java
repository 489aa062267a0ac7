package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to adding a referral code (AddRefCodePresenter): onSuccess6 on success, onFailure with the error.
 */
public interface AddRefCodeView {
    void onSuccess6(String result);

    void onFailure(String result);
}
