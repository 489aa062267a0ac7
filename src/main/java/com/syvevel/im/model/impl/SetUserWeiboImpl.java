/*
 * Sends a set-user request for a Weibo account through a SetUserWeiboTask, carrying user name,
 * session key, nickname, avatar URL, email and phone, and relays the reply JSON to optional
 * callbacks. The task's SuccessListener and FailureListener are mapped onto this class's
 * SuccessCallback and ErrorCallback. The callbacks are read when the reply arrives, so they need
 * only be set before then. Each execute() builds a fresh task, wires both listeners and calls
 * sendRequest(), and the task is cancelled once its reply is handled, even if a callback throws.
 */
package com.syvevel.im.model.impl;

import com.log.Logger;
import com.syvevel.im.api.ModelTask;
import com.syvevel.request.SetUserWeiboTask;

public class SetUserWeiboImpl implements ModelTask {
    private String tag = "SetUserWeiboimpl";
    private String userName;
    private String sessionKey;
    private String nickname;
    private String avatarUrl;
    private String email;
    private String phone;
    /**
     * Null unless set; a reply with no matching callback is only logged.
     */
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    public interface ErrorCallback {
        void onError(String str);
    }

    public interface SuccessCallback {
        void onSuccess(String str);
    }

    public SetUserWeiboImpl(String userName, String sessionKey, String nickname, String avatarUrl, String email, String phone) {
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
        // Built fresh on every call from the values stored at construction.
        final SetUserWeiboTask request = new SetUserWeiboTask(this.userName, this.sessionKey, this.nickname, this.avatarUrl, this.email, this.phone);
        // the request is cancelled once it has answered, either way
        request.setSuccessListener(new SetUserWeiboTask.SuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    Logger.log(SetUserWeiboImpl.this.tag, "onSuccess------------》model回调获取数据" + json);
                    if (SetUserWeiboImpl.this.successCallback != null) {
                        SetUserWeiboImpl.this.successCallback.onSuccess(json);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(SetUserWeiboImpl.this.tag, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        request.setFailureListener(new SetUserWeiboTask.FailureListener() {
            @Override
            public void onFailure(String json) {
                try {
                    Logger.log(SetUserWeiboImpl.this.tag, "onError------------》model回调获取数据" + json);
                    if (SetUserWeiboImpl.this.errorCallback != null) {
                        SetUserWeiboImpl.this.errorCallback.onError(json);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(SetUserWeiboImpl.this.tag, e.toString());
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        });
        // Started last so both listeners are attached before any reply can arrive.
        request.sendRequest();
    }
}
