/*
 * Each execute() call builds a SetUserDataRequest from the thirteen stored strings, attaches a
 * success listener and an error listener, and then sends it. Both listeners log the reply under
 * TAG and hand it to whichever presenter callback is set at that moment. They then cancel the
 * request, catching and logging any exception a callback throws, so the cancel still happens. The
 * callback fields are the only state the listeners share with the setters. No request is kept on
 * the presenter, so each call runs on its own.
 */
package com.syvevel.im.Presenter.request;

import com.log.Logger;
import com.syvevel.im.Presenter.callback.SetUserDataCommand;
import com.syvevel.request.SetUserDataRequest;

/**
 * On SetUserDataCommand.execute(), sends a SetUserDataRequest with thirteen parameters and
 * forwards its reply text to the optional callbacks.
 */
public class SetUserDataPresenter implements SetUserDataCommand {
    /**
     * Prefix for the log lines written by both listeners.
     */
    private String TAG = "SetUserDatapl";
    /**
     * Thirteen argument fields, filled once by the constructor and read on every execute call.
     */
    private String requestParam1,requestParam2,requestParam3,requestParam4,
            requestParam5,requestParam6,requestParam7,requestParam8,requestParam9,
            requestParam10,requestParam11,requestParam12,requestParam13;
    /**
     * Null until setSuccessCallback is called. The success listener checks it for null before use.
     */
    private SetUserDataSuccessCallback successCallback;
    private SetUserDataErrorCallback errorCallback;

    /**
     * The sixth parameter is named requestParam13 and stored in that field. execute passes
     * requestParam13 back in the sixth slot, so the request gets the arguments in exactly the
     * order the caller gave them. For example, a caller passing "a" through "m" leaves
     * requestParam13 = "f" and requestParam6 = "g", and the request still sees "a" through "m" in
     * order.
     */
    public SetUserDataPresenter(String requestParam1, String requestParam2, String requestParam3, String requestParam4, String requestParam5, String requestParam13,
                                String requestParam6, String requestParam7, String requestParam8, String requestParam9, String requestParam10, String requestParam11, String requestParam12) {
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        this.requestParam4 = requestParam4;
        this.requestParam5 = requestParam5;
        this.requestParam6 = requestParam6;
        this.requestParam7 = requestParam7;
        this.requestParam8 = requestParam8;
        this.requestParam9 = requestParam9;
        this.requestParam10 = requestParam10;
        this.requestParam11 = requestParam11;
        this.requestParam12 = requestParam12;
        this.requestParam13 = requestParam13;
    }

    /**
     * Read when the reply arrives, so it may be set after execute. If null, the reply is only
     * logged.
     */
    public void setSuccessCallback(SetUserDataSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * Read by the error listener when an error arrives, so it may be set after execute. If it is
     * null, the error text is only logged.
     */
    public void setErrorCallback(SetUserDataErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void execute() {
        // Final local, so both anonymous listeners can capture it and cancel this same request.
        final SetUserDataRequest request = new SetUserDataRequest(requestParam1, requestParam2, requestParam3,requestParam4,requestParam5,requestParam13,requestParam6,requestParam7,requestParam8,requestParam9,requestParam10,requestParam11,requestParam12);
        // Listeners are attached before send, so no reply can come in before they are in place.
        request.setSuccessListener(new SetUserDataRequest.SuccessCallback() {
            @Override
            public void onSuccess(String successData) {
                try {
                    Logger.log(TAG,"SetUserDatapl onSuccess"+"------------》model回调获取数据"+successData);
                    if (successCallback != null){
                        successCallback.onSuccess(successData);
                    }
                    // Runs only if the callback returned normally. A throwing callback reaches the
                    // catch block, which cancels instead.
                    request.cancel();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        // Mirrors the success listener but routes the error text to errorCallback.
        request.setErrorListener(new SetUserDataRequest.ErrorCallback() {
            @Override
            public void onError(String errorMsg) {
                try {
                    Logger.log(TAG,"SetUserDatapl onError"+"------------》model回调获取数据"+errorMsg);
                    if (errorCallback != null){
                        errorCallback.onError(errorMsg);
                    }
                    // The request is cancelled after every handled error, just as after a success.
                    request.cancel();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        // Starts the request. The outcome reaches the caller only through the two callbacks.
        request.send();
    }
    /**
     * Gets the reply text unchanged from the request's success listener.
     */
    public interface SetUserDataSuccessCallback {
        /**
         * 获取数据成功时回调
         *
         * @param successData 数据
         */
        void onSuccess(String successData);
    }

    /**
     * Gets the error text unchanged from the request's error listener.
     */
    public interface SetUserDataErrorCallback {
        /**
         * error返回信息
         */
        void onError(String errorMsg);
    }
}
