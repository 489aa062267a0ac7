/*
 * Requests a UnionPay URL through one UnionpayUrlTask for each execute() call and relays the
 * outcome to the caller's callbacks. execute() builds the task from the six stored strings,
 * attaches a success and a failure listener, and then executes it. The task lives only in a local,
 * so repeated calls run separate tasks and none can be cancelled from outside. Each listener logs
 * the result, forwards it if the matching caller callback is set, and cancels the task whether
 * that callback returns or throws.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.UnionpayUrlCommand;
import com.syvevel.request.UnionpayUrlTask;
import com.log.Logger;

public class UnionpayUrlPresenter implements UnionpayUrlCommand {

    private SuccessCallback successCallback;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    private ErrorCallback errorCallback;

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Passed to UnionpayUrlTask in order arg1 through arg6.
     */
    private String arg1, arg2, arg3, arg4, arg5, arg6;
    private String TAG = "GetUnionpayUrlpl";

    public UnionpayUrlPresenter(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
    }

    @Override
    public void execute() {
        // Final so that both anonymous listeners capture and cancel this same task.
        final UnionpayUrlTask loader = new UnionpayUrlTask(arg1, arg2, arg3, arg4, arg5, arg6);
        loader.setOnSuccessListener(new UnionpayUrlTask.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "GetUnionpayUrlpl onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                    // This is reached only when the callback returns normally. If it throws, the
                    // catch block cancels instead.
                    loader.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (loader != null)
                        loader.cancel();
                }
            }
        });
        // The task's failure reaches the caller as ErrorCallback.onError.
        loader.setOnFailureListener(new UnionpayUrlTask.OnFailureListener() {
            @Override
            public void onFailure(String result) {
                try {
                    Logger.log(TAG, "GetUnionpayUrlpl onError------------》model回调获取数据" + result);
                    if (errorCallback != null) {
                        errorCallback.onError(result);
                    }
                    loader.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (loader != null)
                        loader.cancel();
                }
            }
        });
        // The task executes only after both listeners are wired.
        loader.execute();
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String result);
    }
}
