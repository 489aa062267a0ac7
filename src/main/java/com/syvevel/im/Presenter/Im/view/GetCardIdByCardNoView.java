package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the card id looked up by card number (GetCardIdByCardNoPresenter): onSuccess with the reply, onFailure with the error.
 */
public interface GetCardIdByCardNoView {
    void onSuccess(String result);

    void onFailure(String result);
}
