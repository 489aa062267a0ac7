/*
 * Wraps one BindCardRequest per execute call: the constructor stores six string values, and
 * execute builds a request from them, attaches a success and an error listener, and sends it. Each
 * callback logs the result, hands the string to the matching listener on this presenter if one is
 * set, and then cancels that request. No request is kept in a field, so nothing outside execute
 * can cancel one that is in flight.
 */
package com.syvevel.im.Presenter.request;

import com.syvevel.request.BindCardRequest;
import com.syvevel.im.Presenter.callback.BindCardCommand;
import com.log.Logger;

/**
 * Each execute call sends one BindCardRequest and hands its result string to the listeners set on
 * this presenter.
 */
public class BindCardPresenter implements BindCardCommand {
    private String TAG="BindCardImpl";
    private String accountId;
    private String token;
    private String appKey;
    private String secret;
    private String deviceId;
    private String channel;
    private BindCardSuccessListener successListener;
    private BindCardErrorListener errorListener;

    /**
     * The values are stored as given, without checks, and are passed unchanged to a new request on
     * every execute.
     */
    public BindCardPresenter(String accountId,String token,String appKey,String secret,String deviceId,String channel){
        this.accountId = accountId;
        this.token = token;
        this.appKey = appKey;
        this.secret = secret;
        this.deviceId = deviceId;
        this.channel = channel;
    }

    public void setSuccessListener(BindCardSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(BindCardErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {
        // Each execute gets a fresh request, and the final local lets both listeners below cancel
        // that same one.
        final BindCardRequest request = new BindCardRequest(accountId,token,appKey,secret,deviceId,channel);
        request.setSuccessListener(new BindCardRequest.BindCardSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);
                    // The listener field is read when the result arrives, so a listener set after
                    // execute still receives it. With none set, the result is only logged.
                    if (successListener != null){
                        successListener.onSuccess(result);
                    }
                    // This cancel runs after the listener returns. If the listener throws, it is
                    // skipped and the catch below cancels instead.
                    request.cancelRequest();
                }catch (Exception e){
                    // Exceptions from the listener or from the cancel are logged here and not
                    // passed on.
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancelRequest();
                    }
                }
            }
        });
        request.setErrorListener(new BindCardRequest.BindCardErrorListener() {
            @Override
            public void onError(String result) {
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
        // Both listeners are attached before this call, so they are in place when the request goes
        // out.
        request.sendRequest();
    }

    public interface  BindCardSuccessListener{
        public void onSuccess(String result);
    }

    public interface BindCardErrorListener{
        public void onError(String result);
    }
}
