/*
 * Each execute() creates its own GetCardIdRequest, wires a success and a failure callback to it,
 * and starts it; this object keeps no handle to the request afterwards. Both callbacks follow the
 * same order: log, forward to the listener field if one is set, then cancel the request. If the
 * listener throws, the catch logs it and cancels the request instead. The listener fields are
 * looked up at callback time, so changing them after execute() affects callbacks still to come.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.ChatHistory;
import com.syvevel.request.GetCardIdRequest;
import java.lang.ref.SoftReference;

/**
 * Sends one GetCardIdRequest per execute() and passes the result JSON or the error code to the
 * optional listeners.
 */
public class CardIdByCardNo implements ChatHistory {

    private static final String tag = "GetCardIdByCardNoimpl";

    /**
     * Stored as given and handed to every new GetCardIdRequest; they are not checked for null or
     * empty values.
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

    public CardIdByCardNo(String appId, String userId, String token, String pageIndex) {
        this.appId = appId;
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
    }

    @Override
    public void execute() {
        // The request is held strongly by a local as well as through requestRef, so it stays
        // reachable for the check below and for the callbacks.
        final GetCardIdRequest task = new GetCardIdRequest(appId, userId, token, pageIndex);
        final SoftReference<GetCardIdRequest> requestRef = new SoftReference<GetCardIdRequest>(task);

        if (requestRef != null && requestRef.get() != null) {

            task.setSuccessCallback(new GetCardIdRequest.SuccessCallback() {
                @Override
                public void onSuccess(String resultJson) {
                    try {
                        Logger.log(tag, "GetCardIdByCardNoimpl onSuccess------------》model回调获取数据" + resultJson);
                        // Without a success listener the JSON is only written to the log.
                        if (successListener != null) {
                            successListener.onSuccess(resultJson);
                        }

                        // Cancel after delivery. The catch path cancels too, so a throwing
                        // listener still leaves the request cancelled and the exception stays
                        // inside the callback.
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                        if (requestRef != null) {
                            task.cancel();
                        }
                    }
                }
            });

            task.setFailureCallback(new GetCardIdRequest.FailureCallback() {
                @Override
                public void onFailure(String errorCode) {
                    try {
                        Logger.log(tag, "GetCardIdByCardNoimpl onError------------》model回调获取数据" + errorCode);
                        if (errorListener != null) {
                            // The error code is forwarded unchanged and no retry is made.
                            errorListener.onError(errorCode);
                        }

                        // Cancelled once the caller has been told of the failure.
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                        if (requestRef != null) {
                            task.cancel();
                        }
                    }
                }
            });


            // Started last, after both callbacks are attached, so no reply can arrive before they
            // are in place.
            task.start();
        }
    }
}
