/*
 * Requests mall usernames for a mall id and page and relays the reply string to optional success
 * or error listeners. Each execute() builds a MallUsernameRequest, maps its success callback to
 * the success listener and its failure callback to the error listener, then calls start(). No
 * field keeps the request, so it is cancelled only from inside its callbacks after forwarding.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.mall.MallUsernameRequest;
import com.syvevel.im.Presenter.Im.action.MallUsernameModel;

import java.lang.ref.SoftReference;

public class GetMallUsernamePresenter implements MallUsernameModel {

    private String userId;
    private String token;
    private String pageIndex;
    private String pageSize;

    private String mallId;

    private SuccessCallback successListener;
    private ErrorCallback errorListener;

    private static final String logTag = "GetMallUsernameimpl";

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    public void setOnSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setOnErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * mallId comes last here and is passed last to MallUsernameRequest, so the order of the five
     * String arguments must stay aligned.
     */
    public GetMallUsernamePresenter(String userId, String token, String pageIndex, String pageSize, String mallId) {
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.mallId = mallId;
    }

    @Override
    public void execute() {
        // The request is held by a local as well as through this SoftReference; the presenter keeps
        // no field for it.
        final MallUsernameRequest task =
                new MallUsernameRequest(userId, token, pageIndex, pageSize, mallId);
        final SoftReference<MallUsernameRequest> ref = new SoftReference<>(task);
        // If the reference yields nothing, no callback is wired and start() is not called.
        if (ref != null && ref.get() != null) {
            task.setSuccessListener(new MallUsernameRequest.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    // After the listener returns, the request is cancelled. When the listener
                    // throws, the exception is logged and swallowed and the catch still cancels,
                    // so the request is released either way.
                    try {
                        Logger.log(logTag, "GetMallUsernameimpl onSuccess------------》model回调获取数据" + result);
                        if (successListener != null) {
                            successListener.onSuccess(result);
                        }
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        if (ref != null) {
                            task.cancel();
                        }
                    }
                }
            });
            task.setFailureListener(new MallUsernameRequest.FailureCallback() {
                @Override
                public void onFailure(String error) {
                    // The failure text reaches the error listener unchanged and is followed by the
                    // same cancellation.
                    try {
                        Logger.log(logTag, "GetMallUsernameimpl onError------------》model回调获取数据" + error);
                        if (errorListener != null) {
                            errorListener.onError(error);
                        }
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        if (ref != null) {
                            task.cancel();
                        }
                    }
                }
            });
            task.start();
        }
    }
}
