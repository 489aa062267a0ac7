/*
 * Sends a CardWifiRequest built from the four constructor strings each time execute() runs. It
 * relays the outcome through two optional listener fields. On success the JSON goes to the success
 * listener and on failure the error code goes to the error listener. In both cases the request is
 * then cancelled with cancelRequest(), even if the listener throws, because the catch logs the
 * exception and cancels. Listeners are read when a callback fires, not at execute(), and no
 * reference to the request is kept on this object.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.Payment;
import com.syvevel.request.CardWifiRequest;
import java.lang.ref.SoftReference;

public class CardWifiInfo implements Payment {

    private static final String tag = "GetCardWifiInfoimpl";

    /**
     * Kept only to build each CardWifiRequest; nothing here reads or validates them otherwise.
     */
    private String appId, userId, token, pageIndex;
    //成功回调接口；
    private SuccessListener successListener;
    //失败回调接口；
    private ErrorListener errorListener;


    // Callback interface for delivering the results.
    public interface SuccessListener {
        void onSuccess(String json);
    }

    // Error callback interface
    public interface ErrorListener {
        void onError(String errorCode);
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public CardWifiInfo(String appId, String userId, String token, String pageIndex) {
        this.appId = appId;
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
    }

    @Override
    public void execute() {
        // The request is held strongly by a local as well as through requestRef, so it stays
        // reachable for the check below and for the callbacks.
        final CardWifiRequest task = new CardWifiRequest(appId, userId, token, pageIndex);
        final SoftReference<CardWifiRequest> requestRef = new SoftReference<CardWifiRequest>(task);

        if (requestRef != null && requestRef.get() != null) {

            // The callbacks capture the local task, so each one cancels the very request it came
            // from even if execute() runs again meanwhile.
            task.setSuccessCallback(new CardWifiRequest.CardWifiSuccessCallback() {
                @Override
                public void onSuccess(String resultJson) {
                    try {
                        Logger.log(tag, "GetCardWifiInfoimpl onSuccess------------》model回调获取数据" + resultJson);
                        // A missing listener means the JSON is logged and then discarded.
                        if (successListener != null) {
                            successListener.onSuccess(resultJson);
                        }

                        // Cancel after handing the result on; if the listener throws, the catch
                        // logs and performs the same cancel.
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                        if (requestRef != null) {
                            task.cancelRequest();
                        }
                    }
                }
            });

            task.setFailureCallback(new CardWifiRequest.CardWifiFailureCallback() {
                @Override
                public void onFailure(String errorCode) {
                    try {
                        Logger.log(tag, "GetCardWifiInfoimpl onError------------》model回调获取数据" + errorCode);
                        if (errorListener != null) {
                            // The code is forwarded as received; no retry or mapping happens here.
                            errorListener.onError(errorCode);
                        }

                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                        if (requestRef != null) {
                            task.cancelRequest();
                        }
                    }
                }
            });


            // Started only after both callbacks are set.
            task.startRequest();
        }
    }
}
