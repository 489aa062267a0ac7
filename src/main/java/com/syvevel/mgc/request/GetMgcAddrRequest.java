package com.syvevel.mgc.request;

/**
 * The user's YJC receiving address (get_mgc_addr): success gets the reply's "return" object, whose data.address is the address.
 */
public class GetMgcAddrRequest extends MgcActionRequest {
    private GetMgcAddrSuccessCallback successCallback;
    private GetMgcAddrErrorCallback errorCallback;

    public interface GetMgcAddrSuccessCallback {
        void onSuccess(String result);
    }

    public interface GetMgcAddrErrorCallback {
        void onError(String result);
    }

    public GetMgcAddrRequest(String userId, String userInfo, String phoneInfo, String url) {
        super("get_mgc_addr", url, userInfo, "user_id", userId);
    }

    public void setSuccessCallback(GetMgcAddrSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(GetMgcAddrErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    protected void onReply(String returnString) {
        if (successCallback != null) {
            successCallback.onSuccess(returnString);
        }
    }

    @Override
    protected void onFailed(String returnString) {
        if (errorCallback != null) {
            errorCallback.onError(returnString);
        }
    }
}
