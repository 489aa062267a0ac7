package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.im.Presenter.callback.MyWalletCommand;
import com.syvevel.coin.MyWalletTask;
import com.log.Logger;

/**
 * Bridges a MyWalletCommand to a wallet request: start() starts a request for userId, and
 * stop() cancels any request still held in the field.
 */
public class MyWalletRequest implements MyWalletCommand {

    private String TAG = "MyWalletImpl";
    private String userId;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private MyWalletTask walletRequest;
    public interface SuccessListener{
        void onSuccess(String result);
    }
    public interface ErrorListener{
        void onError(String result);
    }
    public MyWalletRequest(String userId) {
        this.userId = userId;
    }
    public void setSuccessListener(SuccessListener listener){
        successListener = listener;
    }
    public void setErrorListener(ErrorListener listener){
        errorListener = listener;
    }

    @Override
    public void start() {
        // A new task replaces any earlier one in the field; an older task still running can then
        // no longer be cancelled through stop().
        final MyWalletTask task = new MyWalletTask(userId);
        walletRequest = task;
        walletRequest.setSuccessListener(new MyWalletTask.MyWalletSuccessListener() {
            @Override
            public void onSuccess(String reuslt) {
                try {
                    if (successListener != null) {
                        successListener.onSuccess(reuslt);
                    }
                } catch (Exception e) {
                    // Listener exceptions are logged and swallowed so the finally block still
                    // clears the request.
                    Logger.log(TAG, e.toString());
                } finally {
                    // Dropping the reference once a result arrives makes a later stop() do
                    // nothing instead of cancelling a finished task.
                    if (walletRequest == task) {
                        walletRequest = null;
                    }
                }
            }
        });
        walletRequest.setErrorListener(new MyWalletTask.MyWalletErrorListener() {
            @Override
            public void onError(String reuslt) {
                try {
                    if (errorListener != null) {
                        errorListener.onError(reuslt);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (walletRequest == task) {
                        walletRequest = null;
                    }
                }
            }
        });
        walletRequest.start();
    }

    @Override
    public void stop() {
        // Null if no request was started or the last one has already reported back.
        if (walletRequest != null){
            walletRequest.cancel();
            walletRequest = null;
        }
    }
}
