package com.syvevel.im.Presenter.request;

import com.syvevel.request.AddLinkRequest;
import com.syvevel.im.Presenter.callback.AddLinkCommand;
import com.log.Logger;

/**
 * Each execute call builds and sends one AddLinkRequest from the stored values, then passes its
 * result string to whichever listeners are set.
 */
public class AddLinkPresenter implements AddLinkCommand {
    private  final static  String TAG = "AddLinkimpl";
    private String accountId;
    private String token;
    private String appKey;
    private String secret;
    private String deviceId;
    private String channel;
    private String extra;
    private String source;
    private AddLinkSuccessListener successListener;
    private AddLinkErrorListener errorListener;

    public void setSuccessListener(AddLinkSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(AddLinkErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * The eight values are stored unchecked, nulls included, and go to AddLinkRequest in this same
     * order.
     */
    public AddLinkPresenter(String accountId,String token,String appKey,String secret,String deviceId,String channel,String extra,
                          String source) {
        this.accountId = accountId;
        this.token = token;
        this.appKey = appKey;
        this.secret = secret;
        this.deviceId = deviceId;
        this.channel = channel;
        this.extra=extra;
        this.source=source;

    }

    @Override
    public void execute() {
        // This is final so both callbacks below cancel this exact instance. A second execute sends
        // a second, independent request.
        final AddLinkRequest request=new AddLinkRequest(accountId,token,appKey,secret,deviceId,channel,extra,source);
        request.setSuccessCallback(new AddLinkRequest.AddLinkSuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据"+result);
                    // The listener is read when the result arrives, not when the request is sent,
                    // so one set after execute still gets it. If none is set, the result is only
                    // logged.
                    if (successListener != null){
                        successListener.onSuccess(result);
                    }
                    // This runs after the listener returns, so the listener always sees the result
                    // before the cancel.
                    request.cancelRequest();
                }catch (Exception e){
                    // If the listener or the cancel throws, the exception is logged and swallowed
                    // here, and cancel is tried once more.
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancelRequest();
                    }
                }
            }
        });
        request.setErrorCallback(new AddLinkRequest.AddLinkErrorCallback() {
            @Override
            public void onError(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据"+result);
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
        // Both callbacks are attached before sending, so a fast reply still finds a handler.
        request.sendRequest();
    }

    public interface  AddLinkSuccessListener{
        public void onSuccess(String result);
    }

    public interface  AddLinkErrorListener{
        public void onError(String result);
    }
}
