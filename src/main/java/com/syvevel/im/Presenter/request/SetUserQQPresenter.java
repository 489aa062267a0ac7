/*
 * Sends one DelRefCodeRequest per execute, built from account id, token, app key, qq and device
 * id. The request's success and error listeners, both named onResult, log the string and pass it
 * to this presenter's success or error listener if set. They then cancel the request. The
 * presenter's listeners are looked up when the result arrives, so they may be set after execute.
 */
package com.syvevel.im.Presenter.request;

import com.syvevel.request.DelRefCodeRequest;
import com.syvevel.im.Presenter.callback.DelRefCodeCommand;
import com.log.Logger;

/**
 * Each execute call sends one DelRefCodeRequest and forwards its result string to the listeners set
 * on this presenter.
 */
public class SetUserQQPresenter implements DelRefCodeCommand {
    private String TAG="SetUserQQimpl";
    private String accountId;
    private String token;
    private String appKey;
    private String qq;
    private String deviceId;
    private SetUserQQSuccessListener successListener;
    private SetUserQQErrorListener errorListener;

    /**
     * The qq value is passed to the request in the position after the app key, and no secret is
     * stored.
     */
    public SetUserQQPresenter(String accountId,String token,String appKey,String qq,String deviceId){
        this.accountId = accountId;
        this.token = token;
        this.appKey = appKey;
        this.qq = qq;
        this.deviceId = deviceId;
    }

    public void setSuccessListener(SetUserQQSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(SetUserQQErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {
        // A new request is made for every execute. Being final, it is the one both listeners below
        // cancel.
        final DelRefCodeRequest request = new DelRefCodeRequest(accountId,token,appKey,qq,deviceId);
        request.setSuccessListener(new DelRefCodeRequest.DelRefCodeSuccessListener() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);
                    // A null listener is skipped, and the result is only logged.
                    if (successListener != null){
                        successListener.onSuccess(result);
                    }
                    // If the listener throws, this is skipped and the catch cancels instead.
                    request.cancel();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        // This onResult is the error path, and it feeds the error listener.
        request.setErrorListener(new DelRefCodeRequest.DelRefCodeErrorListener() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据" + result);
                    if (errorListener != null) {
                        errorListener.onError(result);
                    }
                    request.cancel();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        // The request is sent once both listeners are registered. A second execute sends an
        // independent request.
        request.send();
    }

    public interface  SetUserQQSuccessListener{
        public void onSuccess(String result);
    }

    public interface  SetUserQQErrorListener{
        public void onError(String result);
    }
}
