/*
 * Sends one OrderSender request per start() with the five stored strings and relays its reply to
 * whichever SuccessListener or ErrorListener is set when the reply arrives. The sender is kept in
 * a field between start() and its reply so stop() can cancel it, and either reply clears the
 * field. Exceptions thrown by a listener are caught and logged under TAG rather than being
 * rethrown to the sender.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.im.Presenter.callback.SecuredTransactionDealCommand;
import com.syvevel.order.OrderSender;
import com.log.Logger;

/**
 * Sends an OrderSender request when the SecuredTransactionDealCommand reports success and cancels
 * it on failure; outcomes go to this presenter's listeners.
 */
public class SecuredTransactionDealPresenter implements SecuredTransactionDealCommand {

    private String TAG = "SecuredTransactionDealImpl";
    private String dealId;
    private String userId;
    private String amount;
    private String channel;
    private String note;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private OrderSender securedDealRequest;
    public interface SuccessListener{
        void onSuccess(String result);
    }
    public interface ErrorListener{
        void onError(String result);
    }
    public SecuredTransactionDealPresenter(String dealId, String userId, String amount, String channel, String note) {
        this.dealId = dealId;
        this.userId = userId;
        this.amount = amount;
        this.channel = channel;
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
        // A new sender per start() call replaces the field, so only the latest request can be
        // cancelled.
        securedDealRequest = new OrderSender(dealId, userId, amount, channel, note);
        securedDealRequest.setSuccessListener(new OrderSender.OrderSuccessListener() {
            @Override
            public void onSuccess(String reuslt) {
                try {
                    if (successListener != null) {
                        successListener.onSuccess(reuslt);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Runs even when the listener throws, so the field is emptied after every
                    // success reply. It clears whatever sender the field holds at that moment, not
                    // necessarily the one that replied.
                    if (securedDealRequest != null) {
                        securedDealRequest = null;
                    }
                }
            }
        });
        securedDealRequest.setFailListener(new OrderSender.OrderFailListener() {
            @Override
            public void onFailure(String reuslt) {
                try {
                    if (errorListener != null) {
                        errorListener.onError(reuslt);
                    }
                } catch (Exception e) {
                    // A throwing error listener is logged the same way, and the finally block
                    // below still clears the field.
                    Logger.log(TAG, e.toString());
                } finally {
                    if (securedDealRequest != null) {
                        securedDealRequest = null;
                    }
                }
            }
        });
        securedDealRequest.send();
    }

    @Override
    public void stop() {
        // The null check makes stop() a no-op before start(), after a reply has cleared the field,
        // or when it is called twice.
        if (securedDealRequest != null){
            securedDealRequest.cancel();
            securedDealRequest = null;
        }
    }
}
