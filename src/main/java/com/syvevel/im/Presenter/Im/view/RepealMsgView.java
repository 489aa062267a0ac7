package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to withdrawing a message (FeaturePresenter).
 */
public interface RepealMsgView {
    void onSuccess(String result);

    void onError(String result);
}
