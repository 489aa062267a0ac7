/*
 * Sends one MinInfoRequest each time execute is called, built from the four strings given to the
 * constructor, and passes the request's raw result string to whichever success or error callback
 * is set. The callbacks are read when the request answers, not when execute runs. A callback set
 * after execute still takes effect if it is set before the reply arrives. After either callback
 * returns, the request is cancelled. If the logging or the callback throws an Exception, it is
 * logged and the catch block cancels the request.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request2.MinInfoRequest;
import com.syvevel.im.Presenter.Im.action.MininfoModel;

import java.lang.ref.SoftReference;

public class GetMinInfoImpl implements MininfoModel {
    private static final String TAG = "GetMininfoimpl";

    /**
     * Both callbacks are optional. When one is null, the matching outcome is only logged and the
     * request is still cancelled.
     */
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public interface SuccessCallback {

        void onSuccess(String result);

    }

    public interface ErrorCallback {
        void onError(String result);
    }

    /**
     * Passed unchanged, in this order, to the MinInfoRequest constructor on every execute.
     */
    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public GetMinInfoImpl(String firstArg, String secondArg, String thirdArg, String fourthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override
    public void execute() {
        // A new request is built on every call from the four constructor arguments. It is held
        // strongly by a local as well as through the SoftReference, so it stays reachable for the
        // check below and for the listeners.
        final MinInfoRequest task = new MinInfoRequest(firstArg, secondArg, thirdArg, fourthArg);
        SoftReference<MinInfoRequest> requestSoftReference = new SoftReference<MinInfoRequest>(task);

        // Reached right after task is assigned, so get returns the live request and the listeners
        // and send below run on every call.
        if (requestSoftReference != null && requestSoftReference.get() != null) {
            task.setSuccessCallback(new MinInfoRequest.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    // The callback runs before cancel, so the caller gets the result before the
                    // request is torn down.
                    try {
                        Logger.log(TAG, "GetMininfoimpl onSuccess------------》model回调获取数据" + result);
                        if (successCallback != null) {
                            successCallback.onSuccess(result);
                        }
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        // requestSoftReference is a local that was just assigned, so it is not
                        // null here and the cancel runs on every caught Exception.
                        if (requestSoftReference != null) {
                            task.cancel();
                        }
                    }
                }
            });
            task.setErrorCallback(new MinInfoRequest.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.log(TAG, "GetMininfoimpl onError------------》model回调获取数据" + result);
                        if (errorCallback != null) {
                            errorCallback.onError(result);
                        }
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (requestSoftReference != null) {
                            task.cancel();
                        }
                    }
                }
            });
            // Both listeners are attached before send, so each outcome has a handler once the
            // request starts.
            task.send();
        }
    }


}
