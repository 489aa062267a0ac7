/*
 * Sends a transfer-out request for a user, amount, bank code, account number and remark, and
 * forwards the reply text to this presenter's listeners. start() stores the new task in a field,
 * and each callback clears that field only if it still holds the task the callback belongs to, so
 * stop() can cancel the most recent task until that task reports. A listener that throws is logged
 * under TAG, and the field is still cleared.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.im.Presenter.callback.TransferOutCommand;
import com.syvevel.coin.TransferOutTask;
import com.log.Logger;

/**
 * Starts a transfer-out request when the TransferOutCommand reports success and cancels the pending
 * request on failure.
 */
public class TransferOutPresenter implements TransferOutCommand{
    private String TAG = "TransferOutImpl";
    private String userId;
    private String amount;
    private String bankCode;
    private String accountNo;
    private String remark;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private TransferOutTask transferOutRequest;
    public interface SuccessListener{
        void onSuccess(String result);
    }
    public interface ErrorListener{
        void onError(String result);
    }
    public TransferOutPresenter(String userId, String amount, String bankCode, String accountNo, String remark) {
        this.userId = userId;
        this.amount = amount;
        this.bankCode = bankCode;
        this.accountNo = accountNo;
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
        // The final local gives both callbacks a fixed handle to this task that later writes to
        // the field by another start() do not change.
        final TransferOutTask task = new TransferOutTask(userId, amount, bankCode, accountNo, remark);
        transferOutRequest = task;
        transferOutRequest.setSuccessListener(new TransferOutTask.TransferOutSuccessListener() {
            @Override
            public void onSuccess(String reuslt) {
                try {
                    if (successListener != null) {
                        successListener.onSuccess(reuslt);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Clearing the reference after either outcome makes a later stop() do
                    // nothing.
                    if (transferOutRequest == task) {
                        transferOutRequest = null;
                    }
                }
            }
        });
        transferOutRequest.setErrorListener(new TransferOutTask.TransferOutErrorListener() {
            @Override
            public void onError(String reuslt) {
                try {
                    if (errorListener != null) {
                        errorListener.onError(reuslt);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Identity check: if a newer start() has replaced the field, this late error
                    // leaves the newer task in place.
                    if (transferOutRequest == task) {
                        transferOutRequest = null;
                    }
                }
            }
        });
        transferOutRequest.start();
    }

    @Override
    public void stop() {
        // Only the stored task is cancelled; a task already replaced by a newer start() cannot be
        // reached from here.
        if (transferOutRequest != null){
            transferOutRequest.cancel();
            transferOutRequest = null;
        }
    }
}
