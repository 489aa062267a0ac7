/*
 * Submits one UserAddadvRequest, built from a user's title, URL type, URL and signing and device
 * values, and relays the result. execute() creates the request, attaches a success and an error
 * callback, and calls send(). Each callback logs the message, passes it on to the caller's
 * matching callback when one is set, and then calls cancel() on the request. The catch blocks call
 * cancel() too, so a callback that throws does not leave the request uncancelled.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UserAddAdvCommand;
import com.syvevel.async.UserAddadvRequest;

import java.lang.ref.SoftReference;

public class UserAddAdv implements UserAddAdvCommand {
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
     * The ten values are stored as given and passed in the same order to UserAddadvRequest. sign,
     * deviceId, version and channel are not computed or checked here.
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
        // The request is held by a local as well as its soft reference, and execute() keeps no
        // field, so it cannot be cancelled from outside.
        final UserAddadvRequest task = new UserAddadvRequest(userId, token, title, urlType, url, extraParam, sign, deviceId, version, channel);
        // Because the local task still holds the request, get() is non-null here and the callbacks
        // are attached.
        SoftReference<UserAddadvRequest> ref = new SoftReference<UserAddadvRequest>(task);
        if (ref != null && ref.get() != null) {
            task.setSuccessCallback(new UserAddadvRequest.SuccessCallback() {
                @Override
                public void onSuccess(String msg) {
                    // The caller's callback runs first and cancel() second. If the callback
                    // throws, the catch logs the exception and cancels there instead.
                    try {
                        Logger.log(TAG, "CardAddadvimpl onSuccess------------》model回调获取数据" + msg);
                        if (successCallback != null)
                            successCallback.onSuccess(msg);
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (ref != null) {
                            task.cancel();
                        }
                    }
                }
            });

            task.setErrorCallback(new UserAddadvRequest.ErrorCallback() {
                @Override
                public void onError(String msg) {
                    try {
                        // When no error callback is set, the message is only logged, and the
                        // request is cancelled anyway.
                        Logger.log(TAG, "CardAddadvimpl onError------------》model回调获取数据" + msg);
                        if (errorCallback != null) {
                            errorCallback.onError(msg);
                        }
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (ref != null) {
                            task.cancel();
                        }
                    }
                }
            });
            // send() runs after both callbacks are set on this same request.
            task.send();
        }

    }

    /**
     * Callers implement these. The fields are read when the request reports back, so late setters
     * still take effect.
     */
    public interface SuccessCallback {
        public void onSuccess(String msg);
    }

    public interface ErrorCallback {
        public void onError(String msg);
    }
}
