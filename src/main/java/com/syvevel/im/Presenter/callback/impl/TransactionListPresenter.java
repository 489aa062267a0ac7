package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.im.Presenter.callback.TransactionListCommand;
import com.syvevel.order.TransactionAppealTask;
import com.log.Logger;

import java.util.ArrayList;

/**
 * When the TransactionListCommand reports success this starts a TransactionAppealTask with the
 * stored values; on failure it cancels the task if one is still held.
 */
public class TransactionListPresenter implements TransactionListCommand {

    private String TAG = "";
    private String tradeId;
    private String payerId;
    private String payeeId;
    private ArrayList<String> tags;
    private String note;
    private String remark;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private TransactionAppealTask listRequest;
    public interface SuccessListener{
        void onSuccess(String result);
    }
    public interface ErrorListener{
        void onError(String result);
    }
    public TransactionListPresenter(String tradeId, String payerId, String payeeId, ArrayList<String> tags, String note, String remark) {
        this.tradeId = tradeId;
        this.payerId = payerId;
        this.payeeId = payeeId;
        // The list is stored by reference, so the task receives the same list object, including
        // any changes the caller makes before start() runs.
        this.tags = tags;
        this.note = note;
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
        // A new task per start() call; the field then refers only to the newest, and earlier
        // tasks cannot be cancelled from here.
        listRequest = new TransactionAppealTask(tradeId, payerId, payeeId, tags, note,remark);
        listRequest.setSuccessListener(new TransactionAppealTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (successListener != null) {
                        successListener.onSuccess(result);
                    }
                } catch (Exception e) {
                    // Listener exceptions are logged and swallowed so the reference is still
                    // cleared in finally.
                    Logger.log(TAG, e.toString());
                } finally {
                    // Clearing the field after a result makes a later stop() a no-op.
                    if (listRequest != null) {
                        listRequest = null;
                    }
                }
            }
        });
        listRequest.setErrorListener(new TransactionAppealTask.ErrorListener() {
            @Override
            public void onError(String reuslt) {
                try {
                    if (errorListener != null) {
                        errorListener.onError(reuslt);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (listRequest != null) {
                        listRequest = null;
                    }
                }
            }
        });
        listRequest.execute();
    }

    @Override
    public void stop() {
        if (listRequest != null){
            listRequest.cancel();
            listRequest = null;
        }
    }
}
