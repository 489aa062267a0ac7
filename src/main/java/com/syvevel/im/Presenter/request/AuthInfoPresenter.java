/*
 * Turns a parameterless execute() call into one SetAuthInfo request, built from the nine strings
 * fixed at construction and passed in the same order. The setters only store callbacks. Each reply
 * listener reads them when the reply arrives, logs the text under TAG, passes it on, and then
 * cancels the request. An exception thrown by a presenter callback is caught and logged, and the
 * request is cancelled on that path too, so the exception never leaves the listener.
 */
package com.syvevel.im.Presenter.request;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.SetAuthInfoCommand;
import com.syvevel.request.SetAuthInfo;

/**
 * On SetAuthInfoCommand.execute(), sends a SetAuthInfo request with nine parameters and forwards
 * its reply text to the optional callbacks.
 */
public class AuthInfoPresenter implements SetAuthInfoCommand {
    /**
     * Prefix for every log line both reply listeners write.
     */
    private String TAG = "SetAuthInfopl";
    /**
     * Set once by the constructor and never reassigned, so repeated execute calls send identical
     * arguments.
     */
    private String requestParam1,requestParam2,requestParam3,requestParam4,
            requestParam5, requestParam6, requestParam7, requestParam8, requestParam9;
    private AuthInfoSuccessCallback successCallback;
    private AuthInfoErrorCallback errorCallback;

    public AuthInfoPresenter(String requestParam1, String requestParam2, String requestParam3, String requestParam4, String requestParam5, String requestParam6, String requestParam7, String requestParam8, String requestParam9) {
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        this.requestParam4 = requestParam4;
        this.requestParam5 = requestParam5;
        this.requestParam6 = requestParam6;
        this.requestParam7 = requestParam7;
        this.requestParam8 = requestParam8;
        this.requestParam9 = requestParam9;
    }

    /**
     * Read when the reply arrives, so it may be set after execute. If null, the reply is only
     * logged.
     */
    public void setSuccessCallback(AuthInfoSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * Follows the same timing as the success setter: the failure listener reads this field only
     * when a failure arrives, and a null value leaves the failure text only logged.
     */
    public void setErrorCallback(AuthInfoErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void execute() {
        // A fresh request is made per execute call. It is final so both listeners refer to the same
        // one.
        final SetAuthInfo request = new SetAuthInfo(requestParam1, requestParam2, requestParam3,requestParam4,requestParam5,requestParam6,requestParam7,requestParam8,requestParam9);
        // Both listeners are attached before sendRequest, so a reply that comes back quickly still
        // finds them.
        request.setSuccessCallback(new SetAuthInfo.SuccessCallback() {
            @Override
            public void onSuccess(String successData) {
                try {
                    Logger.log(TAG,"onSuccess"+"------------》model回调获取数据"+successData);
                    if (successCallback != null){
                        successCallback.onSuccess(successData);
                    }
                    // Cancelling after the callback returns releases the request once its reply
                    // has been handled. If the callback throws, the catch block cancels instead.
                    request.cancelRequest();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancelRequest();
                    }
                }
            }
        });
        request.setFailureCallback(new SetAuthInfo.FailureCallback() {
            @Override
            public void onFailure(String errorMsg) {
                try {
                    Logger.log(TAG,"onError"+"------------》model回调获取数据"+errorMsg);
                    if (errorCallback != null){
                        errorCallback.onError(errorMsg);
                    }
                    request.cancelRequest();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancelRequest();
                    }
                }
            }
        });
        // Nothing is returned or stored here, so results reach the caller only through the
        // callbacks, and the request cannot be cancelled from outside.
        request.sendRequest();
    }
    /**
     * Receives the reply text exactly as the SetAuthInfo success listener got it.
     */
    public interface AuthInfoSuccessCallback {
        /**
         * 获取数据成功时回调
         *
         * @param successData 数据
         */
        void onSuccess(String successData);
    }

    public interface AuthInfoErrorCallback {
        /**
         * error返回信息
         */
        void onError(String errorMsg);
    }
}
