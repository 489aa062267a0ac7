/*
 * Sends one RefCodeRequest each time execute is called, built from five constructor strings, and
 * delivers its result string to callbacks that are reached only through weak references. The
 * setters keep no strong reference, so the caller must hold its own callback until the reply
 * arrives. Otherwise the callback may be collected and the outcome only logged. Each listener
 * cancels the request after forwarding. The catch block cancels it again when the logging or the
 * callback throws.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.RefCodeRequest;
import com.syvevel.im.Presenter.Im.action.GetRefCode;

import java.lang.ref.WeakReference;

public class GetRefCodeImpl implements GetRefCode {
    private static final String TAG = "GetRefCodeimpl";

    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    // Callbacks are held weakly so the caller can be collected
    private WeakReference<SuccessCallback> successCallbackRef;
    private WeakReference<ErrorCallback> errorCallbackRef;

    public interface SuccessCallback {

        void onSuccess(String result);

    }

    public interface ErrorCallback {
        void onError(String result);
    }

    /**
     * Passed in this order to RefCodeRequest on every execute.
     */
    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;
    private String fifthArg;

    /**
     * Each call replaces the earlier weak reference. Passing null gives a reference whose get is
     * null, so that outcome is dropped after logging.
     */
    public void setSuccessCallback(SuccessCallback successCallback) {
        successCallbackRef = new WeakReference<>(successCallback);
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        errorCallbackRef = new WeakReference<>(errorCallback);
    }

    public GetRefCodeImpl(String firstArg, String secondArg, String thirdArg, String fourthArg, String fifthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
    }

    @Override
    public void execute() {
        // This is a WeakReference. The request is also held strongly by a local, so it stays
        // reachable for the check below and for the listeners.
        final RefCodeRequest task = new RefCodeRequest(firstArg, secondArg, thirdArg, fourthArg, fifthArg);
        WeakReference<RefCodeRequest> requestSoftReference = new WeakReference<RefCodeRequest>(task);

        // The local task keeps the referent strongly reachable, so get is non-null and the
        // listeners and startRequest always run.
        if (requestSoftReference != null && requestSoftReference.get() != null) {
            task.setSuccessListener(new RefCodeRequest.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);
                        // Both the reference field and its referent are checked. If either is
                        // missing, the result is dropped after logging and the request is still
                        // cancelled.
                        if (successCallbackRef != null && successCallbackRef.get()!=null)
                        successCallbackRef.get().onSuccess(result);
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        // task is still held by this listener, so get returns it and the cancel
                        // runs on every caught Exception.
                        if (requestSoftReference.get() != null) {
                            task.cancelRequest();
                        }
                    }
                }
            });
            task.setFailureListener(new RefCodeRequest.FailureListener() {
                @Override
                public void onFailure(String result) {

                    try {
                        Logger.log(TAG, "onError------------》model回调获取数据" + result);
                        // Same check as on the success path. It uses errorCallbackRef, set only
                        // through setErrorCallback.
                        if (errorCallbackRef != null && errorCallbackRef.get()!=null)
                        errorCallbackRef.get().onError(result);
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (requestSoftReference.get() != null) {
                            task.cancelRequest();
                        }
                    }

                }
            });
            // Started after both listeners are attached. Each execute makes its own request, which
            // is cancelled by its own listeners.
            task.startRequest();
        }
    }


}
