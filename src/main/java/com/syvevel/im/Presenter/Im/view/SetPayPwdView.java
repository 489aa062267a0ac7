package com.syvevel.im.Presenter.Im.view;

/**
 * Answer of setting the pay password (SetPayPwdPresenter): onSuccess gets the reply, onFailure the raw error.
 */
public interface SetPayPwdView {
    void onSuccess(String result);

    void onFailure(String error);
}
