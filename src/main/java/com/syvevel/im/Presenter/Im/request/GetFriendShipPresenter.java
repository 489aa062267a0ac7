/*
 * Runs one CheckFriendRequest built from the user id, token, page index, page size and sort order,
 * and relays its outcome to optional listeners. The request's success callback goes to the success
 * listener, and its result callback goes to the error listener. start() keeps the request in a
 * field so stop() can cancel it. Either callback cancels and clears that field after forwarding.
 * Listener fields are read when a callback runs.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.CheckFriendRequest;
import com.syvevel.im.Presenter.Im.action.FriendShipCommand;

public class GetFriendShipPresenter implements FriendShipCommand {

    private String userId;
    private String token;
    private String pageIndex;
    private String pageSize;
    private String sortOrder;
    private String groupId;

    private SuccessCallback successListener;
    private ErrorCallback errorListener;

    /**
     * Null when idle. Set by start(), and cleared by stop() or by whichever callback fires first.
     */
    private CheckFriendRequest request;

    private String logTag = "GetFriendShipimpl";

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    public GetFriendShipPresenter(String userId, String token, String pageIndex, String pageSize, String sortOrder) {
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.sortOrder = sortOrder;
    }

    public void setOnSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setOnErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void start() {
        request = new CheckFriendRequest(userId, token, pageIndex, pageSize, sortOrder);
        request.setSuccessListener(new CheckFriendRequest.CheckFriendSuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(logTag, "onSuccess------------》model回调获取数据" + result);
                    if (successListener != null) {
                        successListener.onSuccess(result);
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                } finally {
                    // Cleanup sits in finally so it runs even when the listener throws. It cancels
                    // whatever request the field holds at that moment and then nulls it, which
                    // makes a later stop() a no-op.
                    if (request != null) {
                        request.cancel();
                        request = null;
                    }
                }
            }
        });
        request.setResultListener(new CheckFriendRequest.CheckFriendResultCallback() {
            @Override
            public void onResult(String error) {
                try {
                    Logger.log(logTag, "onError------------》model回调获取数据" + error);
                    if (errorListener != null) {
                        errorListener.onError(error);
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                } finally {
                    if (request != null) {
                        request.cancel();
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
