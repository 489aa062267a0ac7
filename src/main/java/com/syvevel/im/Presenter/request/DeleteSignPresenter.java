/*
 * Runs one DeleteSignManager per execute, built from the four stored values. Two callbacks are
 * attached: the SuccessCallback forwards its string to the success listener, and the
 * ResultCallback forwards its string to the error listener. Each one logs first, calls the
 * listener if set, and then cancels the manager through cancelDeleteSign. The manager lives only
 * inside execute, so only its own callbacks can cancel it.
 */
package com.syvevel.im.Presenter.request;

import com.syvevel.request.DeleteSignManager;
import com.syvevel.im.Presenter.callback.DeleteSignCommand;
import com.log.Logger;

/**
 * Each execute call runs one DeleteSignManager and passes its outcome to the two optional
 * listeners.
 */
public class DeleteSignPresenter implements DeleteSignCommand {
    private String TAG="DeleteSignpl";
    private String accountId;
    private String token;
    private String appKey;
    private String secret;
    private  DeleteSignSuccessListener successListener;
    private  DeleteSignErrorListener errorListener;

    public DeleteSignPresenter(String accountId,String token,String appKey,String secret){
        this.accountId = accountId;
        this.token = token;
        this.appKey = appKey;
        this.secret = secret;
    }

    public void setSuccessListener(DeleteSignSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(DeleteSignErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {
        // Each execute creates a new manager, and the final local ties both callbacks to it.
        final DeleteSignManager request=new DeleteSignManager(accountId,token,appKey,secret);
        request.setSuccessListener(new DeleteSignManager.SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + result);
                    // The field is read at callback time, so a listener set after execute still
                    // gets the result. With none set, only the log line remains.
                    if (successListener != null){
                        successListener.onSuccess(result);
                    }
                    // This is skipped if the listener throws, and the catch then does the cancel.
                    request.cancelDeleteSign();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancelDeleteSign();
                    }
                }
            }
        });
        // Results from this callback go to the error listener, not the success one.
        request.setResultListener(new DeleteSignManager.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(TAG, "onError------------》model回调获取数据" + result);
                    if (errorListener != null) {
                        errorListener.onError(result);
                    }
                    request.cancelDeleteSign();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                    if (request != null){
                        request.cancelDeleteSign();
                    }
                }
            }
        });
        // The sign is sent only after both callbacks are registered.
        request.sendDeleteSign();
    }

    public interface  DeleteSignSuccessListener{
        public void onSuccess(String result);
    }

    public interface  DeleteSignErrorListener{
        public void onError(String result);
    }
}
