package com.syvevel.im.Presenter.view;

/**
 * The reply to a real-name (auth info) lookup: the server's reply on success or failure.
 */
public interface GetAuthInfoCallback {
    void onSuccess4(String result);
    void onError7(String errorMsg);
}
