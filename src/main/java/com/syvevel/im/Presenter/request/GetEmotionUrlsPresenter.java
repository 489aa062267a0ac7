/*
 * Sends one EmojiUrlRequest per execute using the stored account id, token, app key and secret.
 * The success and error listeners on the request log the string, forward it to whichever presenter
 * listener is set, and then cancel the request. The request is not kept after execute returns.
 */
package com.syvevel.im.Presenter.request;

import com.syvevel.request.EmojiUrlRequest;
import com.syvevel.im.Presenter.callback.GetEmotionUrlsCommand;
import com.log.Logger;

/**
 * Each execute call sends one EmojiUrlRequest and relays its result string to the optional
 * listeners.
 */
public class GetEmotionUrlsPresenter implements GetEmotionUrlsCommand {
    private  final static  String TAG = "GetEmotionUrlsimpl";
    private String accountId;
    private String token;
    private String appKey;
    private String secret;
    private GetEmotionUrlsSuccessListener successListener;
    private GetEmotionUrlsErrorListener errorListener;

    public void setSuccessListener(GetEmotionUrlsSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(GetEmotionUrlsErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * No device id or channel is taken, and the four values go unchanged to each request.
     */
    public GetEmotionUrlsPresenter(String accountId,String token,String appKey,String secret) {
        this.accountId = accountId;
        this.token = token;
        this.appKey = appKey;
        this.secret = secret;
    }

    @Override
    public void execute() {
        // This is a fresh request per execute. The final local lets both listeners cancel exactly
        // this one.
        final EmojiUrlRequest request =new EmojiUrlRequest(accountId,token,appKey,secret);
        request.setSuccessListener(new EmojiUrlRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据"+result);
                    // The listener is read when the result arrives, so a listener set after execute
                    // still gets it. A null listener is skipped.
                    if (successListener != null){
                        successListener.onSuccess(result);
                    }
                    // This is skipped when the listener throws, in which case the catch cancels
                    // instead.
                    request.cancel();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        request.setErrorListener(new EmojiUrlRequest.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据"+result);
                    // The error listener is also looked up when the result arrives. A null error
                    // listener just leaves the log line.
                    if (errorListener != null) {
                        errorListener.onError(result);
                    }
                    request.cancel();
                }catch (Exception e){
                    // The exception is logged and not rethrown, so the request's error path ends
                    // here.
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        // The request is sent after both listeners are attached.
        request.send();
    }

    public interface  GetEmotionUrlsSuccessListener{
        public void onSuccess(String result);
    }

    public interface  GetEmotionUrlsErrorListener{
        public void onError(String result);
    }
}
