/*
 * Sends one friend-mark update and lets stop() cancel it while it is pending. start() creates a
 * SetFriendMarkRequest from the six stored strings, keeps it in markRequest, registers success and
 * error listeners that forward the message to this object's callbacks, and then sends it.
 * markRequest is the state shared by start(), the two listeners and stop(). Listener exceptions
 * are logged rather than thrown.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SetFriendMarkCommand;
import com.syvevel.request.SetFriendMarkRequest;
import com.log.Logger;

public class SetFriendMarkModelImpl implements SetFriendMarkCommand {

    private String tag = "SetFriendMarkpl";

    /**
     * The request from the latest start(), kept until a reply for it is handled or stop() runs;
     * null before the first start().
     */
    private SetFriendMarkRequest markRequest;
    private String userId;
    private String friendId;
    private String mark;
    private String param4;
    private String param5;
    private String param6;

    public SetFriendMarkModelImpl(String userId, String friendId, String mark, String param4, String param5, String param6) {
        this.userId = userId;
        this.friendId = friendId;
        this.mark = mark;
        this.param4 = param4;
        this.param5 = param5;
        this.param6 = param6;
    }

    @Override
    public void start() {
        // The final local gives each listener its own request to compare with markRequest. For
        // example, if start() runs twice with requests A and then B, a reply for A finds
        // markRequest equal to B, so B is left for its own reply or for stop().
        final SetFriendMarkRequest request = new SetFriendMarkRequest(this.userId, this.friendId, this.mark, this.param4, this.param5, this.param6);
        // Each start() overwrites the field without cancelling any earlier request.
        markRequest = request;
        markRequest.setSuccessListener(new SetFriendMarkRequest.SuccessListener() {
            @Override
            public void onSuccess(String msg) {
                try {
                    Logger.log(tag, "SetFriendMarkpl onSuccess------------》model回调获取数据" + msg);

                    if (successListener != null) {

                        successListener.onSuccess(msg);
                    }

                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                } finally {
                    // The request, if still the current one, is cancelled and dropped after either
                    // outcome, even if the listener threw, so a later stop() does nothing.
                    if (markRequest == request) {
                        markRequest.cancelRequest();
                        markRequest = null;
                    }
                }
            }
        });
        markRequest.setErrorListener(new SetFriendMarkRequest.ErrorListener() {
            @Override
            public void onError(String msg) {
                try {
                    Logger.log(tag, "SetFriendMarkpl onError------------》model回调获取数据" + msg);


                    if (errorListener != null) {

                        errorListener.onError(msg);
                    }
                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                } finally {
                    if (markRequest == request) {
                        markRequest.cancelRequest();
                        markRequest = null;
                    }
                }
            }
        });

        // Sent only after both listeners are registered, so any reply finds them in place.
        markRequest.sendRequest();
    }


    // 错误回调接口
    public interface ErrorCallback {
        void onError(String result);
    }

    private ErrorCallback errorListener;

    public void setErrorListener(ErrorCallback callback) {

        this.errorListener = callback;
    }

    // 成功回调接口
    public interface SuccessCallback {
        void onSuccess(String result);
    }

    private SuccessCallback successListener;

    public void setSuccessListener(SuccessCallback callback) {

        this.successListener = callback;
    }


    @Override
    public void stop() {
        // Does nothing before start(), after a reply has been handled, or on a second call.
        if (markRequest != null) {
            markRequest.cancelRequest();
            markRequest = null;
        }
    }


}
