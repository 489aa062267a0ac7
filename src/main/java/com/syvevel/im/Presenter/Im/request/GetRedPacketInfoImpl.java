/*
 * Runs at most one tracked RedPacketInfoRequest at a time in the request field. start cancels any
 * request still held there, builds a new one from the five constructor strings and starts it. stop
 * cancels and clears the field. Each listener forwards the result string to the optional callback.
 * Then, in finally, it cancels and clears the field only if the field still points at the request
 * that listener belongs to. This keeps a reply from a superseded request from clearing a newer
 * one.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.RedPacketInfoRequest;
import com.syvevel.im.Presenter.Im.action.GetRedPacketInfo;

public class GetRedPacketInfoImpl implements GetRedPacketInfo {
    private String TAG = "GetRedPacketInfopl";

    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    /**
     * Holds the latest started request until its reply or stop clears it. It is null when nothing
     * is pending.
     */
    private RedPacketInfoRequest request;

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

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public GetRedPacketInfoImpl(String firstArg, String secondArg, String thirdArg, String fourthArg, String fifthArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
        this.fifthArg = fifthArg;
    }

    @Override
    public void start() {

        // The old request is cancelled but not cleared here, because it is replaced two lines
        // below. If it still replies, its listener sees request != its own current and leaves the
        // new one alone.
        if (request != null) {
            request.cancelRequest();
        }
        // Captured per call so each listener can tell whether the field still holds its own
        // request. For example, start A then start B gives request == B, so a late reply from A
        // skips cleanup and B's reply cancels B and sets the field to null.
        final RedPacketInfoRequest current = new RedPacketInfoRequest(firstArg, secondArg, thirdArg, fourthArg, fifthArg);
        request = current;
        request.setSuccessListener(new RedPacketInfoRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "GetRedPacketInfopl onSuccess------------》model回调获取数据" + result);
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // The field may already be null if stop ran first, or hold a newer request, hence the check.
                    if (request == current) {
                        request.cancelRequest();
                        request = null;
                    }
                }
            }
        });
        request.setFailureListener(new RedPacketInfoRequest.FailureListener() {
            @Override
            public void onFailure(String result) {

                try {
                    Logger.log(TAG, "GetRedPacketInfopl onError------------》model回调获取数据" + result);
                    if (errorCallback != null) {
                        errorCallback.onError(result);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // After stop, request is null, so null == current is false and the cancel is
                    // skipped here, since stop already cancelled it.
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
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
    }
}
