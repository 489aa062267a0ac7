/*
 * Sends one ProfitInfoRequest each time execute is called, built from four constructor strings,
 * and relays its result string to the optional success or error callback. The listeners read the
 * callback fields when the reply arrives, so setting them after execute works if it is done before
 * then. After a callback, the request is cancelled. If the logging or the callback throws an
 * Exception, it is logged and the catch block cancels the request, so the exception never reaches
 * the request's own code.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.ProfitInfoRequest;
import com.syvevel.im.Presenter.Im.action.GetProfitInfo;

import java.lang.ref.SoftReference;

public class GetProfitInfoImpl implements GetProfitInfo {
    private static final String TAG = "GetProfitInfoimpl";

    /**
     * Either callback may be left unset. A null one means that outcome is only logged.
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
     * Passed in this order to ProfitInfoRequest on every execute.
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

    public GetProfitInfoImpl(String firstArg, String secondArg, String thirdArg, String fourthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override
    public void execute() {
        // A new request is built on every call. It is held strongly by a local as well as through
        // this SoftReference, so it stays reachable for the check below and for the listeners.
        final ProfitInfoRequest task = new ProfitInfoRequest(firstArg, secondArg, thirdArg, fourthArg);
        SoftReference<ProfitInfoRequest> requestSoftReference = new SoftReference<ProfitInfoRequest>(task);

        // get is called right after task is assigned, so the referent is live and the listeners
        // and startRequest always run.
        if (requestSoftReference != null && requestSoftReference.get() != null) {
            task.setSuccessListener(new ProfitInfoRequest.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(TAG, "GetProfitInfoimpl onSuccess------------》model回调获取数据" + result);
                        if (successCallback != null) {
                            successCallback.onSuccess(result);
                        }
                        // The callback runs before the cancel, so the caller sees the result
                        // first.
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        // requestSoftReference was assigned just above and is never null, so this
                        // cancel runs for every caught Exception.
                        if (requestSoftReference != null) {
                            task.cancelRequest();
                        }
                    }
                }
            });
            task.setFailureListener(new ProfitInfoRequest.FailureListener() {
                @Override
                public void onFailure(String result) {

                    try {
                        Logger.log(TAG, "GetDynamicLoveListimpl onError------------》model回调获取数据" + result);
                        if (errorCallback != null) {
                            errorCallback.onError(result);
                        }
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (requestSoftReference != null) {
                            task.cancelRequest();
                        }
                    }

                }
            });
            // Started only after both listeners are attached, so no reply arrives without a
            // handler.
            task.startRequest();
        }
    }


}
