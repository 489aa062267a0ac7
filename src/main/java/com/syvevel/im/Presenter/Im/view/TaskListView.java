/*
 * Receives the task list string when loaded, or a failure string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface TaskListView {
    void onTaskListLoaded(String str);

    void onTaskListFailed(String str);
}
