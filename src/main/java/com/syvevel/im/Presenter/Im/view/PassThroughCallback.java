package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the history messages that PassThroughPresenter fetches.
 */
public interface PassThroughCallback {
    void onSuccess(String result);

    void onError(String result);
}
