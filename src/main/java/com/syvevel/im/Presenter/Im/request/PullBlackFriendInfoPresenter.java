/*
 * Sends one PullBlackFriendRequest for each execute() call and relays its outcome to the caller's
 * callbacks. execute() builds the request from the five stored strings, sets a success and a
 * failure callback, and then calls start(). The request is only held in a local, so calls do not
 * share state and there is no way to cancel one from outside. Each callback logs the result,
 * forwards it if the matching caller callback is set, and cancels the request whether that
 * callback returns or throws.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.PullBlackFriendCommand;
import com.syvevel.request.PullBlackFriendRequest;
import com.log.Logger;

public class PullBlackFriendInfoPresenter implements PullBlackFriendCommand {
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    private String TAG = "IMPullBlackFriendInfoimpl";

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Passed to PullBlackFriendRequest in order arg1 through arg5.
     */
    private String arg1, arg2, arg3, arg4, arg5;

    public PullBlackFriendInfoPresenter(String arg1, String arg2, String arg3, String arg4, String arg5) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    @Override
    public void execute() {
        // Final so that both anonymous callbacks can capture it and cancel it.
        final PullBlackFriendRequest loader = new PullBlackFriendRequest(arg1, arg2, arg3, arg4, arg5);
        loader.setSuccessCallback(new PullBlackFriendRequest.SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                    // This is skipped when the caller's callback throws. The catch block then does
                    // the cancel, so the request is cancelled either way.
                    loader.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (loader != null)
                        loader.cancel();
                }
            }
        });
        // The request's failure goes to the caller's ErrorCallback.onError.
        loader.setFailureCallback(new PullBlackFriendRequest.FailureCallback() {
            @Override
            public void onFailure(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据" + result);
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
        // Called last, after both callbacks are in place.
        loader.start();
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String result);
    }
}
