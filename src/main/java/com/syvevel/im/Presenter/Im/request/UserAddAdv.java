package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.ImCommand090;
import com.syvevel.async.UserAddadvRequest;

import java.lang.ref.SoftReference;

public class UserAddAdv implements ImCommand090 {
    private SuccessCallback successCallback;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    private ErrorCallback errorCallback;

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    private String userId, token, title, urlType, url, extraParam, sign, deviceId, version, channel;

    /**
     * The values are passed to UserAddadvRequest in exactly this order. All ten are Strings, so
     * swapped arguments compile without complaint.
     */
    public UserAddAdv(String userId, String token, String title, String urlType, String url, String extraParam, String sign, String deviceId, String version, String channel) {
        this.userId = userId;
        this.token = token;
        this.title = title;
        this.urlType = urlType;
        this.url = url;
        this.extraParam = extraParam;
        this.sign = sign;
        this.deviceId = deviceId;
        this.version = version;
        this.channel = channel;
    }

    private static final String TAG = "UserAddadvimpl";

    @Override
    public void execute() {
        // The request is held only through this local soft reference, and execute() keeps no
        // field, so it cannot be cancelled from outside.
        SoftReference<UserAddadvRequest> ref = new SoftReference<UserAddadvRequest>(new UserAddadvRequest(userId, token, title, urlType, url, extraParam, sign, deviceId, version, channel));
        // If get() is already null, nothing is sent and no callback fires.
        if (ref != null && ref.get() != null) {
            ref.get().setSuccessCallback(new UserAddadvRequest.SuccessCallback() {
                @Override
                public void onSuccess(String msg) {
                    try {
                        // The log text starts with CardAddadvimpl rather than the TAG value;
                        // search the logs for both.
                        Logger.log(TAG, "CardAddadvimpl onSuccess------------》model回调获取数据" + msg);
                        if (successCallback != null)
                            successCallback.onSuccess(msg);
                        // Reached only if the caller's callback returned normally; the catch
                        // branch cancels after logging instead.
                        ref.get().cancel();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (ref != null) {
                            ref.get().cancel();
                        }
                    }
                }
            });

            ref.get().setErrorCallback(new UserAddadvRequest.ErrorCallback() {
                @Override
                public void onError(String msg) {
                    try {
                        Logger.log(TAG, "CardAddadvimpl onError------------》model回调获取数据" + msg);
                        if (errorCallback != null) {
                            errorCallback.onError(msg);
                        }
                        ref.get().cancel();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (ref != null) {
                            ref.get().cancel();
                        }
                    }
                }
            });
            // Both callbacks are attached before send().
            ref.get().send();
        }

    }

    public interface SuccessCallback {
        public void onSuccess(String msg);
    }

    public interface ErrorCallback {
        public void onError(String msg);
    }
}
