package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the task list (GetAllTaskPresenter): onSuccess with the reply, onAllTaskFailed with the
 * error.
 */
public interface GetAllTaskView {
    void onSuccess(String result);

    void onAllTaskFailed(String result);
}
