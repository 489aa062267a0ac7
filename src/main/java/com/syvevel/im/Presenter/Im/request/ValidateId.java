/*
 * Sends one ValidateIdRequest with a user's material, name, password, channel and extras, and lets
 * it be stopped until a result arrives. start() keeps the request in a field and wires two
 * callbacks. stop() cancels and clears that field, and both callbacks clear it in finally, after
 * which stop() does nothing. On error the listener calls cancelRequest() before clearing the
 * field; on success it only clears it.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.ValidateIdCommand;
import com.syvevel.request.ValidateIdRequest;

public class ValidateId implements ValidateIdCommand {
    private String userId, material, name, password, channel, extras;
    private String TAG = "ValidateIdimpl";
    // get reference of ValidateIdRequest class to send request
    private ValidateIdRequest request;
    private ErrorCallback errorCallback;
    private SuccessCallback successCallback;

    /**
     * The values are stored unchanged and passed in this order to ValidateIdRequest when start()
     * runs.
     */
    public ValidateId(String userId, String material, String name, String password, String channel, String extras) {
        this.userId = userId;
        this.material = material;
        this.name = name;
        this.password = password;
        this.channel = channel;
        this.extras = extras;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void start() {
        // Each start() creates a new request and overwrites the field, so stop() reaches only the
        // latest one.
        request = new ValidateIdRequest(userId, material, name, password, channel, extras);
        request.setSuccessCallback(new ValidateIdRequest.ValidateIdSuccessCallback() {
            @Override
            public void onSuccess(String msg) {
                // This path makes no cancelRequest() call. The finally only drops the field's
                // reference, whether or not the callback throws.
                try {
                    Logger.log(TAG, "ValidateIdimpl onSuccess------------》model回调获取数据" + msg);
                    if (successCallback != null)
                        successCallback.onSuccess(msg);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (request != null) {
                        request = null;
                    }
                }
            }
        });

        request.setErrorCallback(new ValidateIdRequest.ValidateIdErrorCallback() {
            @Override
            public void onError(String msg) {
                try {
                    Logger.log(TAG, "ValidateIdimpl onError------------》model回调获取数据" + msg);
                    if (errorCallback != null) {
                        errorCallback.onError(msg);
                    }
                    // cancelRequest() acts on whatever the field holds at this moment. The finally
                    // then sets the field to null.
                    request.cancelRequest();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (request != null) {
                        request = null;
                    }
                }
            }
        });
        request.sendRequest();
    }

    @Override
    public void stop() {
        // This cancels and forgets the pending request. Calling it again, before start(), or after
        // a listener has cleared the field does nothing.
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
    }

    public interface SuccessCallback {
        public void onSuccess(String msg);
    }

    public interface ErrorCallback {
        public void onError(String msg);
    }
}
