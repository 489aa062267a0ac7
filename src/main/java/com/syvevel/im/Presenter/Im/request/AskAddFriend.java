/*
 * Runs a GetAskAddFriendList request and lets the caller stop it. start() builds a request from
 * the constructor strings, records it in the request field, attaches a success and a result
 * callback, and executes it. stop() cancels whatever request is recorded and clears the field.
 * Each callback forwards its string to the matching optional listener. Then, in a finally block,
 * it cancels its own request and clears the field only if the field still points at that request.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AskAddFriendListCommand;
import com.syvevel.request.GetAskAddFriendListRequest;

public class AskAddFriend implements AskAddFriendListCommand {

    private ErrorListener errorListener;
    private SuccessListener successListener;

    private String appId, userId, token, pageIndex;
    private String tag = "GetAskAddFriendLis";
    /**
     * The request started most recently, or null before any start(), after it finishes, or after
     * stop().
     */
    private GetAskAddFriendListRequest request;

    public AskAddFriend(String appId, String userId, String token, String pageIndex) {
        this.appId = appId;
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;

    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    @Override
    public void start() {
        final GetAskAddFriendListRequest current = new GetAskAddFriendListRequest(appId, userId, token, pageIndex);
        // Overwrites any earlier request without cancelling it; that one keeps running and still
        // delivers through its own callbacks.
        request = current;

        //绑定成功回调接口；
        request.setSuccessListener(new GetAskAddFriendListRequest.GetAskAddFriendListSuccessCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (successListener != null) {
                        successListener.onSuccess(data);
                    }

                } catch (Exception e) {
                    Logger.log(tag, e.toString());

                } finally {
                    // Identity check keeps a finishing old request from clearing a newer one.
                    // After start() A then start() B, A's callback sees request == B and leaves it
                    // alone.
                    if (request == current) {
                        request = null;
                    }
                    // Runs in finally, so the request is cancelled even when the listener throws.
                    current.cancel();
                }
            }
        });

        //绑定结果回调接口；
        request.setResultListener(new GetAskAddFriendListRequest.GetAskAddFriendListResultCallback() {
            @Override
            public void onResult(String errorCode) {
                try {

                    Logger.log(tag, "onError------------》model回调获取数据" + errorCode);
                    if (errorListener != null) {
                        // This result callback carries an error code, and it is routed to the
                        // error listener's onFailure.
                        errorListener.onFailure(errorCode);
                    }

                } catch (Exception e) {
                    Logger.log(tag, e.toString());

                } finally {
                    if (request == current) {
                        request = null;
                    }
                    current.cancel();
                }
            }
        });

        request.execute();
    }

    @Override
    public void stop() {

        // Does nothing if no request is pending, so calling stop() twice is harmless.
        if (request != null) {
            request.cancel();
            request = null;

        }
    }

    public interface SuccessListener {
        void onSuccess(String json);
    }

    public interface ErrorListener {
        void onFailure(String errorCode);
    }
}
