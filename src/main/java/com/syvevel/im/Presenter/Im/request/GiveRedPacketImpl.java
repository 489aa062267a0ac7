/*
 * Sends a RedPacketRequest built from five constructor strings and tracks at most one pending
 * request in the request field. start cancels any request still held, then stores and starts a new
 * one. stop cancels and clears the field. Each listener passes the result string to the optional
 * callback. Then, in finally, it cancels and clears the field only if the field still holds that
 * listener's own request, so a late reply from an older request leaves a newer one running.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.RedPacketRequest;
import com.syvevel.im.Presenter.Im.action.GiveRedPacket;

public class GiveRedPacketImpl implements GiveRedPacket {
    private String TAG = "GiveRedPacketpl";

    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    /**
     * The latest started request. It is null before the first start and after a reply or stop
     * clears it.
     */
    private RedPacketRequest request;

    public interface SuccessCallback {

        void onSuccess(String result);

    }

    public interface ErrorCallback {
        void onError(String result);
    }


    private String firstArg;
    private String secondArg;
    private String thirdArg;
    private String fourthArg;
    private String fifthArg;
    // Never assigned
    private String spareArg;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * The order of assignments here has no effect; the values reach RedPacketRequest in
     * first-to-fifth order.
     */
    public GiveRedPacketImpl(String firstArg, String secondArg, String thirdArg, String fourthArg, String fifthArg) {
        this.secondArg = secondArg;
        this.firstArg = firstArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;

    }


    @Override
    public void start() {
        // The previous request is cancelled. Its listeners compare the field against their own
        // current, so if it still replies it does not touch the replacement.
        if (request != null) {
            request.cancelRequest();
        }
        // current fixes which request this call's listeners belong to. For example, after start A
        // and start B, request == B, so A's reply skips cleanup and B's reply cancels B and nulls
        // the field.
        final RedPacketRequest current = new RedPacketRequest(firstArg, secondArg, thirdArg, fourthArg, fifthArg);
        request = current;

        request.setSuccessListener(new RedPacketRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "GetRedPacketpl onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (request == current) {
                        request.cancelRequest();
                        request = null;
                    }
                }
            }
        });
        request.setFailureListener(new RedPacketRequest.FailureListener() {
            @Override
            public void onFailure(String result) {

                try {
                    Logger.log(TAG, "GetRedPacketpl onError------------》model回调获取数据" + result);
                    if (errorCallback != null) {
                        errorCallback.onError(result);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // After stop, request is null and the check fails, so cleanup is not repeated.
                    if (request == current) {
                        request.cancelRequest();
                        request = null;
                    }
                }

            }
        });
        request.startRequest();
    }

    @Override
    public void stop() {
        // Does nothing when no request is pending, for example after a reply has already cleared
        // the field.
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
    }
}
