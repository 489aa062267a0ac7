/*
 * Sends a join-group request for a uid to a given url and relays the outcome as a string to
 * whichever listener the caller set. execute builds a fresh JoinGroupRequest on each call, wires a
 * success callback to successListener and a result callback to errorListener, then starts it.
 * Listeners are read when a callback fires, not when execute runs, so they may be set any time
 * before the reply. Either callback cancels the request after relaying.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AcceptGroupMemberCommand;
import com.syvevel.request.JoinGroupRequest;

public class AcceptGroupMemberImpl implements AcceptGroupMemberCommand {
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String TAG = "AcceptGroupMemberimpl";

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * The constructor only stores uid and url; nothing is sent until execute runs.
     */
    public AcceptGroupMemberImpl(String uid, String url) {
        this.uid = uid;
        this.url = url;
    }
    private String uid;
    private String url;

    @Override
    public void execute() {
        JoinGroupRequest joinGroupRequest = new JoinGroupRequest(uid,url);

        joinGroupRequest.setSuccessListener(new JoinGroupRequest.JoinGroupSuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG,  "onSuccess------------》model回调获取数据" + result);
                    // A null listener drops the result, but the request is still cancelled below.
                    if (successListener != null) {
                        successListener.onResult(result);
                    }
                    joinGroupRequest.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (joinGroupRequest != null) {
                        joinGroupRequest.cancel();
                    }
                }
            }
        });

        // The result callback is the failure path: it logs as onError and feeds errorListener.
        joinGroupRequest.setResultListener(new JoinGroupRequest.JoinGroupResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    Logger.log(TAG,  "onError------------》model回调获取数据" + result);
                    if (errorListener != null) {
                        errorListener.onResult(result);
                    }
                    joinGroupRequest.cancel();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (joinGroupRequest != null) {
                        joinGroupRequest.cancel();
                    }
                }
            }
        });

        joinGroupRequest.execute();
    }

    public interface SuccessListener {
        void onResult(String result);
    }

    public interface ErrorListener {
        void onResult(String result);
    }
}
