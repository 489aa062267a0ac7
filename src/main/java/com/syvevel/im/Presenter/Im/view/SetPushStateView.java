package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to setting the push state (SetPushStatePresenter).
 */
public interface SetPushStateView {
    void onSuccess(String result);

    void onFailure(String result);
}
