/*
 * Queries orders for a user id and group id through GetOrderByGroupTask and passes the reply to
 * callbacks set by the caller. Each start makes and executes a new task stored in request; stop
 * cancels that task. Both reply relays catch and log exceptions from the caller and clear request
 * in finally, so only a task that has not yet replied can be cancelled.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.im.Presenter.callback.GetOrderByGroupCommand;
import com.syvevel.order.GetOrderByGroupTask;
import com.log.Logger;

public class GetOrderByGroupImpl implements GetOrderByGroupCommand {
    private String TAG = "GetOrderByGroupImpl";

    private String userId;
    private String groupId;

    private GetOrderByGroupTask request;

    /**
     * Either may stay null; the matching reply is then dropped after request is cleared.
     */
    private OrderGroupSuccessListener successCallback;
    private OrderGroupErrorListener errorCallback;

    public GetOrderByGroupImpl(String userId,String groupId){
        this.userId = userId;
        this.groupId = groupId;
    }


    public interface OrderGroupSuccessListener {
        void onSuccess(String result);
    }


    public interface OrderGroupErrorListener {
        void onError(String result);
    }


    public void setSuccessCallback(OrderGroupSuccessListener successListener){
        successCallback = successListener;
    }


    public void setErrorCallback(OrderGroupErrorListener errorListener){
        errorCallback = errorListener;
    }

    @Override
    public void start() {
        request = new GetOrderByGroupTask(userId,groupId);
        // Listeners are set before execute so that both are in place when a reply arrives.
        request.setSuccessListener(new GetOrderByGroupTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                } catch (Exception e){
                    Logger.log(TAG,e.toString());
                } finally {
                    if (request != null) {
                        // Because this runs after the callback, a start issued from within the
                        // callback loses its new task reference here.
                        request = null;
                    }
                }
            }
        });

        request.setErrorListener(new GetOrderByGroupTask.ErrorListener() {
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

        request.execute();
    }

    @Override
    public void stop() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

}
