package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to publishing a moment (AddDynamicPresenter).
 */
public interface ImAlertHandler {
    void onSuccess(String result);

    void onFailure(String error);
}
