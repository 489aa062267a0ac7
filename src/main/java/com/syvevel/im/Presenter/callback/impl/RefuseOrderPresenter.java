package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.im.Presenter.callback.RefuseOrderCommand;
import com.syvevel.order.RefuseOrderTask;
import com.log.Logger;

/**
 * Starts an order-refusal request when the RefuseOrderCommand reports success and cancels the
 * pending request on failure; outcomes go to the listeners set at that moment.
 */
public class RefuseOrderPresenter implements RefuseOrderCommand  {

    private String TAG = "RefuseOrderImpl";
    private String orderId;
    private String reason;
    private String remark;
    private String buyerId;
    private String sellerId;
    private String amount;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private RefuseOrderTask refuseOrderRequest;
    public interface SuccessListener{
        void onSuccess(String result);
    }
    public interface ErrorListener{
        void onError(String result);
    }
    /**
     * The six values are stored as given and passed to RefuseOrderTask unchanged and in the same
     * order; all are strings, so swapping two still compiles.
     */
    public RefuseOrderPresenter(String orderId, String reason, String remark, String buyerId, String sellerId, String amount) {
        this.orderId = orderId;
        this.reason = reason;
        this.remark = remark;
        this.buyerId = buyerId;
        this.sellerId = sellerId;
        this.amount = amount;
    }
    public void setSuccessListener(SuccessListener listener){
        successListener = listener;
    }
    public void setErrorListener(ErrorListener listener){
        errorListener = listener;
    }

    @Override
    public void start() {
        // Each start() builds a new task, and the field keeps only the newest, which is the
        // only one stop() can cancel.
        refuseOrderRequest = new RefuseOrderTask(orderId, reason, remark,buyerId, sellerId, amount);
        refuseOrderRequest.setSuccessListener(new RefuseOrderTask.SuccessListener() {
            @Override
            public void onSuccess(String reuslt) {
                try {
                    if (successListener != null) {
                        successListener.onSuccess(reuslt);
                    }
                } catch (Exception e) {
                    // A listener exception stops here so the finally block still runs.
                    Logger.log(TAG, e.toString());
                } finally {
                    // After either outcome the reference is dropped, so a later stop() has
                    // nothing to cancel.
                    if (refuseOrderRequest != null) {
                        refuseOrderRequest = null;
                    }
                }
            }
        });
        refuseOrderRequest.setErrorListener(new RefuseOrderTask.ErrorListener() {
            @Override
            public void onError(String reuslt) {
                try {
                    if (errorListener != null) {
                        errorListener.onError(reuslt);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (refuseOrderRequest != null) {
                        refuseOrderRequest = null;
                    }
                }
            }
        });
        // Listeners are attached before execute() so no outcome is reported without them.
        refuseOrderRequest.execute();
    }

    @Override
    public void stop() {
        if (refuseOrderRequest != null){
            refuseOrderRequest.cancel();
            refuseOrderRequest = null;
        }
    }
}
