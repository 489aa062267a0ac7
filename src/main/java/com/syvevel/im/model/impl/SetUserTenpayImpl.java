/*
 * Sends a set-user request for a Tenpay account through a SetUserTenpayRequest, carrying user
 * name, session key, nickname, avatar URL, email and phone, and relays the reply JSON to optional
 * callbacks. Callers register a success and an error callback, then call execute(), which builds a
 * request, attaches listeners that log and forward the reply, and sends it. A callback is looked
 * up when the reply arrives, so setting it late still works if done before then. Once the reply
 * has been handled, or a callback has thrown, the request is cancelled.
 */
package com.syvevel.im.model.impl;

import com.log.Logger;
import com.syvevel.im.api.CardQueryModel;
import com.syvevel.request.SetUserTenpayRequest;

public class SetUserTenpayImpl implements CardQueryModel {
    private String tag = "SetUserTenpayimpl";
    private String userName;
    private String sessionKey;
    private String nickname;
    private String avatarUrl;
    private String email;
    private String phone;
    /**
     * Null by default; when unset, a reply of that kind is logged and the request is still
     * cancelled.
     */
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public interface ErrorCallback {
        void onError(String str);
    }

    public interface SuccessCallback {
        void onSuccess(String str);
    }

    public SetUserTenpayImpl(String userName, String sessionKey, String nickname, String avatarUrl, String email, String phone) {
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
        // Each execute() creates its own request from the stored fields, so several calls send
        // several requests.
        final SetUserTenpayRequest request = new SetUserTenpayRequest(this.userName, this.sessionKey, this.nickname, this.avatarUrl, this.email, this.phone);
        // the request is cancelled once it has answered, either way
        request.setSuccessListener(new SetUserTenpayRequest.SuccessCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    Logger.log(SetUserTenpayImpl.this.tag, "onSuccess------------》model回调获取数据" + json);
                    if (SetUserTenpayImpl.this.successCallback != null) {
                        SetUserTenpayImpl.this.successCallback.onSuccess(json);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(SetUserTenpayImpl.this.tag, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        request.setErrorListener(new SetUserTenpayRequest.ErrorCallback() {
            @Override
            public void onError(String json) {
                try {
                    Logger.log(SetUserTenpayImpl.this.tag, "onError------------》model回调获取数据" + json);
                    if (SetUserTenpayImpl.this.errorCallback != null) {
                        SetUserTenpayImpl.this.errorCallback.onError(json);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(SetUserTenpayImpl.this.tag, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        // The send comes after both listeners are set, so no reply can arrive without one.
        request.send();
    }
}
