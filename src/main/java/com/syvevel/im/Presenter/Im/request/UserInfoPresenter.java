/*
 * Loads user info through UserInfoLoader behind a start/stop command. start() builds a loader from
 * the six stored strings, stores it in the task field, attaches a result callback and an error
 * callback, and calls startLoad(). Each callback logs, forwards to the matching caller callback if
 * one is set, and then cancels its own loader. It clears the field only while the field still
 * holds that loader. stop() cancels whatever loader the field holds and clears it.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.UserInfoAction;
import com.syvevel.request.UserInfoLoader;
import com.log.Logger;

public class UserInfoPresenter implements UserInfoAction {
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    /**
     * The loader in flight. It is null before start(), after stop(), and after its own callback
     * has cleaned up.
     */
    private UserInfoLoader task;
    private String TAG = "GetUserInfoimpl";

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Passed to UserInfoLoader in order arg1 through arg6.
     */
    private String arg1, arg2, arg3, arg4, arg5, arg6;

    public UserInfoPresenter(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
    }

    @Override
    public void start() {
        // The field is overwritten without cancelling an earlier loader here. When that earlier
        // loader reports, its callback sees task != loader and leaves the field alone.
        final UserInfoLoader loader = new UserInfoLoader(arg1, arg2, arg3, arg4, arg5, arg6);
        task = loader;

        // The loader's single onResult path is forwarded to the caller's
        // SuccessCallback.onSuccess.
        task.setResultCallback(new UserInfoLoader.UserInfoResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);

                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }

                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // This runs even when the caller's callback throws. It cancels the loader that
                    // delivered this result, and clears the field only if that loader is still
                    // current, so a later stop() does nothing.
                    loader.cancelLoad();
                    if (task == loader) {
                        task = null;
                    }
                }
            }
        });

        // Mirrors the result callback, but forwards to errorCallback. It uses the same finally
        // cleanup keyed on loader.
        task.setErrorCallback(new UserInfoLoader.UserInfoErrorCallback() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据" + result);
                    if (errorCallback != null) {
                        errorCallback.onError(result);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    loader.cancelLoad();
                    if (task == loader) {
                        task = null;
                    }
                }
            }
        });

        // Loading starts only after both callbacks are attached.
        task.startLoad();
    }

    @Override
    public void stop() {
        // With the field null, nothing happens, so stop() after a finished load or a second stop()
        // does nothing.
        if (task != null) {
            task.cancelLoad();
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
