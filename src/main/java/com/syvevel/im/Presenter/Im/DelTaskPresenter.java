/*
 * Deletes a task by sending an AddMyTaskImpl request built from token, cmd, taskId and taskType in
 * that order. It then reports to the strongly held view: onTaskDeleted with the raw reply on
 * success, onDeleteTaskFailed on error. Each callback body catches its own exceptions, so a
 * failure in the view, such as a null view, is only logged.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AddMyTask;
import com.syvevel.im.Presenter.Im.request.AddMyTaskImpl;
import com.syvevel.im.Presenter.Im.view.DelTaskView;

/**
 * 删除任务Presenter
 */
public class DelTaskPresenter {

    /*View*/
    private DelTaskView view;

    /*发送的请求*/
    private AddMyTask request;

    private String tag = "DelTaskPresenter";

    /**
     * 描述:删除Presenter构造方法
     */
    public DelTaskPresenter(DelTaskView view, String token,  String cmd, String taskId, String taskType) {
        this.view = view;
        request = new AddMyTaskImpl(token, cmd, taskId, taskType);
    }

    /**
     * 描述:删除任务
     */
    public void deleteTask() {
        try {
            // Each deleteTask call sends the request again on the same AddMyTaskImpl object and
            // sets new listeners on it. Exceptions from sending are logged by the outer catch.
            request.execute();
            ((AddMyTaskImpl) request).setSuccessListener(new AddMyTaskImpl.SuccessListener() {
                @Override
                public void onResult(String result) {
                    try {
                        view.onTaskDeleted(result);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });

            ((AddMyTaskImpl) request).setErrorListener(new AddMyTaskImpl.ErrorListener() {
                @Override
                public void onResult(String result) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(result, "message"));
                        // Failure goes to onDeleteTaskFailed with the raw reply, after only its
                        // "message" field has been logged.
                        view.onDeleteTaskFailed(result);
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    }
                }
            });

        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }
}
