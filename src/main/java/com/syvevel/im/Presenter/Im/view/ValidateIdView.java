package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to validating an id (ValidateIdPresenter).
 */
public interface ValidateIdView {
    void onSuccess(String result);

    void onFailure(String result);
}
