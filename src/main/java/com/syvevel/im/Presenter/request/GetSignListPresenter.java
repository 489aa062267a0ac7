/*
 * Loads once per execute through a SignListLoader made from the four stored values. Its success
 * and failure callbacks log the string, forward it to this presenter's matching listener when set,
 * and then cancel the loader. The listener fields are read at callback time, so they may be set
 * before or after execute. The loader itself is local and cannot be cancelled from outside.
 */
package com.syvevel.im.Presenter.request;

import com.syvevel.request.SignListLoader;
import com.syvevel.im.Presenter.callback.GetSignListCommand;
import com.log.Logger;

/**
 * Each execute call loads once through a SignListLoader and passes the result string to the
 * listeners set here.
 */
public class GetSignListPresenter implements GetSignListCommand {
    private String TAG="GetSignListpl";
    private String accountId;
    private String token;
    private String appKey;
    private String secret;
    private GetSignListSuccessListener successListener;
    private GetSignListErrorListener errorListener;

    /**
     * The four values are kept as given and passed to a new loader on every execute.
     */
    public GetSignListPresenter(String accountId,String token,String appKey,String secret){
        this.accountId = accountId;
        this.token = token;
        this.appKey = appKey;
        this.secret = secret;

    }

    public void setSuccessListener(GetSignListSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(GetSignListErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {
        // Each execute gets its own loader, and the final local ties both callbacks to it.
        final SignListLoader request=new SignListLoader(accountId,token,appKey,secret);
        request.setSuccessListener(new SignListLoader.SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);
                    if (successListener != null){
                        successListener.onSuccess(result);
                    }
                    // This is skipped if the listener throws; the catch then cancels the loader.
                    request.cancel();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        // Failure strings are handed to the error listener through onError.
        request.setFailureListener(new SignListLoader.FailureCallback() {
            @Override
            public void onFailure(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据" + result);
                    if (errorListener != null) {
                        errorListener.onError(result);
                    }
                    request.cancel();
                }catch (Exception e){
                    // The exception is logged and not rethrown, so a listener that throws does not
                    // escape the callback.
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancel();
                    }
                }
            }
        });
        // The load is called after both callbacks are attached.
        request.load();
    }

    public interface  GetSignListSuccessListener{
        public void onSuccess(String result);
    }

    public interface  GetSignListErrorListener{
        public void onError(String result);
    }

}
