/*
 * Wraps one GetAssureListTask built from a user id, token and group id, forwarding its reply to
 * caller-set callbacks. start creates and executes a fresh task each time; stop cancels the one
 * still held in request. Both reply paths clear request in a finally block, so after any reply
 * stop has nothing to cancel.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.im.Presenter.callback.GetAssureListCommand;
import com.syvevel.order.GetAssureListTask;
import com.log.Logger;

public class GetAssureListImpl implements GetAssureListCommand {

    private String TAG = "GetAssureListImpl";

    private String userId;
    private String token;
    private String groupId;

    /**
     * Non-null only between start and the first reply or stop; a second start overwrites it,
     * leaving the earlier task out of stop's reach.
     */
    private GetAssureListTask request;

    private AssureListSuccessListener successCallback;
    private AssureListErrorListener errorCallback;

    public GetAssureListImpl(String userId,String token,String groupId){
        this.userId = userId;
        this.token = token;
        this.groupId = groupId;
    }



    public interface AssureListSuccessListener {
        void onSuccess(String result);
    }

    public interface AssureListErrorListener {
        void onError(String result);
    }

    public void setSuccessCallback(AssureListSuccessListener successListener){
        successCallback = successListener;
    }


    public void setErrorCallback(AssureListErrorListener errorListener){
        errorCallback = errorListener;
    }


    @Override
    public void start() {
        request = new GetAssureListTask(userId,token,groupId);
        request.setSuccessListener(new GetAssureListTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                } catch (Exception e){
                    Logger.log(TAG,e.toString());
                } finally {
                    // Runs after the callback returns, so a task created by a start call made
                    // inside the callback is dropped from the field as well.
                    if (request != null) {
                        request = null;
                    }
                }
            }
        });

        request.setErrorListener(new GetAssureListTask.ErrorListener() {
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

        // Executed only after both listeners are attached.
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
