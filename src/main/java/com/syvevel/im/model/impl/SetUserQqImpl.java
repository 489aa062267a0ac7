/*
 * Sends one set-user request, carrying the user name, session key, nickname, avatar URL, email and
 * phone, through a SetUserQqRequest, and passes the reply JSON to an optional success or error
 * callback. The callbacks are stored by the setters and read only when the reply arrives, so they
 * must be set before then. execute() builds a new request each time it is called, attaches both
 * listeners and sends it last. After the reply has been forwarded, or after a callback has thrown,
 * the request is cancelled.
 */
package com.syvevel.im.model.impl;

import com.log.Logger;
import com.syvevel.im.api.SetUserBankModel;
import com.syvevel.request.SetUserQqRequest;

public class SetUserQqImpl implements SetUserBankModel {
    private String tag = "SetUserQQimpl";
    private String userName;
    private String sessionKey;
    private String nickname;
    private String avatarUrl;
    private String email;
    private String phone;
    /**
     * Either callback may stay null, in which case a reply of that kind is only logged.
     */
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public interface ErrorCallback {
        void onError(String str);
    }

    public interface SuccessCallback {
        void onSuccess(String str);
    }

    public SetUserQqImpl(String userName, String sessionKey, String nickname, String avatarUrl, String email, String phone) {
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
        // A fresh request per call, so repeated execute() calls send separate requests that share
        // the same callbacks.
        final SetUserQqRequest request = new SetUserQqRequest(this.userName, this.sessionKey, this.nickname, this.avatarUrl, this.email, this.phone);
        // the request is cancelled once it has answered, either way
        request.setSuccessListener(new SetUserQqRequest.SuccessCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    Logger.log(SetUserQqImpl.this.tag, "onSuccess------------》model回调获取数据" + json);
                    if (SetUserQqImpl.this.successCallback != null) {
                        SetUserQqImpl.this.successCallback.onSuccess(json);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(SetUserQqImpl.this.tag, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        request.setErrorListener(new SetUserQqRequest.ErrorCallback() {
            @Override
            public void onError(String json) {
                try {
                    Logger.log(SetUserQqImpl.this.tag, "onError------------》model回调获取数据" + json);
                    if (SetUserQqImpl.this.errorCallback != null) {
                        SetUserQqImpl.this.errorCallback.onError(json);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(SetUserQqImpl.this.tag, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        // Sent only after both listeners are attached, so whichever reply arrives finds its
        // listener in place.
        request.send();
    }
}
