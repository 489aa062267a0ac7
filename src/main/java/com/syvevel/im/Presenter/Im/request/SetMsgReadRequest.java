/*
 * Runs one mark-read call per execute() and relays its reply. The constructor stores five strings;
 * execute() builds the inner request from them, attaches a success and a failure callback, then
 * starts it. Each of those callbacks logs the reply, forwards it to the callback held here when
 * one is set, and cancels the inner request.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SetMsgReadCommand;
import com.log.Logger;

/**
 * Adapts com.syvevel.request.SetMsgReadRequest to SetMsgReadCommand. execute() sends the inner
 * request and passes its reply to whichever callback is set here.
 */
public class SetMsgReadRequest implements SetMsgReadCommand {
    private String userId;
    private String sessionToken;
    private String peerId;
    private String messageId;
    private String sessionId;
    private SetMsgReadSuccessCallback successCallback;
    private SetMsgReadErrorCallback errorCallback;
    private String logTag = "SetMsgReadimpl";



    /**
     * No value is checked; they reach the inner request in the order userId, sessionToken, peerId,
     * messageId, sessionId, so the two argument lists must stay aligned.
     */
    public SetMsgReadRequest(String userId, String sessionToken, String peerId, String messageId, String sessionId) {
        this.userId = userId;
        this.sessionToken = sessionToken;
        this.peerId = peerId;
        this.messageId = messageId;
        this.sessionId = sessionId;
    }


    public interface SetMsgReadSuccessCallback {
        void onSuccess(String result);
    }

    public void setSuccessCallback(SetMsgReadSuccessCallback callback) {
        this.successCallback = callback;
    }


    public interface SetMsgReadErrorCallback {
        void onError(String result);
    }

    public void setErrorCallback(SetMsgReadErrorCallback callback) {
        this.errorCallback = callback;
    }


    @Override
    public void execute() {
        // A new instance per execute() means repeated calls send separate requests, each with its
        // own callbacks.
        final com.syvevel.request.SetMsgReadRequest request = new com.syvevel.request.SetMsgReadRequest(userId, sessionToken, peerId, messageId, sessionId);

        request.setSuccessCallback(new com.syvevel.request.SetMsgReadRequest.SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(logTag, "onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                    if (request != null)
                        request.cancel();
                }

            }
        });
        // The inner FailureCallback's onFailure is mapped to this class's onError, passing the
        // result string unchanged; cancel is reached whether the callback returns or throws an
        // Exception.
        request.setFailureCallback(new com.syvevel.request.SetMsgReadRequest.FailureCallback() {
            @Override
            public void onFailure(String result) {
                try {
                    Logger.log(logTag, "onError------------》model回调获取数据" + result);
                    if (errorCallback != null) {
                        errorCallback.onError(result);
                    }
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                    if (request != null)
                        request.cancel();
                }
            }
        });
        // Started only after both callbacks are attached, so either reply finds its handler.
        request.start();

    }
}
