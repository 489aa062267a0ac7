/*
 * Sends one call of the inner SetPayPwdRequest per execute() and relays the reply. execute()
 * builds the inner request, attaches a success and an error listener, and calls sendRequest().
 * Each listener logs the reply, forwards the string to the callback held here if one is set, then
 * calls cancelRequest(). A null callback means that kind of reply is only logged.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SetPayPwdCommand;
import com.log.Logger;

/**
 * Wraps com.syvevel.request.SetPayPwdRequest for SetPayPwdCommand. The five values are not read
 * here; they are handed on in the order given.
 */
public class SetPayPwdRequest implements SetPayPwdCommand {
    private String requestValue1;
    private String requestValue2;
    private String requestValue3;

    private String requestValue4;

    private String requestValue5;


    /**
     * Either may be null; the listeners read them when the reply arrives rather than when
     * execute() runs, so they can still be set between execute() and the reply.
     */
    private SetPayPwdSuccessCallback successCallback;
    private SetPayPwdErrorCallback errorCallback;

    private String logTag = "SetPayPwdpl";

    public SetPayPwdRequest(String requestValue1,String requestValue2,String requestValue3,String requestValue4,String requestValue5)
    {
        this.requestValue1 = requestValue1;
        this.requestValue2 = requestValue2;
        this.requestValue3 = requestValue3;
        this.requestValue4 = requestValue4;
        this.requestValue5 = requestValue5;

    }



    public interface SetPayPwdSuccessCallback {
        void onSuccess(String result);
    }

    public void setSuccessCallback(SetPayPwdSuccessCallback callback) {
        this.successCallback = callback;
    }


    public interface SetPayPwdErrorCallback {
        void onError(String result);
    }

    public void setErrorCallback(SetPayPwdErrorCallback callback) {
        this.errorCallback = callback;
    }

    @Override
    public void execute() {

                // Fully qualified because this class has the same simple name. A fresh inner
                // request is built on each execute(), so repeated calls do not share listeners.
                final com.syvevel.request.SetPayPwdRequest request =
                        new com.syvevel.request.SetPayPwdRequest(requestValue1,requestValue2,requestValue3,requestValue4,requestValue5);

                request.setSuccessListener(new com.syvevel.request.SetPayPwdRequest.SuccessListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {

                            Logger.log(logTag, "SetPayPwdpl onSuccess------------》model回调获取数据" + result);
                            if (successCallback != null) {
                                successCallback.onSuccess(result);
                            }
                            // cancelRequest() follows the callback; if the callback throws an
                            // Exception, the catch logs it and calls cancelRequest() instead, so
                            // the inner request is cancelled on both paths.
                            request.cancelRequest();
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                            if(request!=null)
                                request.cancelRequest();
                        }
                    }
                });
                // Error replies go only to the error callback, with the same string the inner
                // request gave.
                request.setErrorListener(new com.syvevel.request.SetPayPwdRequest.ErrorListener() {
                    @Override
                    public void onError(String result) {
                        try {

                            Logger.log(logTag, "SetPayPwdpl onError------------》model回调获取数据" + result);
                            if (errorCallback != null) {
                                errorCallback.onError(result);
                            }
                            request.cancelRequest();
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                            if(request!=null)
                                request.cancelRequest();
                        }
                    }
                });

                // Sent last, after both listeners are in place.
                request.sendRequest();


            }
        }
