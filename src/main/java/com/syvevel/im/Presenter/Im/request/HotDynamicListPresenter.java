/*
 * Runs one UserDynamicListTask for each execute() call and passes its outcome to the caller's
 * callbacks. execute() builds the task from the six stored strings, wraps it in a SoftReference,
 * attaches listeners and starts it. No field keeps the task, so each call is independent and
 * nothing outside can cancel it. Each listener logs the result, forwards it to the matching
 * callback if one is set, and then cancels the task, both when the callback returns and when it
 * throws.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.HotDynamicListCommand;
import com.syvevel.request.UserDynamicListTask;
import java.lang.ref.SoftReference;
import com.log.Logger;

public class HotDynamicListPresenter implements HotDynamicListCommand {
    private static final String TAG = "GetHotDynamicListimpl";

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * Read when a result arrives. If it is null, the result is only logged.
     */
    private SuccessCallback successCallback;

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    private ErrorCallback errorCallback;

    /**
     * Passed to UserDynamicListTask in order arg1 through arg6.
     */
    private String arg1, arg2, arg3, arg4, arg5, arg6;

    public HotDynamicListPresenter(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
    }

    @Override
    public void execute() {
        // The task is held by a final local, so the listeners reach it directly rather than through
        // get().
        final UserDynamicListTask task = new UserDynamicListTask(arg1, arg2, arg3, arg4, arg5, arg6);
        final SoftReference<UserDynamicListTask> loader = new SoftReference<>(task);
        // The local task keeps the referent strongly reachable, so get() returns it here and the
        // listeners are attached. The new expression never yields null.
        if (loader != null && loader.get() != null) {
            task.setOnSuccessListener(new UserDynamicListTask.OnSuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(TAG, "GetHotDynamicListimpl onSuccess------------》model回调获取数据" + result);
                        if (successCallback != null) {
                            successCallback.onSuccess(result);
                        }
                        // This runs only if the callback returns normally. If it throws, the catch
                        // block logs it and cancels instead, so the task is cancelled on both
                        // paths.
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (loader != null)
                            task.cancel();
                    }
                }
            });
            // The task's failure is reported through the caller's ErrorCallback.onError, with the
            // same cancel-on-both-paths handling as the success listener.
            task.setOnFailureListener(new UserDynamicListTask.OnFailureListener() {
                @Override
                public void onFailure(String result) {
                    try {
                        Logger.log(TAG, "GetHotDynamicListimpl onError------------》model回调获取数据" + result);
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
            // Starting only after both listeners are set means neither outcome is reported without
            // a listener attached.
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
