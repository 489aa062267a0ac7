/*
 * Sends one EmojiListRequest per execute, built from account id, token, app key, secret and device
 * id. A success and an error listener are attached. Each logs the result, hands it to this
 * presenter's matching listener if set, and then cancels the request. The request stays local to
 * execute, so separate calls never share one.
 */
package com.syvevel.im.Presenter.request;

import com.syvevel.request.EmojiListRequest;
import com.syvevel.im.Presenter.callback.GetEmotionsCommand;
import com.log.Logger;

/**
 * Each execute call sends one EmojiListRequest and passes its result string to the listeners set on
 * this presenter.
 */
public class GetEmotionPresenter implements GetEmotionsCommand {
    private  final static  String TAG = "GetEmotionimpl";
    private String accountId;
    private String token;
    private String appKey;
    private String secret;
    private String deviceId;
    private GetEmotionSuccessListener successListener;
    private GetEmotionErrorListener errorListener;

    public void setSuccessListener(GetEmotionSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(GetEmotionErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * The five values are stored as given and read again at every execute, so each request gets
     * the same values.
     */
    public GetEmotionPresenter(String accountId,String token,String appKey,String secret,String deviceId) {
        this.accountId = accountId;
        this.token = token;
        this.appKey = appKey;
        this.secret = secret;
        this.deviceId = deviceId;
    }

    @Override
    public void execute() {
        // A new request is built for each execute. Because it is final, both listeners below cancel
        // this instance.
        final EmojiListRequest request =new EmojiListRequest(accountId,token,appKey,secret,deviceId);
        request.setSuccessListener(new EmojiListRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据"+result);
                    // The field is read at callback time, so a listener set after execute still
                    // gets the result. With none set, the result is only logged.
                    if (successListener != null){
                        successListener.onSuccess(result);
                    }
                    // This cancel runs only if the listener returned normally; otherwise the catch
                    // cancels.
                    request.cancel();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        request.setErrorListener(new EmojiListRequest.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据"+result);
                    if (errorListener != null) {
                        errorListener.onError(result);
                    }
                    request.cancel();
                }catch (Exception e){
                    // Any exception from the listener or the cancel is logged and swallowed here.
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        // The listeners are in place before the request is sent.
        request.send();
    }

    public interface  GetEmotionSuccessListener{
        public void onSuccess(String result);
    }

    public interface  GetEmotionErrorListener{
        public void onError(String result);
    }
}
