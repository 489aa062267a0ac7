/*
 * Relays offline pushes from WsNoticeDispatcher to a success or an error callback. execute()
 * registers this object through the dispatcher's static setter, and from then on each pushed
 * message arrives in onOfflineMessagePush, which logs it and routes it by whether it has content.
 */
package com.syvevel.im.Presenter.Im.request;

import android.text.TextUtils;

import com.syvevel.im.Presenter.Im.action.ReceivedMsgListenCommand;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.log.Logger;

public class ReceivedMsgSocketListener implements ReceivedMsgListenCommand, WsNoticeDispatcher.OfflinePushCallback {
    private ReceivedMsgListenerSuccessCallback successCallback;
    private ReceivedMsgListenerErrorCallback errorCallback;
    private String logTag = "ShowReceivedMsgModelimpl";



    public interface ReceivedMsgListenerSuccessCallback {
        void onSuccess(String result);
    }

    public void setSuccessCallback(ReceivedMsgListenerSuccessCallback callback) {
        this.successCallback = callback;
    }


    public interface ReceivedMsgListenerErrorCallback {
        void onError(String result);
    }

    public void setErrorCallback(ReceivedMsgListenerErrorCallback callback) {
        this.errorCallback = callback;
    }




            @Override
            public void execute() {
                // register this instance to receive offline pushes from the websocket
                WsNoticeDispatcher.setOfflinePushCallback(this);

            }


    /**
     * A null or empty message goes to the error callback with that same value, so onError can
     * receive null; any other message goes to the success callback. An Exception from either
     * callback is caught and logged here, so it does not reach the dispatcher.
     */
    @Override
    public void onOfflineMessagePush(String message) {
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
