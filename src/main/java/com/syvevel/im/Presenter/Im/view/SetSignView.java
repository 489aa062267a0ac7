package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the outcome of signing a task: onTaskSigned on success, onSignTaskFailed with the error.
 */
public interface SetSignView {
    void onTaskSigned(String result);

    void onSignTaskFailed(String result);
}
