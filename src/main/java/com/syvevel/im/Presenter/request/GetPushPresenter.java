/*
 * Starts one PushFetchRequest per execute, built from six stored values. Its success and failure
 * listeners log the result, pass it to this presenter's matching listener when one is set, and
 * then cancel the request with cancelRequest. The presenter's listener fields are read only when a
 * result arrives, so they may be set before or after execute. The request is local to execute and
 * cannot be reached afterwards.
 */
package com.syvevel.im.Presenter.request;

import com.syvevel.request.PushFetchRequest;
import com.syvevel.im.Presenter.callback.GetPushCommand;
import com.log.Logger;

/**
 * Each execute call starts one PushFetchRequest and forwards its result string to the listeners set
 * here.
 */
public class GetPushPresenter implements GetPushCommand {
    private String TAG="GetPushpl";
    private String accountId;
    private String token;
    private String appKey;
    private String secret;
    private String deviceId;
    private String channel;
    private GetPushSuccessListener successListener;
    private GetPushErrorListener errorListener;
    /**
     * The values are stored without checks and reused for every execute.
     */
    public GetPushPresenter(String accountId,String token,String appKey,String secret,String deviceId,String channel){
        this.accountId = accountId;
        this.token = token;
        this.appKey = appKey;
        this.secret = secret;
        this.deviceId = deviceId;
        this.channel = channel;
    }

    public void setSuccessListener(GetPushSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(GetPushErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {
        // This is one request per execute, final so both callbacks cancel the same instance.
        final PushFetchRequest request = new PushFetchRequest(accountId,token,appKey,secret,deviceId,channel);
        request.setSuccessListener(new PushFetchRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);
                    // A null listener is skipped, and the result then only reaches the log.
                    if (successListener != null){
                        successListener.onSuccess(result);
                    }
                    // This is not reached if the listener throws; in that case the catch handles
                    // the cancel.
                    request.cancelRequest();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancelRequest();
                    }
                }
            }
        });
        // Failure results go to the error listener through onError.
        request.setFailureListener(new PushFetchRequest.FailureListener() {
            @Override
            public void onFailure(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据" + result);
                    if (errorListener != null) {
                        errorListener.onError(result);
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
        // The request is started last, after both listeners are registered.
        request.startRequest();
    }

    public interface  GetPushSuccessListener{
        public void onSuccess(String result);
    }
    public interface  GetPushErrorListener{
        public void onError(String result);
    }
}
