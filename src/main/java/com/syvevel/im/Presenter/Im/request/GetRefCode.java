/*
 * Sends one AddRefCodeRequest, built from the user, message, superCode, sign, device and extra
 * values, and routes its outcome to callbacks held only through weak references. The setters wrap
 * the caller's callbacks in WeakReference, so a callback that nothing else refers to can be
 * collected. The result is then logged but delivered to no one. execute() wires the two request
 * callbacks, sends the request, and ends each path by calling cancelRequest().
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AddRefCodeCommand;
import com.syvevel.request.AddRefCodeRequest;

import java.lang.ref.WeakReference;

public class GetRefCode implements AddRefCodeCommand {
    private String userId, message, superCode, sign, deviceId, extraInfo;
    private static final String TAG = "GetRefCodeimpl";
    /**
     * These stay null until a setter runs. The listeners check for that before calling get().
     */
    private WeakReference<SuccessCallback> successCallbackRef;
    private WeakReference<ErrorCallback> errorCallbackRef;
    private GetRefCode.SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    /**
     * The values are kept as given and passed in this order to AddRefCodeRequest.
     */
    public GetRefCode(String userId, String message, String superCode, String sign, String deviceId, String extraInfo) {
        this.userId = userId;
        this.message = message;
        this.superCode = superCode;
        this.sign = sign;
        this.deviceId = deviceId;
        this.extraInfo = extraInfo;

    }

    /**
     * Only a weak reference is stored, so the caller must keep its own strong reference to the
     * callback until a result arrives. An anonymous callback passed inline may be cleared before
     * then.
     */
    public void setSuccessCallback(GetRefCode.SuccessCallback successCallback) {
        this.successCallbackRef = new WeakReference<>(successCallback);
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallbackRef = new WeakReference<>(errorCallback);
    }

    @Override
    public void execute() {
        // The request is held strongly by a local as well as weakly, so it stays reachable for the
        // check below and for the callbacks.
        final AddRefCodeRequest task = new AddRefCodeRequest(userId, message, superCode, sign, deviceId, extraInfo);
        final WeakReference<AddRefCodeRequest> ref = new WeakReference<>(task);
        if (ref != null && ref.get() != null) {
            task.setSuccessCallback(new AddRefCodeRequest.AddRefCodeSuccessCallback() {
                @Override
                public void onSuccess(String msg) {
                    try {
                        Logger.log(TAG, "onSuccess------------》model回调获取数据" + msg);
                        // With no callback set, or one already collected, the message is only
                        // logged, and the request is still cancelled on the next line.
                        if (successCallbackRef != null && successCallbackRef.get() != null)
                            successCallbackRef.get().onSuccess(msg);
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        // Unlike the other commands, the catch re-checks get() before it cancels.
                        if (ref != null && ref.get() != null) {
                            task.cancelRequest();
                        }
                    }

                }
            });

            task.setErrorCallback(new AddRefCodeRequest.AddRefCodeErrorCallback() {
                @Override
                public void onError(String msg) {
                    try {
                        Logger.log(TAG, "onError------------》model回调获取数据" + msg);
                        // The error path checks its weak reference the same way, so a missing
                        // error callback just drops the message after logging it.
                        if (errorCallbackRef != null && errorCallbackRef.get() != null) {
                            errorCallbackRef.get().onError(msg);
                        }
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (ref != null && ref.get() != null) {
                            task.cancelRequest();
                        }
                    }
                }
            });
            // sendRequest() runs last, once both callbacks are attached to the same task that the
            // listeners later cancel.
            task.sendRequest();
        }
    }

    /**
     * These are held weakly by this class, so implementations must be kept alive by the caller.
     */
    public interface SuccessCallback {
        public void onSuccess(String msg);
    }

    public interface ErrorCallback {
        public void onError(String msg);
    }
}
