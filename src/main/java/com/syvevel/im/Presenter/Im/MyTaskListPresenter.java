/*
 * Builds a task-list request from paging, user, community and status parameters, and passes its
 * outcome to a TaskListView. The constructor creates the request once. loadTaskList starts it and
 * attaches a success handler and an error handler, and each forwards the raw response string to
 * the view. Any exception thrown while starting the request or inside a handler is logged under
 * the tag and never rethrown, so the caller never sees it.
 */
package com.syvevel.im.Presenter.Im;

import com.syvevel.im.Presenter.Im.action.GetMyTaskList;
import com.syvevel.im.Presenter.Im.request.GetMyTaskListImpl;
import com.syvevel.im.Presenter.Im.view.TaskListView;

import com.json.JsonHelper;
import com.log.Logger;

/**
 * 获取任务列表
 */
public class MyTaskListPresenter {

    /**
     * Declared as the interface but always built as GetMyTaskListImpl. loadTaskList depends on
     * that, because it casts to attach the callbacks.
     */
    private GetMyTaskList task;
    private TaskListView view;
    private String tag = "GetMyTaskListPresenter";

    /**
     * 初始化
     */
    public MyTaskListPresenter(TaskListView view, String access_token, String page_num, String page_count,
                               String user_id, String communityid, String task_status){
        this.view = view;
        task = new GetMyTaskListImpl(access_token, page_num, page_count, user_id, communityid, task_status);
    }

    /**
     * 获取任务列表
     */
    public void loadTaskList(){
        try {
            task.execute();
            ((GetMyTaskListImpl)task).setSuccessCallback(new GetMyTaskListImpl.SuccessCallback() {
                @Override
                public void onSuccess(String taskInfo) {
                    try {
                        // The view is not null-checked. A null view passed to the constructor
                        // shows up here as an exception that is only logged.
                        view.onTaskListLoaded(taskInfo);
                    } catch (Exception e) {
                        Logger.d(tag, e.toString());
                    }
                }
            });
            ((GetMyTaskListImpl) task).setErrorCallback(new GetMyTaskListImpl.ErrorCallback() {
                @Override
                public void onError(String taskInfo) {
                    try {
                        // The message field is read only for the log line. The view still receives
                        // the whole response string.
                        Logger.d(tag, "onError------------》回调获取数据" + JsonHelper.getString(taskInfo, "message"));
                        view.onTaskListFailed(taskInfo);
                    } catch (Exception e) {
                        Logger.d(tag, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.d(tag, e.toString());
        }
    }
}
