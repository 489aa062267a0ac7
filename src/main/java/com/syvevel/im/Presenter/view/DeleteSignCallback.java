package com.syvevel.im.Presenter.view;

/**
 * Receives the outcome of deleting a sign: onSuccess with the reply, onDeleteSignFailed with the
 * error.
 */
public interface DeleteSignCallback {
    void onSuccess(String result);

    void onDeleteSignFailed(String errorMsg);
}
