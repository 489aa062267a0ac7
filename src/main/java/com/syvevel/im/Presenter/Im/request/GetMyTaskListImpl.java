/*
 * Issues one MyTaskListRequest each time execute is called, built from six constructor strings,
 * and hands its result string to the optional success or error callback. Each listener calls
 * cancelRequest after forwarding. The catch block calls it again when the logging, the callback or
 * that cancel throws, so the request is cancelled on either outcome. The callbacks are read at
 * reply time, so they can be set or replaced after execute as long as that happens before the
 * reply arrives.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.MyTaskListRequest;
import com.syvevel.im.Presenter.Im.action.GetMyTaskList;

public class GetMyTaskListImpl implements GetMyTaskList {
    private String TAG = "GetMyTaskListimpl";

    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public interface SuccessCallback {

        void onSuccess(String result);

    }

    public interface ErrorCallback {
        void onError(String result);
    }

    /**
     * Kept in constructor order and passed to MyTaskListRequest in that same order.
     */
    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;
    private String fifthArg;
    private String sixthArg;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public GetMyTaskListImpl(String firstArg, String secondArg, String thirdArg, String fourthArg, String fifthArg, String sixthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
        this.sixthArg = sixthArg;
    }

    @Override
    public void execute() {
        final MyTaskListRequest request = new MyTaskListRequest(firstArg, secondArg, thirdArg, fourthArg, fifthArg, sixthArg);
        // Listeners are attached before startRequest below, so both outcomes are handled from the
        // start.
        request.setSuccessListener(new MyTaskListRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "GetMyTaskListimpl onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                    // Cancelled only after the caller's callback has returned, so the result is
                    // delivered first.
                    request.cancelRequest();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    // request is a final local assigned before the listeners exist, so it is not
                    // null here and the cancel runs on every caught Exception.
                    if (request != null) {
                        request.cancelRequest();
                    }
                }
            }
        });
        request.setFailureListener(new MyTaskListRequest.FailureListener() {
            @Override
            public void onFailure(String result) {

                try {
                    Logger.log(TAG, "GetMyTaskListimpl onError------------》model回调获取数据" + result);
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
        // Each execute starts a new request. Earlier ones are not touched, and each is cancelled
        // by its own listeners.
        request.startRequest();
    }


}
