package com.syvevel.im.Presenter.Im.view;

/**
 * Answer of the pay-password check (CheckPayPwdPresenter): onPayPwdChecked gets the reply when the
 * password is right, onFailure the raw error.
 */
public interface CheckPayPwdView {
    void onPayPwdChecked(String result);

    void onFailure(String error);
}
