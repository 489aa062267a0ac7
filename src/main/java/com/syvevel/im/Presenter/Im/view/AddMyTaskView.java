package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to taking on a task (AddMyTaskPresenter): onTaskAdded on success,
 * onAddTaskFailed with the error.
 */
public interface AddMyTaskView {
    void onTaskAdded(String result);

    void onAddTaskFailed(String result);
}
