/*
 * Runs an AcceptOrderTask built from six stored strings, including a password, and forwards its
 * success or error text to whichever listener is set when the task reports. start() keeps the task
 * in a field so stop() can cancel it until a callback clears that field. Exceptions from either
 * listener are caught and logged, and are not rethrown.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.im.Presenter.callback.TransactionCommand;
import com.syvevel.order.AcceptOrderTask;
import com.log.Logger;

/**
 * Starts an AcceptOrderTask when the TransactionCommand reports success and cancels it on failure;
 * results and errors are forwarded as plain strings.
 */
public class TransactionPresenter implements TransactionCommand {

    /**
     * This is empty, so every log entry from this class carries an empty tag.
     */
    private String TAG = "";
    private String userId;
    private String orderId;
    private String amount;
    private String channel;
    /**
     * Held as a plain field for the life of the presenter and handed unchanged to each task that
     * start() creates.
     */
    private String password;
    private String note;

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private AcceptOrderTask transactionRequest;
    public interface SuccessListener{
        void onSuccess(String result);
    }
    public interface ErrorListener{
        void onError(String result);
    }
    public TransactionPresenter(String userId,String orderId, String amount, String channel, String password, String note) {
        this.userId = userId;
        this.orderId = orderId;
        this.amount = amount;
        this.channel = channel;
        this.password = password;
        this.note = note;
    }
    public void setSuccessListener(SuccessListener listener){
        successListener = listener;
    }
    public void setErrorListener(ErrorListener listener){
        errorListener = listener;
    }


    @Override
    public void start() {
        // Each call creates a fresh task and replaces the field; only the latest task is reachable
        // by stop().
        transactionRequest = new AcceptOrderTask(userId,orderId, amount, channel, password, note);
        transactionRequest.setSuccessListener(new AcceptOrderTask.SuccessListener() {
            @Override
            public void onSuccess(String reuslt) {
                try {
                    if (successListener != null) {
                        successListener.onSuccess(reuslt);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Once the task has reported, the field is cleared so a later stop() does
                    // not cancel a finished request.
                    if (transactionRequest != null) {
                        transactionRequest = null;
                    }
                }
            }
        });
        transactionRequest.setErrorListener(new AcceptOrderTask.ErrorListener() {
            @Override
            public void onError(String reuslt) {
                try {
                    if (errorListener != null) {
                        errorListener.onError(reuslt);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Mirrors the success path, so after an error stop() finds no task and does
                    // nothing.
                    if (transactionRequest != null) {
                        transactionRequest = null;
                    }
                }
            }
        });
        // Both listeners are attached before execute(), so they are in place before the task
        // begins.
        transactionRequest.execute();
    }

    @Override
    public void stop() {
        // Cancels the held task and drops it, so calling stop() again, or before any start(), does
        // nothing.
        if (transactionRequest != null){
            transactionRequest.cancel();
            transactionRequest = null;
        }
    }
}
