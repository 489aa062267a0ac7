/*
 * Fetches a transfer log for a user, date range, page, page size and type. start() builds a
 * TransferLogTask, stores it, attaches callbacks and starts it, and stop() cancels whatever task
 * is stored. Each callback captures its own task in a final local, so it clears the field only if
 * the field still holds that same task. Listener exceptions are caught and logged under TAG.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.im.Presenter.callback.TransferLogCommand;
import com.syvevel.coin.TransferLogTask;
import com.log.Logger;

/**
 * Requests a transfer log when the TransferLogCommand reports success and cancels the pending
 * request on failure.
 */
public class TransferLogPresenter implements TransferLogCommand {
    private String TAG =  "TransferLogImpl";
    private String userId;
    private String startDate;
    private String endDate;
    private String page;
    private String pageSize;
    private String type;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private TransferLogTask transferLogRequest;
    public interface SuccessListener{
        void onSuccess(String result);
    }
    public interface ErrorListener{
        void onError(String result);
    }
    public TransferLogPresenter(String userId, String startDate, String endDate, String page, String pageSize, String type) {
        this.userId = userId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.page = page;
        this.pageSize = pageSize;
        this.type = type;
    }
    public void setSuccessListener(SuccessListener listener){
        successListener = listener;
    }
    public void setErrorListener(ErrorListener listener){
        errorListener = listener;
    }
    @Override
    public void start() {
        // A new task per start() call; the field keeps only the newest, which is the only one
        // stop() can cancel.
        final TransferLogTask task = new TransferLogTask(userId, startDate, endDate, page, pageSize,type);
        // Storing the task before wiring the callbacks lets them compare the field with their own
        // task.
        transferLogRequest = task;
        transferLogRequest.setSuccessListener(new TransferLogTask.TransferLogSuccessListener() {
            @Override
            public void onSuccess(String reuslt) {
                try {
                    if (successListener != null) {
                        successListener.onSuccess(reuslt);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // After a result the field is cleared if it still holds this task, making a
                    // later stop() a no-op.
                    if (transferLogRequest == task) {
                        transferLogRequest = null;
                    }
                }
            }
        });
        transferLogRequest.setErrorListener(new TransferLogTask.TransferLogErrorListener() {
            @Override
            public void onError(String reuslt) {
                try {
                    if (errorListener != null) {
                        errorListener.onError(reuslt);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Example: start() creates task A, a second start() creates task B, and then A
                    // reports an error. The field holds B, so the comparison fails and B stays
                    // cancellable by stop().
                    if (transferLogRequest == task) {
                        transferLogRequest = null;
                    }
                }
            }
        });
        // Callbacks are attached before start(), so both are set before the task begins.
        transferLogRequest.start();
    }

    @Override
    public void stop() {
        // The field is null before any start() or after the stored task has reported, and in
        // either case stop() does nothing.
        if (transferLogRequest != null){
            transferLogRequest.cancel();
            transferLogRequest = null;
        }
    }
}
