/*
 * Wraps one AddMyTask request built from a task name, id, uid, duan and token, and passes its
 * answer to an AddMyTaskView. The presenter holds the request strongly, so the request lives as
 * long as the presenter. addMyTask calls execute and then casts model back to AddMyTask to attach
 * a success callback and an error callback. Any exception is logged under tag and never rethrown,
 * whether it comes from starting the request or from inside a callback.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AddMyTaskCommand;
import com.syvevel.im.Presenter.Im.request.AddMyTask;
import com.syvevel.im.Presenter.Im.view.AddMyTaskView;

/**
 * Sends one AddMyTask request. Success goes to onTaskAdded and errors go to onAddTaskFailed on the
 * view.
 */
public class AddMyTaskPresenter {
    private String tag = "AddMyTaskPresenter";
    private AddMyTaskView view;
    private AddMyTaskCommand model;
    public AddMyTaskPresenter(AddMyTaskView view, String name, String id, String uid, String duan,String token) {
        this.view = view;
        // model must be an AddMyTask, because addMyTask casts it to that type to register the
        // callbacks.
        model = new AddMyTask(name,id,uid,duan,token);
    }


    public void addMyTask(){
        try {
            model.execute();
            ((AddMyTask) model).setSuccessCallback(new AddMyTask.SuccessCallback() {
                @Override
                public void onSuccess(String e) {
                    try {
                        // The raw response string is passed on unparsed.
                        view.onTaskAdded(e);
                    }
                    catch (Exception ex)
                    {
                        Logger.log(tag,ex.toString());
                    }
                }
            });
            ((AddMyTask) model).setErrorCallback(new AddMyTask.ErrorCallback() {
                @Override
                public void onError(String e) {
                    try {
                        // If reading "message" throws, onAddTaskFailed is skipped and only the exception is
                        // logged.
                        Logger.log(tag, "onError------------》回调获取数据" + JsonHelper.getString2(e, "message"));
                        view.onAddTaskFailed(e);
                    }
                    catch (Exception ex)
                    {
                        Logger.log(tag,ex.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(tag,e.toString());
        }
    }
}
