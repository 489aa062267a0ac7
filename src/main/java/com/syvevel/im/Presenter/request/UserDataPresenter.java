/*
 * Runs one UserDataTask per start() call, built from six stored strings, and lets stop() cancel it
 * early. The request field links the two methods. start stores the new task there. Each listener
 * forwards the reply text to the matching presenter callback, then in a finally block cancels the
 * task and clears the field if the field still holds that task. stop cancels and clears whatever
 * the field holds. A callback exception is caught and logged, and the finally block still runs.
 */
package com.syvevel.im.Presenter.request;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.GetUserDataCommand;
import com.syvevel.request.UserDataTask;

/**
 * Runs a UserDataTask when the implemented GetUserDataCommand fires onSuccess, and cancels the
 * running task when it fires onFailure. At most one task is held, in the request field.
 */
public class UserDataPresenter implements GetUserDataCommand {
    /**
     * Prefix for both listeners' log lines.
     */
    private String TAG = "GetUserDatapl";
    private String requestParam1,requestParam2,requestParam3,requestParam4, requestParam5, requestParam6;
    private UserDataSuccessCallback successCallback;
    private UserDataErrorCallback errorCallback;
    /**
     * The task from the latest start call, or null once a reply or stop has cleared it.
     */
    private UserDataTask request;


    /**
     * Stores the six arguments. No task exists until start is called.
     */
    public UserDataPresenter(String requestParam1, String requestParam2, String requestParam3, String requestParam4, String requestParam5, String requestParam6) {
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        this.requestParam4 = requestParam4;
        this.requestParam5 = requestParam5;
        this.requestParam6 = requestParam6;
    }

    /**
     * Read when a reply arrives. A null value leaves the reply only logged.
     */
    public void setSuccessCallback(UserDataSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(UserDataErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void start() {
        // Kept in a final local as well as the field, so each listener can compare the field
        // against its own task after the field has moved on.
        final UserDataTask task = new UserDataTask(requestParam1, requestParam2, requestParam3, requestParam4,requestParam5,requestParam6);
        // Replacing the field does not cancel a task stored by an earlier start call.
        request = task;
        request.setOnSuccessListener(new UserDataTask.OnSuccessListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    // The log text is built before the callback runs, so it is written even if the
                    // callback throws.
                    Logger.log(TAG,"GetUserDatapl onSuccess"+"------------》model回调获取数据"+s);
                    if (successCallback != null){
                        successCallback.onSuccess(s);
                    }
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                }finally {
                    // The listeners act only while the field still holds their own task. Once onFailure has
                    // cleared it, or a newer task has replaced it, they skip the cancel.
                    if (request == task){
                        task.cancel();
                        request = null;
                    }
                }
            }
        });

        // The failure path does the same field check, so a failure from an older task leaves a
        // newer one running.
        request.setOnFailureListener(new UserDataTask.OnFailureListener() {
            @Override
            public void onFailure(String s) {
                try {
                    Logger.log(TAG,"GetUserDatapl onError"+"------------》model回调获取数据"+s);
                    if (errorCallback != null){
                        errorCallback.onError(s);
                    }
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                }finally {
                    if (request == task){
                        task.cancel();
                        request = null;
                    }
                }
            }
        });
        // Both listeners are in place before the task executes.
        request.execute();
    }

    /**
     * Cancels the held task, if any, and nulls the field. A later reply from that task then sees a
     * different field value and skips its own cancel. After a reply has already cleared the field,
     * stop does nothing.
     */
    @Override
    public void stop() {
        if (request != null){
            request.cancel();
            request = null;
        }
    }

    /**
     * Receives the success text unchanged from the task listener.
     */
    public interface UserDataSuccessCallback {
        /**
         * 获取数据成功时回调
         *
         * @param successData 数据
         */
        void onSuccess(String successData);
    }

    /**
     * Receives the failure text unchanged from the task listener.
     */
    public interface UserDataErrorCallback {
        /**
         * error返回信息
         */
        void onError(String errorMsg);
    }
}
