/*
 * Fetches a group member list through GroupMemberListTask behind a start/stop command. start()
 * cancels any task still held, builds a new one from the five stored strings, attaches a success
 * and a failure listener, and executes it. Each listener logs the result, forwards it to the
 * matching callback if one is set, and then cancels its own task. It clears the task field only if
 * that field still holds this task. stop() cancels whatever the field holds and clears it, so
 * stop() after a finished run does nothing.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.GetSmallGroupMemberList;
import com.syvevel.request.GroupMemberListTask;
import com.log.Logger;

public class SmallGroupMemberPresenter implements GetSmallGroupMemberList {


    private SuccessCallback successCallback;

    private ErrorCallback errorCallback;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }


    /**
     * The task in flight. It is null before start(), after stop(), and after its own listener has
     * cleaned up.
     */
    private GroupMemberListTask task;

    /**
     * Passed to GroupMemberListTask in order arg1 through arg5.
     */
    private String arg1, arg2, arg3, arg4, arg5;
    private String TAG = "GetSmallGroupMemberList";

    public SmallGroupMemberPresenter(String arg1, String arg2, String arg3, String arg4, String arg5) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    @Override
    public void start() {
        // Each start() replaces the field. An earlier task that is still running is cancelled
        // first, so it does not outlive the field.
        if (task != null) {
            task.cancel();
        }
        // The final local lets each listener cancel and compare its own task, not whatever the
        // field holds by then.
        final GroupMemberListTask current = new GroupMemberListTask(arg1, arg2, arg3, arg4, arg5);
        task = current;

        task.setOnSuccessListener(new GroupMemberListTask.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // The finally block runs even when the caller's callback throws, so after
                    // either outcome the task is cancelled. The field is cleared only while it
                    // still holds this task.
                    current.cancel();
                    if (task == current) {
                        task = null;
                    }
                }
            }
        });

        // Mirrors the success listener, but forwards to errorCallback. It uses the same finally
        // cleanup keyed on current.
        task.setOnFailureListener(new GroupMemberListTask.OnFailureListener() {
            @Override
            public void onFailure(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据" + result);
                    if (errorCallback != null) {
                        errorCallback.onError(result);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    current.cancel();
                    if (task == current) {
                        task = null;
                    }
                }
            }
        });

        // execute() runs only after both listeners are attached.
        task.execute();
    }

    @Override
    public void stop() {
        // A null field means nothing is in flight, so the call does nothing.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String result);
    }


}
