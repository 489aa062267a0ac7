package com.syvevel.mgc.request;

/**
 * Gives YJC to another user (transfer_mgc): the receiver's id, the amount and a remark.
 */
public class TransferMgcRequest extends MgcActionRequest {
    private TransferMgcSuccessCallback successCallback;
    private TransferMgcErrorCallback errorCallback;

    public interface TransferMgcSuccessCallback {
        void onSuccess(String result);
    }

    public interface TransferMgcErrorCallback {
        void onError(String result);
    }

    public TransferMgcRequest(String userId, String recvId, String mgcAmount, String remark, String userInfo, String phoneInfo, String url) {
        super("transfer_mgc", url, userInfo, "user_id", userId, "recv_id", recvId, "mgc_amt", mgcAmount, "remark", remark);
    }

    public void setSuccessCallback(TransferMgcSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(TransferMgcErrorCallback errorCallback) {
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
