/*
 * Submits a task with a title, content and remark for a user as a command. execute() builds a
 * GetTaskMyRequest from the stored values, installs its success and error callbacks, and sends it.
 * A result moves from the request's callback into the caller's SuccessCallback or ErrorCallback.
 * Those are read from the fields when the result arrives. cancelRequest() is then called on both
 * the normal path and the exception path.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AddMyTaskCommand;
import com.syvevel.request.GetTaskMyRequest;

public class AddMyTask implements AddMyTaskCommand {
    private String userId, token, title, content, remark;
    private String TAG = "AddMyTaskimpl";

    /**
     * The values are stored unchanged, and any nulls are passed to the request as they are.
     */
    public AddMyTask(String userId, String token, String title, String content, String remark) {
        this.userId = userId;
        this.token = token;
        this.title = title;
        this.content = content;
        this.remark = remark;
    }

    private SuccessCallback successCallback;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    private ErrorCallback errorCallback;

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void execute() {
        // The request is created anew on each execute(), so repeated calls send separate requests.
        final GetTaskMyRequest requester = new GetTaskMyRequest(userId, token, title, content, remark);

        requester.setSuccessCallback(new GetTaskMyRequest.GetTaskMySuccessCallback() {
            @Override
            public void onSuccess(String msg) {
                // If the caller's callback throws, the catch logs it and still calls
                // cancelRequest(). The exception does not reach the request object.
                try {
                    Logger.log(TAG, "AddMyTaskimpl onSuccess------------》model回调获取数据" + msg);
                    if (successCallback != null)
                        successCallback.onSuccess(msg);
                    requester.cancelRequest();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (requester != null) {
                        requester.cancelRequest();
                    }
                }

            }
        });

        requester.setErrorCallback(new GetTaskMyRequest.GetTaskMyErrorCallback() {
            @Override
            public void onError(String msg) {
                // With no error callback set, the message is only logged, and the request is
                // cancelled all the same.
                try {
                    Logger.log(TAG, "AddMyTaskimpl onError------------》model回调获取数据" + msg);
                    if (errorCallback != null) {
                        errorCallback.onError(msg);
                    }
                    requester.cancelRequest();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (requester != null) {
                        requester.cancelRequest();
                    }
                }
            }
        });
        // sendRequest() runs only after both callbacks are wired.
        requester.sendRequest();
    }

    /**
     * The callback types that callers implement. Each receives the request's message string.
     */
    public interface SuccessCallback {
        public void onSuccess(String msg);
    }

    public interface ErrorCallback {
        public void onError(String msg);
    }
}
