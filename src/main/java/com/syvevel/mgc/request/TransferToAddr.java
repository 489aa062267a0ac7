package com.syvevel.mgc.request;

import com.syvevel.net.TransferMgcToAddrTask;

/**
 * Sends YJC to an address that no user of the app owns, through TransferMgcToAddrTask
 * (transfer_mgc_to_addr): success gets the reply, failure the error.
 */
public class TransferToAddr {
    private final TransferMgcToAddrTask task;

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface FailureCallback {
        void onFailure(String msg);
    }

    public TransferToAddr(String userId, String recvAddr, String mgcAmount, String remark, String userInfo,
                          String phoneInfo, String url) {
        task = new TransferMgcToAddrTask(userId, recvAddr, mgcAmount, remark, userInfo, phoneInfo, url);
    }

    public void setSuccessListener(final SuccessCallback callback) {
        task.setSuccessListener(new TransferMgcToAddrTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

    public void setFailureListener(final FailureCallback callback) {
        task.setErrorListener(new TransferMgcToAddrTask.ErrorListener() {
            @Override
            public void onError(String msg) {
                callback.onFailure(msg);
            }
        });
    }

    public void startTransfer() {
        task.send();
    }

    public void cancelTransfer() {
        task.cancel();
    }
}
