/*
 * Sends a set-user request through a SetUserWeichatTask built from user name, session key,
 * nickname, avatar URL, email and phone, and relays its reply JSON to optional callbacks. The task
 * reports through a SuccessListener and a FailureListener; the failure is turned into this class's
 * ErrorCallback.onError with the same JSON. execute() creates a new task each call, attaches both
 * listeners, then starts it with sendRequest(). The task is cancelled after its reply is handled
 * or after a callback throws.
 */
package com.syvevel.im.model.impl;

import com.log.Logger;
import com.syvevel.im.api.ModelAction;
import com.syvevel.request.SetUserWeichatTask;

public class SetUserWeiboAltImpl implements ModelAction {
    private String tag = "SetUserWeiboimpl";
    private String userName;
    private String sessionKey;
    private String nickname;
    private String avatarUrl;
    private String email;
    private String phone;
    /**
     * Either callback may stay unset; a reply of that kind is then only logged.
     */
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public interface ErrorCallback {
        void onError(String str);
    }

    public interface SuccessCallback {
        void onSuccess(String str);
    }

    public SetUserWeiboAltImpl(String userName, String sessionKey, String nickname, String avatarUrl, String email, String phone) {
        this.userName = userName;
        this.sessionKey = sessionKey;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.email = email;
        this.phone = phone;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void execute() {
        // A new task per execute(), so repeated calls start independent requests sharing the same
        // callbacks.
        final SetUserWeichatTask request = new SetUserWeichatTask(this.userName, this.sessionKey, this.nickname, this.avatarUrl, this.email, this.phone);
        // the request is cancelled once it has answered, either way
        request.setSuccessListener(new SetUserWeichatTask.SuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    Logger.log(SetUserWeiboAltImpl.this.tag, "onSuccess------------》model回调获取数据" + json);
                    if (SetUserWeiboAltImpl.this.successCallback != null) {
                        SetUserWeiboAltImpl.this.successCallback.onSuccess(json);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(SetUserWeiboAltImpl.this.tag, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        request.setFailureListener(new SetUserWeichatTask.FailureListener() {
            @Override
            public void onFailure(String json) {
                try {
                    Logger.log(SetUserWeiboAltImpl.this.tag, "onError------------》model回调获取数据" + json);
                    if (SetUserWeiboAltImpl.this.errorCallback != null) {
                        SetUserWeiboAltImpl.this.errorCallback.onError(json);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(SetUserWeiboAltImpl.this.tag, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        // Started only after both listeners are in place.
        request.sendRequest();
    }
}
