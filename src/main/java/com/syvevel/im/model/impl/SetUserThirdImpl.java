/*
 * Sends a set-user request for a third-party account through a SetUserThirdRequest, carrying the
 * profile fields together with openId, accessToken, expireTime and refreshToken, and relays the
 * reply JSON to optional callbacks. The setters store a success and an error callback, which are
 * read only when the reply comes back. execute() builds a request from all ten stored values,
 * attaches listeners that log the reply and forward it, and sends it. The request is cancelled
 * after its reply is handled, whether or not the callback threw.
 */
package com.syvevel.im.model.impl;

import com.log.Logger;
import com.syvevel.im.api.BankAccountModel;
import com.syvevel.request.SetUserThirdRequest;

public class SetUserThirdImpl implements BankAccountModel {
    private String tag = "SetUserThirdimpl";
    private String userName;
    private String sessionKey;
    private String nickname;
    private String avatarUrl;
    private String email;
    private String phone;
    private String openId;
    private String accessToken;
    private String expireTime;
    private String refreshToken;
    /**
     * Either callback may be null; a reply of that kind is then only logged.
     */
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public interface ErrorCallback {
        void onError(String str);
    }

    public interface SuccessCallback {
        void onSuccess(String str);
    }

    public SetUserThirdImpl(String userName, String sessionKey, String nickname, String avatarUrl, String email, String phone, String openId, String accessToken, String expireTime, String refreshToken) {
        this.userName = userName;
        this.sessionKey = sessionKey;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.email = email;
        this.phone = phone;
        this.openId = openId;
        this.accessToken = accessToken;
        this.expireTime = expireTime;
        this.refreshToken = refreshToken;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void execute() {
        // The request takes the ten values by position, so this order must match its constructor
        // exactly.
        final SetUserThirdRequest request = new SetUserThirdRequest(this.userName, this.sessionKey, this.nickname, this.avatarUrl, this.email, this.phone, this.openId, this.accessToken, this.expireTime, this.refreshToken);
        // the request is cancelled once it has answered, either way
        request.setSuccessListener(new SetUserThirdRequest.SuccessCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    Logger.log(SetUserThirdImpl.this.tag, "onSuccess------------》model回调获取数据" + json);
                    if (SetUserThirdImpl.this.successCallback != null) {
                        SetUserThirdImpl.this.successCallback.onSuccess(json);
                    }
                    request.cancel();
                } catch (Exception e) {
                    // A callback that throws is logged, and the request is still cancelled.
                    Logger.log(SetUserThirdImpl.this.tag, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        request.setErrorListener(new SetUserThirdRequest.ErrorCallback() {
            @Override
            public void onError(String json) {
                try {
                    Logger.log(SetUserThirdImpl.this.tag, "onError------------》model回调获取数据" + json);
                    if (SetUserThirdImpl.this.errorCallback != null) {
                        SetUserThirdImpl.this.errorCallback.onError(json);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(SetUserThirdImpl.this.tag, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        // Sending last guarantees that both listeners are attached before any reply.
        request.send();
    }
}
