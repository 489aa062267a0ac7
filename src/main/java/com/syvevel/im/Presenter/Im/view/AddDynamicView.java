package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to publishing a moment (AddDynamicPresenter).
 */
public interface AddDynamicView {
    void onSuccess(String result);

    void onFailure(String error);
}
