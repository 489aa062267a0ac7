package com.syvevel.im.Presenter.callback;

/**
 * Two argument-free hooks; neither reports data back to the caller.
 */
public interface ResumeCallback {

    void onSuccess();
    void onFailure();
}
