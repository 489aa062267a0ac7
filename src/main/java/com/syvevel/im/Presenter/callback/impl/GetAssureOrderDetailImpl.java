/*
 * Fetches one order's detail through GetAssureOrderDetailTask, using the user id, token and order
 * id given at construction, and forwards the raw reply to whichever callbacks are set. Calling
 * start replaces any held task with a new one and executes it; stop cancels and forgets the held
 * task. Either reply clears the held task, so stop after a reply does nothing, while start may be
 * called again to fetch once more.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.im.Presenter.callback.GetAssureOrderDetailCommand;
import com.syvevel.order.GetAssureOrderDetailTask;
import com.log.Logger;

public class GetAssureOrderDetailImpl implements GetAssureOrderDetailCommand {

    private String TAG = "GetAssureOrderDetailImpl";

    private String userId;
    private String token;
    private String orderId;

    /**
     * Cleared on stop and on either reply; holds only the task from the most recent start.
     */
    private GetAssureOrderDetailTask request;

    private OrderDetailSuccessListener successCallback;
    private OrderDetailErrorListener errorCallback;

    public GetAssureOrderDetailImpl(String userId,String token ,String orderId){
        this.userId = userId;
        this.token = token;
        this.orderId = orderId;
    }


    public interface OrderDetailSuccessListener {
        void onSuccess(String result);
    }

    public interface OrderDetailErrorListener {
        void onError(String result);
    }



    public void setSuccessCallback(OrderDetailSuccessListener successListener){
        successCallback = successListener;
    }


    public void setErrorCallback(OrderDetailErrorListener errorListener){
        errorCallback = errorListener;
    }




    @Override
    public void start() {
        request = new GetAssureOrderDetailTask(userId,token,orderId);
        request.setSuccessListener(new GetAssureOrderDetailTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                // Wrapped so a throwing success callback is logged and the finally still clears
                // the task.
                try {
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                } catch (Exception e){
                    Logger.log(TAG,e.toString());
                } finally {
                    if (request != null) {
                        request = null;
                    }
                }
            }
        });

        request.setErrorListener(new GetAssureOrderDetailTask.ErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    if (errorCallback != null) {
                        errorCallback.onError(error);
                    }
                } catch (Exception e){
                    Logger.log(TAG,e.toString());
                } finally {
                    if (request != null) {
                        request = null;
                    }
                }
            }
        });

        // Listeners are attached first; a null callback field at reply time means that reply is
        // dropped without notice.
        request.execute();
    }

    @Override
    public void stop() {
        // Calling stop repeatedly or before start does nothing beyond this null check.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
