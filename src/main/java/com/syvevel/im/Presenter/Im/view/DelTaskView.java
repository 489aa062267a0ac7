package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to deleting one of the user's tasks (DelTaskPresenter): onTaskDeleted on
 * success, onDeleteTaskFailed with the error.
 */
public interface DelTaskView {
    void onTaskDeleted(String result);

    void onDeleteTaskFailed(String result);
}
