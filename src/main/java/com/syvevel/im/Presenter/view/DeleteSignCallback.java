package com.syvevel.im.Presenter.view;

/**
 * Receives the outcome of deleting a sign: onSuccess with the reply, onError6 with the error.
 */
public interface DeleteSignCallback {
    void onSuccess(String result);

    void onError6(String errorMsg);
}
