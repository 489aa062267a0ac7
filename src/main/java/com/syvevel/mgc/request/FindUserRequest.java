package com.syvevel.mgc.request;

import com.json.JsonHelper;

/**
 * Finds the user who owns a YJC address (get_user_by_addr): success gets that user's id; an address of no user is an error.
 */
public class FindUserRequest extends MgcActionRequest {
    private FindUserSuccessCallback successCallback;
    private FindUserErrorCallback errorCallback;

    public interface FindUserSuccessCallback {
        void onSuccess(String result);
    }

    public interface FindUserErrorCallback {
        void onError(String result);
    }

    public FindUserRequest(String userId, String address, String userInfo, String phoneInfo, String url) {
        super("get_user_by_addr", url, userInfo, "user_id", userId, "address", address);
    }

    public void setSuccessCallback(FindUserSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(FindUserErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    protected void onReply(String returnString) {
        if (successCallback != null) {
            successCallback.onSuccess(JsonHelper.getString2(JsonHelper.getString2(returnString, "data"), "user_id"));
        }
    }

    @Override
    protected void onFailed(String returnString) {
        if (errorCallback != null) {
            errorCallback.onError(returnString);
        }
    }
}
