/*
 * Performs a coin transfer. Each start() builds a TransferCoinTask from eight stored strings,
 * attaches success and error callbacks, and starts it. The callbacks pass the result text to this
 * presenter's listeners, log anything a listener throws under TAG, and then drop the stored task.
 * stop() cancels the stored task, if any, so cancelling is possible only between start() and the
 * first reply.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.im.Presenter.callback.TransferCoinCommand;
import com.syvevel.coin.TransferCoinTask;
import com.log.Logger;

/**
 * Starts a coin transfer when the TransferCoinCommand reports success and cancels the pending
 * transfer on failure; outcomes go to the listeners set at that moment.
 */
public class TransferCoinPresenter implements TransferCoinCommand {
    private String TAG = "TransferCoinImpl";
    private String fromUserId;
    private String toUserId;
    private String amount;
    private String coinType;
    private String channel;
    private String note;
    /**
     * The password and the other values are kept until the presenter is discarded, so repeated
     * start() calls resend the same transfer data.
     */
    private String password;
    private String remark;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private TransferCoinTask transferCoinRequest;
    public interface SuccessListener{
        void onSuccess(String result);
    }
    public interface ErrorListener{
        void onError(String result);
    }

    public TransferCoinPresenter(String fromUserId, String toUserId, String amount, String coinType, String channel, String note, String password, String remark) {
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.amount = amount;
        this.coinType = coinType;
        this.channel = channel;
        this.note = note;
        this.password = password;
        this.remark = remark;
    }
    public void setSuccessListener(SuccessListener listener){
        successListener = listener;
    }
    public void setErrorListener(ErrorListener listener){
        errorListener = listener;
    }

    @Override
    public void start() {
        // Each start() creates a new task and replaces the field, so stop() can cancel
        // only the most recent transfer.
        transferCoinRequest = new TransferCoinTask(fromUserId, toUserId, amount, coinType, channel, note,password,remark);
        transferCoinRequest.setSuccessListener(new TransferCoinTask.TransferCoinSuccessListener() {
            @Override
            public void onSuccess(String reuslt) {
                try {
                    if (successListener != null) {
                        successListener.onSuccess(reuslt);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // The reference is dropped after either outcome, so a later stop() does
                    // not cancel a transfer that already reported.
                    if (transferCoinRequest != null) {
                        transferCoinRequest = null;
                    }
                }
            }
        });
        transferCoinRequest.setErrorListener(new TransferCoinTask.TransferCoinErrorListener() {
            @Override
            public void onError(String reuslt) {
                try {
                    if (errorListener != null) {
                        errorListener.onError(reuslt);
                    }
                } catch (Exception e) {
                    // On the error path, listener failures are also logged and not rethrown from
                    // this callback.
                    Logger.log(TAG, e.toString());
                } finally {
                    if (transferCoinRequest != null) {
                        transferCoinRequest = null;
                    }
                }
            }
        });
        // The task starts only after both callbacks are attached, so both are in place before any
        // reply can be delivered.
        transferCoinRequest.start();
    }

    @Override
    public void stop() {
        // Cancel and clear happen together, so a second stop() finds null and returns.
        if (transferCoinRequest != null){
            transferCoinRequest.cancel();
            transferCoinRequest = null;
        }
    }
}
