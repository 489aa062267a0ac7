/*
 * Relays messages from WsNoticeDispatcher to a success or an error callback. execute() registers
 * this object through the dispatcher's static setMessageCallback, after which each message arrives
 * in onMessageReceived, is logged, and is routed by whether it has content.
 */
package com.syvevel.im.Presenter.Im.request;

import android.text.TextUtils;

import com.syvevel.im.Presenter.Im.action.ReceivedMsgSocketCommand;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.log.Logger;

public class ReceivedMsgSocketPresenter implements ReceivedMsgSocketCommand, WsNoticeDispatcher.ChatMessageCallback {
    private ReceivedMsgSocketSuccessCallback successCallback;
    private ReceivedMsgSocketErrorCallback errorCallback;
    private String logTag = "ShowReceivedMsgModelimpl";



    public interface ReceivedMsgSocketSuccessCallback {
        void onSuccess(String result);
    }

    public void setSuccessCallback(ReceivedMsgSocketSuccessCallback callback) {
        this.successCallback = callback;
    }


    public interface ReceivedMsgSocketErrorCallback {
        void onError(String result);
    }

    public void setErrorCallback(ReceivedMsgSocketErrorCallback callback) {
        this.errorCallback = callback;
    }




            @Override
            public void execute() {
                // register this instance to receive messages from the websocket
                WsNoticeDispatcher.setMessageCallback(this);

            }

    /**
     * Routing uses TextUtils.isEmpty: null or an empty string goes to the error callback
     * unchanged, so onError can receive null, and anything else goes to the success callback. An
     * Exception from either callback is caught and logged here rather than passed back to the
     * dispatcher.
     */
    @Override
    public void onMessageReceived(String message) {
        Logger.log(logTag, "receive from ws...." + message);
        try {
            if (!TextUtils.isEmpty(message)) {

                if (successCallback != null) {
                    successCallback.onSuccess(message);
                }
            } else {
                if (errorCallback != null) {
                    errorCallback.onError(message);
                }

            }
        } catch (Exception e) {
            Logger.log(logTag, "receive from ws...." + e.toString());
        }
    }
}
