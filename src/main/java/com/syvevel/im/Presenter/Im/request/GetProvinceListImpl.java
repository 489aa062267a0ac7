/*
 * Requests a province list from three constructor strings each time execute is called and forwards
 * the raw result string to the optional success or error callback. Each listener cancels the
 * request after forwarding. The catch block cancels it again when the logging or the callback
 * throws an Exception, which is logged rather than propagated. Because the callbacks are read at
 * reply time, they can be set after execute as long as that is done before the reply.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.ProvinceListRequest;
import com.syvevel.im.Presenter.Im.action.GetProvinceList;

public class GetProvinceListImpl implements GetProvinceList {
    private String TAG = "GetProvinceListimpl";

    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public interface SuccessCallback {

        void onSuccess(String result);

    }

    public interface ErrorCallback {
        void onError(String result);
    }

    /**
     * Passed unchanged, in this order, to ProvinceListRequest.
     */
    private String firstArg;
    private String secondArg;
    private String thirdArg;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public GetProvinceListImpl(String firstArg, String secondArg, String thirdArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public void execute() {
        final ProvinceListRequest request = new ProvinceListRequest(firstArg, secondArg, thirdArg);
        request.setSuccessListener(new ProvinceListRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "GetProvinceListimpl onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                    // The result has already been handed to the callback before the request is
                    // cancelled.
                    request.cancelRequest();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    // request is a final local and is never null here, so every caught Exception
                    // leads to a cancel.
                    if (request != null) {
                        request.cancelRequest();
                    }
                }
            }
        });
        request.setFailureListener(new ProvinceListRequest.FailureListener() {
            @Override
            public void onFailure(String result) {

                try {
                    Logger.log(TAG, "GetProvinceListimpl onError------------》model回调获取数据" + result);
                    if (errorCallback != null) {
                        errorCallback.onError(result);
                    }
                    request.cancelRequest();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (request != null) {
                        request.cancelRequest();
                    }
                }

            }
        });
        // Each execute creates and starts a fresh request. Earlier requests are left to their own
        // listeners.
        request.startRequest();
    }


}
