/*
 * Sends one AddDynamicComment request, built from the user, token, dynamic id, page, remark,
 * extra, lastTime and action values, and relays its outcome. execute() wraps the new request in a
 * SoftReference. Because the local variable also holds the request strongly, the check finds it
 * present, so the callbacks are attached and sendRequest() runs. Each listener logs the message,
 * forwards it to the matching callback when one is set, and calls cancelRequest().
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AddDynamicCommentCommand;
import com.syvevel.request.AddDynamicComment;

import java.lang.ref.SoftReference;

public class GetDynamic implements AddDynamicCommentCommand {
    /**
     * The eight values are kept as given and passed in the same order to AddDynamicComment. page
     * and lastTime stay strings and are not parsed here.
     */
    public GetDynamic(String userId, String token, String dynamicId, String page, String remark, String extraInfo, String lastTime, String action) {
        this.userId = userId;
        this.token = token;
        this.dynamicId = dynamicId;
        this.page = page;
        this.remark = remark;
        this.extraInfo = extraInfo;
        this.lastTime = lastTime;
        this.action = action;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }


    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * These are read only by execute(). The callback fields are read when a result arrives, not
     * when execute() runs.
     */
    private String userId, token, dynamicId, page, remark, extraInfo, lastTime, action;
    private static final String TAG = "GetDynamicimpl";
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    @Override
    public void execute() {
        // get reference of the AddDynamicComment class to send request
        final AddDynamicComment task = new AddDynamicComment(userId, token, dynamicId, page, remark, extraInfo, lastTime, action);
        // The task local keeps the request strongly reachable, so get() here cannot return null.
        SoftReference<AddDynamicComment> ref = new SoftReference<AddDynamicComment>(task);
        if (ref != null && ref.get() != null) {
            task.setSuccessCallback(new AddDynamicComment.SuccessCallback() {
                @Override
                public void onSuccess(String msg) {
                    // cancelRequest() follows the caller's callback. If that callback throws, the
                    // catch logs it and cancels there instead. If cancelRequest() itself threw,
                    // the catch calls it a second time.
                    try {
                        Logger.log(TAG, "AddDynamicCommentimpl onSuccess------------》model回调获取数据" + msg);
                        if (successCallback != null)
                            successCallback.onSuccess(msg);
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (ref != null) {
                            task.cancelRequest();
                        }
                    }

                }
            });

            // AddDynamicComment reports failures through onFailure. Here that is mapped onto this
            // class's ErrorCallback.onError with the same message.
            task.setFailureCallback(new AddDynamicComment.FailureCallback() {
                @Override
                public void onFailure(String msg) {
                    try {
                        Logger.log(TAG, "AddDynamicCommentimpl onError------------》model回调获取数据" + msg);
                        if (errorCallback != null) {
                            errorCallback.onError(msg);
                        }
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (ref != null) {
                            task.cancelRequest();
                        }
                    }
                }
            });
            // The request is sent only after both callbacks are set.
            task.sendRequest();
        }
    }

    /**
     * Callers implement these to receive the message string on each outcome.
     */
    public interface SuccessCallback {
        public void onSuccess(String msg);
    }

    public interface ErrorCallback {
        public void onError(String msg);
    }
}
