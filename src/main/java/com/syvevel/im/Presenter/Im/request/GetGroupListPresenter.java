/*
 * Sends one group-list request per execute() call and relays its reply string to optional success
 * or error listeners. The task lives only in a local captured by the two callbacks, plus a
 * WeakReference. The presenter stores nothing, so a request cannot be cancelled from outside, and
 * each callback cancels its own task after forwarding.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.GroupInfoListTask;
import com.syvevel.im.Presenter.Im.action.GroupListCommand;

import java.lang.ref.WeakReference;

public class GetGroupListPresenter implements GroupListCommand {

    private String userId;
    private String token;
    private String pageIndex;
    private String pageSize;

    private SuccessCallback successListener;
    private ErrorCallback errorListener;

    private String logTag = "GetGroupListimpl";

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    /**
     * Paging values are kept as strings and passed on without parsing or range checks.
     */
    public GetGroupListPresenter(String userId, String token, String pageIndex, String pageSize) {
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }


    public void setOnSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setOnErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {

        // The task is held strongly by a local as well as through this reference, so it stays
        // reachable for the check below and for the callbacks.
        final GroupInfoListTask task =
                new GroupInfoListTask(userId, token, pageIndex, pageSize);
        final WeakReference<GroupInfoListTask> ref = new WeakReference<>(task);
        // When this check fails, nothing is sent and no listener is ever called.
        if (ref != null && ref.get() != null) {
            task.setSuccessListener(new GroupInfoListTask.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    // On a normal return the task is cancelled right after the listener. If the
                    // listener throws, the exception is logged instead of propagating, and the
                    // catch cancels the task when the weak reference still resolves, which it does
                    // while the callback holds the captured task.
                    try {
                        Logger.log(logTag, "onSuccess------------》model回调获取数据" + result);
                        if (successListener != null) {
                            successListener.onSuccess(result);
                        }
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        if (ref != null && ref.get() != null) {
                            task.cancel();
                        }
                    }
                }
            });
            task.setErrorListener(new GroupInfoListTask.ErrorCallback() {
                @Override
                public void onError(String error) {
                    try {
                        // Mirrors the success path: the error string is passed through unchanged,
                        // then the task is cancelled on both the normal and the exception path.
                        Logger.log(logTag, "onError------------》model回调获取数据" + error);
                        if (errorListener != null) {
                            errorListener.onError(error);
                        }
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        if (ref != null && ref.get() != null) {
                            task.cancel();
                        }
                    }
                }
            });
            task.send();
        }
    }
}
