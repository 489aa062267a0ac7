/*
 * Runs the inner SetRefCodeStateRequest once per execute() and relays its reply. execute() builds
 * it from the six stored values in constructor order, attaches a success and an error listener,
 * then calls sendRequest(). Each listener logs the reply, passes the string to the matching
 * callback held here when one is set, and calls cancelRequest() afterwards.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SetRefCodeStateCommand;
import com.log.Logger;

/**
 * Implements SetRefCodeStateCommand. The six values are stored as given and read only in execute();
 * nothing here checks them for null or empty.
 */
public class SetRefCodeStateRequest implements SetRefCodeStateCommand {
    private String requestValue1;
    private String requestValue2;
    private String requestValue3;
    private String requestValue4;
    private String requestValue5;
    private String requestValue6;


    /**
     * Either may be null, leaving that kind of reply only logged; the listeners read these fields
     * when the reply arrives, so setting them after execute() still works if done before the
     * reply.
     */
    private SetRefCodeStateSuccessCallback successCallback;
    private SetRefCodeStateErrorCallback errorCallback;

    private String logTag = "SetRefCodeStateimpl";

    public SetRefCodeStateRequest(String requestValue1, String requestValue2, String requestValue3, String requestValue4, String requestValue5, String requestValue6) {
        this.requestValue1 = requestValue1;
        this.requestValue2 = requestValue2;
        this.requestValue3 = requestValue3;
        this.requestValue4 = requestValue4;
        this.requestValue5 = requestValue5;
        this.requestValue6 = requestValue6;

    }


    public interface SetRefCodeStateSuccessCallback {
        void onSuccess(String result);
    }

    public void setSuccessCallback(SetRefCodeStateSuccessCallback callback) {
        this.successCallback = callback;
    }


    public interface SetRefCodeStateErrorCallback {
        void onError(String result);
    }

    public void setErrorCallback(SetRefCodeStateErrorCallback callback) {
        this.errorCallback = callback;
    }

    @Override
    public void execute() {

        // Fully qualified because this class has the same simple name; a new inner request on each
        // execute() means repeated calls send separate requests.
        final com.syvevel.request.SetRefCodeStateRequest request =
                new com.syvevel.request.SetRefCodeStateRequest(requestValue1, requestValue2, requestValue3, requestValue4, requestValue5, requestValue6);

        request.setSuccessListener(new com.syvevel.request.SetRefCodeStateRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {

                    Logger.log(logTag, "SetRefCodeStateimpl onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                    // cancelRequest() follows the callback; if the callback throws an Exception,
                    // the catch logs it and still calls cancelRequest(), so the request is
                    // cancelled on both paths.
                    request.cancelRequest();
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                    if (request != null)
                        request.cancelRequest();
                }
            }
        });
        // Error replies reach only the error callback, with the string unchanged.
        request.setErrorListener(new com.syvevel.request.SetRefCodeStateRequest.ErrorListener() {
            @Override
            public void onError(String result) {
                try {

                    Logger.log(logTag, "SetRefCodeStateimpl onError------------》model回调获取数据" + result);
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

        // Sent only after both listeners are attached.
        request.sendRequest();


    }
}
