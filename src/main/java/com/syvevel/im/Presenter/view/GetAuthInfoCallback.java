package com.syvevel.im.Presenter.view;

/**
 * The reply to a real-name (auth info) lookup: the server's reply on success or failure.
 */
public interface GetAuthInfoCallback {
    void onAuthInfoLoaded(String result);
    void onAuthInfoFailed(String errorMsg);
}
