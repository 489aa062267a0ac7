package com.syvevel.im.Presenter.Im.view;

/**
 * Answer of the pay-password check (CheckPayPwdPresenter): onSuccess3 gets the reply when the password is right, onFailure the raw error.
 */
public interface CheckPayPwdView {
    void onSuccess3(String result);

    void onFailure(String error);
}
