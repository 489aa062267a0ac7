package com.syvevel.im.Presenter.Im.view;

/**
 * The reset-password screen's side of SetResetpassPresenter: the server's reply on success or
 * failure.
 */
public interface SetResetPassView {
    void onSuccess(String result);

    void onFailure(String result);
}
