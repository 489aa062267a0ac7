/*
 * Runs a CheckVerifyCodeRequest between start and stop, keeping the one in flight in the request
 * field. start builds a request from the six stored values, records it in the field, registers a
 * success and an error listener, and sends it. Each callback logs the result and forwards it to
 * this presenter's matching listener, if any. stop cancels whatever the field holds and clears it.
 * The callbacks do not cancel their request; they only clear the field, and only while it still
 * points to their own request.
 */
package com.syvevel.im.Presenter.request;

import com.syvevel.request.CheckVerifyCodeRequest;
import com.syvevel.im.Presenter.callback.CheckVerifyCodeCommand;
import com.log.Logger;

public class CheckVerifyCodePresenter implements CheckVerifyCodeCommand {
    private  final static  String TAG = "CheckVerifyCodeimpl";
    private String accountId;
    private String code;
    private String appKey;
    private String secret;
    private String deviceId;
    private String channel;
    private CheckVerifyCodeSuccessListener successListener;
    private CheckVerifyCodeErrorListener errorListener;
    /**
     * Holds the request from the latest start until its callback or stop clears it, and is null
     * when idle.
     */
    private CheckVerifyCodeRequest request;

    public void setSuccessListener(CheckVerifyCodeSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(CheckVerifyCodeErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public CheckVerifyCodePresenter(String accountId,String code,String appKey,String secret,String deviceId,String channel) {
        this.accountId = accountId;
        this.code = code;
        this.appKey = appKey;
        this.secret = secret;
        this.deviceId = deviceId;
        this.channel = channel;

    }

    @Override
    public void start() {
        // Every onSuccess call overwrites the field. The callbacks below clear the field only while
        // it still holds their own request.
        final CheckVerifyCodeRequest current = new CheckVerifyCodeRequest(accountId,code,appKey,secret,deviceId,channel);
        // An earlier request still in flight is not cancelled here. It is only dropped from the
        // field, so a later stop reaches just this newest one.
        request = current;
        request.setSuccessListener(new CheckVerifyCodeRequest.CheckVerifyCodeSuccessListener() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据"+result);
                    if (successListener != null){
                        successListener.onSuccess(result);
                    }
                }catch (Exception e){
                    Logger.log(TAG,e.toString());

                }finally {
                    // This is an identity check. For example, start makes request A and a second
                    // start makes request B. A's late callback then sees request == B and leaves B
                    // in place for stop to cancel.
                    if (request == current){
                        request = null;
                    }
                }
            }
        });
        request.setErrorListener(new CheckVerifyCodeRequest.CheckVerifyCodeErrorListener() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据"+result);
                    if (errorListener != null) {
                        errorListener.onError(result);
                    }
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                }finally {
                    if (request == current){
                        request = null;
                    }
                }
            }
        });
        request.send();
    }

    @Override
    public void stop() {
        // Calling stop with nothing started, or calling it twice, does nothing because the field
        // is null.
        if (request != null){
            request.cancel();
            request = null;
        }
    }

    public interface  CheckVerifyCodeSuccessListener{
        public void onSuccess(String result);
    }

    public interface  CheckVerifyCodeErrorListener{
        public void onError(String result);
    }
}
