package com.syvevel.mgc.request;

/**
 * Renames one of the user's YJC addresses (modify_mgc_addr): the address and its new label.
 */
public class ModifyMgcAddrRequest extends MgcActionRequest {
    private ModifyMgcAddrSuccessCallback successCallback;
    private ModifyMgcAddrErrorCallback errorCallback;

    public interface ModifyMgcAddrSuccessCallback {
        void onSuccess(String result);
    }

    public interface ModifyMgcAddrErrorCallback {
        void onError(String result);
    }

    public ModifyMgcAddrRequest(String address, String label, String token, String userInfo, String phoneInfo, String url) {
        super("modify_mgc_addr", url, userInfo, "address", address, "label", label, "token", token);
    }

    public void setSuccessCallback(ModifyMgcAddrSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ModifyMgcAddrErrorCallback errorCallback) {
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
