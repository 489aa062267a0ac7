/*
 * Runs one add-friend request as a command. The constructor keeps the user, token, activity,
 * friend and message values, and the setters keep optional callbacks. execute() creates an
 * AddFriendRequester, attaches a success and an error listener, then calls fetch(). Each listener
 * logs the message, passes it to the matching callback if one is set, and cancels the requester,
 * including when that callback throws.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AddFriendCommand;
import com.syvevel.request.AddFriendRequester;

public class AddFriendInfo implements AddFriendCommand {
    private String userId, token, activity, friendId, message;
    private String TAG = "AddFriendInfoimpl";
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public AddFriendInfo(String userId, String token, String activity, String friendId, String message) {
        this.userId = userId;
        this.token = token;
        this.activity = activity;
        this.friendId = friendId;
        this.message = message;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void execute() {
        // A fresh requester is made per call, and no field keeps it, so once execute() returns
        // only its own listeners can cancel it.
        final AddFriendRequester requester = new AddFriendRequester(userId, token, activity, friendId, message);

        requester.setSuccessListener(new AddFriendRequester.FriendSuccessListener() {
            @Override
            public void onSuccess(String msg) {
                // The callback runs before cancel(), so the caller sees the message first. An
                // exception from it is logged rather than passed back to the requester, and the
                // catch calls cancel() instead.
                try {
                    Logger.log(TAG, "onSuccess------------》model回调获取数据" + msg);
                    if (successCallback != null)
                        successCallback.onSuccess(msg);
                    requester.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (requester != null) {
                        requester.cancel();
                    }
                }


            }
        });

        requester.setErrorListener(new AddFriendRequester.FriendErrorListener() {
            @Override
            public void onError(String msg) {
                try {
                    // On the error path errorCallback may be null; the message is then only
                    // logged, and the requester is still cancelled.
                    Logger.log(TAG, "onError------------》model回调获取数据" + msg);
                    if (errorCallback != null) {
                        errorCallback.onError(msg);
                    }
                    requester.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (requester != null) {
                        requester.cancel();
                    }
                }

            }
        });
        // fetch() comes after both listeners are attached, so neither outcome goes unhandled.
        requester.fetch();
    }

    /**
     * Each callback gets the message string exactly as the requester reported it.
     */
    public interface SuccessCallback {
        public void onSuccess(String msg);
    }

    public interface ErrorCallback {
        public void onError(String msg);
    }
}
