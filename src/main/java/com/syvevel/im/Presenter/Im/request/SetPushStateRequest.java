/*
 * Runs one push-status call per execute() and relays its reply. execute() builds a
 * PushStatusRequest from the six stored values, attaches a success and a failure listener, then
 * calls startRequest(). Each listener logs the reply, forwards the string to the matching callback
 * held here if set, and calls cancelRequest() afterwards.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SetPushStateCommand;
import com.log.Logger;

/**
 * Wraps com.syvevel.request.PushStatusRequest for SetPushStateCommand. The six values pass through
 * unchanged and in the order received.
 */
public class SetPushStateRequest implements SetPushStateCommand {
    private String requestValue1;
    private String requestValue2;
    private String requestValue3;
    private String requestValue4;
    private String requestValue5;
    private String requestValue6;


    /**
     * Both may be null, in which case a reply is only logged; they are read at reply time, not
     * when execute() runs.
     */
    private SetPushStateSuccessCallback successCallback;
    private SetPushStateErrorCallback errorCallback;

    private String logTag = "SetPushStateimpl";

    public SetPushStateRequest(String requestValue1, String requestValue2, String requestValue3, String requestValue4, String requestValue5, String requestValue6) {
        this.requestValue1 = requestValue1;
        this.requestValue2 = requestValue2;
        this.requestValue3 = requestValue3;
        this.requestValue4 = requestValue4;
        this.requestValue5 = requestValue5;
        this.requestValue6 = requestValue6;

    }


    public interface SetPushStateSuccessCallback {
        void onSuccess(String result);
    }

    public void setSuccessCallback(SetPushStateSuccessCallback callback) {
        this.successCallback = callback;
    }


    public interface SetPushStateErrorCallback {
        void onError(String result);
    }

    public void setErrorCallback(SetPushStateErrorCallback callback) {
        this.errorCallback = callback;
    }

    @Override
    public void execute() {

        // Fully qualified because the inner type lives in another package under a different name;
        // a new one is built on every execute(), so each call gets its own inner request and
        // listeners.
        final com.syvevel.request.PushStatusRequest request =
                new com.syvevel.request.PushStatusRequest(requestValue1, requestValue2, requestValue3, requestValue4, requestValue5, requestValue6);

        request.setSuccessListener(new com.syvevel.request.PushStatusRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {

                    Logger.log(logTag, "SetPushStateimpl onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                    // Cancelling follows the callback; an Exception from the callback is caught,
                    // logged, and followed by cancelRequest(), so the inner request is cancelled
                    // either way.
                    request.cancelRequest();
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                    if (request != null)
                        request.cancelRequest();
                }
            }
        });
        // The inner FailureListener's onFailure maps to this class's onError; the result string
        // passes through unchanged.
        request.setFailureListener(new com.syvevel.request.PushStatusRequest.FailureListener() {
            @Override
            public void onFailure(String result) {
                try {

                    Logger.log(logTag, "SetPushStateimpl onError------------》model回调获取数据" + result);
                    if (errorCallback != null) {
                        errorCallback.onError(result);
                    }
                    request.cancelRequest();
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                    if (request != null)
                        request.cancelRequest();
                }
            }
        });

        // Started only after both listeners are attached, so either reply finds its listener.
        request.startRequest();


    }
}
