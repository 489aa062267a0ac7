package com.syvevel.im.Presenter.request;

import com.syvevel.request.LoadImageTask;
import com.syvevel.im.Presenter.callback.CreditCommand;
import com.log.Logger;

/**
 * Each execute call runs one LoadImageTask from the stored values and relays its result string to
 * the listeners set here.
 */
public class CreditPresenter implements CreditCommand {
    private String accountId;
    private String token;
    private String appKey;
    private String secret;
    private String deviceId;
    private String channel;
    private CreditSuccessListener successListener;
    private CreditErrorListener errorListener;
    private String TAG="Creditpl";

    /**
     * The six values are kept as given and passed to LoadImageTask in this order.
     */
    public CreditPresenter(String accountId, String token, String appKey, String secret, String deviceId, String channel) {
        this.accountId = accountId;
        this.token = token;
        this.appKey = appKey;
        this.secret = secret;
        this.deviceId = deviceId;
        this.channel = channel;
    }

    public void setSuccessListener(CreditSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(CreditErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {
        // This is a local final, so every execute has its own task and both callbacks cancel that
        // task.
        final LoadImageTask request=new LoadImageTask(accountId,token,appKey,secret,deviceId,channel);
        request.setSuccessCallback(new LoadImageTask.SuccessCallback() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);
                    // The listener is read on arrival. A listener set after execute still receives
                    // the result, and a null one is skipped.
                    if (successListener != null){
                        successListener.onSuccess(result);
                    }
                    // The task is cancelled only after the listener has seen the result.
                    request.cancel();
                }catch (Exception e){
                    // A throwing listener or cancel is logged, not rethrown, and cancel is called
                    // again.
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        request.setErrorCallback(new LoadImageTask.ErrorCallback() {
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
        // Both callbacks are set before this call.
        request.send();
    }

    public interface  CreditSuccessListener{
        public void onSuccess(String result);
    }

    public interface  CreditErrorListener{
        public void onError(String result);
    }
}
