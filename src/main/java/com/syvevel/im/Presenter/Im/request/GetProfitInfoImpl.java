package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.ProfitInfoRequest;
import com.syvevel.im.Presenter.Im.action.GetProfitInfo;

import java.lang.ref.SoftReference;

/**
 * Wraps one ProfitInfoRequest per execute call and passes its single result on to the success or
 * error callback.
 */
public class GetProfitInfoImpl implements GetProfitInfo {
    private static final String TAG = "GetProfitInfoimpl";

    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public interface SuccessCallback {

        void onSuccess(String result);

    }

    public interface ErrorCallback {
        void onError(String result);
    }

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
        // A new request is built on every call. This class holds it only through this
        // SoftReference, which the listeners capture and read again on each use.
        SoftReference<ProfitInfoRequest> requestSoftReference = new SoftReference<ProfitInfoRequest>(new ProfitInfoRequest(firstArg, secondArg, thirdArg, fourthArg));

        // Listeners are attached and the request started only if the referent is present at this
        // point.
        if (requestSoftReference != null && requestSoftReference.get() != null) {
            requestSoftReference.get().setSuccessListener(new ProfitInfoRequest.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(TAG, "GetProfitInfoimpl onSuccess------------》model回调获取数据" + result);
                        // With no callback set, the result is only logged.
                        if (successCallback != null) {
                            successCallback.onSuccess(result);
                        }
                        // Cancelling follows the callback. If the callback throws, the catch block
                        // cancels instead.
                        requestSoftReference.get().cancelRequest();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (requestSoftReference != null) {
                            requestSoftReference.get().cancelRequest();
                        }
                    }
                }
            });
            requestSoftReference.get().setFailureListener(new ProfitInfoRequest.FailureListener() {
                @Override
                public void onFailure(String result) {

                    try {
                        Logger.log(TAG, "GetDynamicLoveListimpl onError------------》model回调获取数据" + result);
                        // Failures reach callers as onError.
                        if (errorCallback != null) {
                            errorCallback.onError(result);
                        }
                        requestSoftReference.get().cancelRequest();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (requestSoftReference != null) {
                            requestSoftReference.get().cancelRequest();
                        }
                    }

                }
            });
            // Start only after both listeners are attached.
            requestSoftReference.get().startRequest();
        }
    }


}
