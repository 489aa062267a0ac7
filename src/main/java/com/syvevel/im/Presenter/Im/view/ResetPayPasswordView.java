package com.syvevel.im.Presenter.Im.view;

/**
 * Answer of the pay-password reset (ResetPayPasswordPresenter): onSuccess gets the reply, onFailure the raw error.
 */
public interface ResetPayPasswordView {
    void onSuccess(String result);

    void onFailure(String error);
}
