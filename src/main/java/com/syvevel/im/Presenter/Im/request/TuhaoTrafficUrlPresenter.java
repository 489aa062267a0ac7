/*
 * Runs one TuhaoTrafficUrlTask for each execute() call and passes its outcome to the caller's
 * callbacks. execute() builds the task from the four stored strings, wraps it in a SoftReference,
 * attaches a success and a failure listener, and starts it. No field keeps the task, so calls are
 * independent and none can be stopped from outside. Each listener logs the result, forwards it to
 * the matching callback if one is set, and cancels the task, both when that callback returns and
 * when it throws.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.TuhaoTrafficUrlCommand;
import com.syvevel.request.TuhaoTrafficUrlTask;
import java.lang.ref.SoftReference;
import com.log.Logger;

public class TuhaoTrafficUrlPresenter implements TuhaoTrafficUrlCommand {

    private static final String TAG = "GetTuhaoTraffUrlimpl";

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    private SuccessCallback successCallback;

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Read when a failure arrives. If it is null, the failure is only logged.
     */
    private ErrorCallback errorCallback;
    /**
     * Passed to TuhaoTrafficUrlTask in order arg1 through arg4.
     */
    private String arg1, arg2, arg3, arg4;

    public TuhaoTrafficUrlPresenter(String arg1, String arg2, String arg3, String arg4) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    @Override
    public void execute() {
        // The task is held by a final local, so the listeners reach it directly rather than through
        // get().
        final TuhaoTrafficUrlTask task = new TuhaoTrafficUrlTask(arg1, arg2, arg3, arg4);
        final SoftReference<TuhaoTrafficUrlTask> loader = new SoftReference<>(task);
        // The local task keeps the referent reachable, so get() returns it here and the listener
        // setup runs.
        if (loader != null && loader.get() != null) {
            task.setOnSuccessListener(new TuhaoTrafficUrlTask.OnSuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(TAG, "GetSearchContentimpl onSuccess------------》model回调获取数据" + result);
                        if (successCallback != null) {
                            successCallback.onSuccess(result);
                        }
                        // This is skipped if the callback throws. The catch block below then
                        // performs the cancel.
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (loader != null)
                            task.cancel();
                    }
                }
            });
            // The task's failure is delivered through the caller's ErrorCallback.onError.
            task.setOnFailureListener(new TuhaoTrafficUrlTask.OnFailureListener() {
                @Override
                public void onFailure(String result) {
                    try {
                        Logger.log(TAG, "GetSearchContentimpl onError------------》model回调获取数据" + result);
                        if (errorCallback != null) {
                            errorCallback.onError(result);
                        }
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (loader != null)
                            task.cancel();
                    }
                }
            });
            // The task starts only once both listeners are attached.
            task.execute();
        }
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String result);
    }
}
