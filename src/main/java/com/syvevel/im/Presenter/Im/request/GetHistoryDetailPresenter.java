/*
 * Requests history message details for a message and chat within a start/end time window, paged
 * and sorted, and relays the reply string to optional success or error listeners. Each execute()
 * builds a new HistoryDetailRequest from the nine strings given at construction and sends it. The
 * two callbacks capture that request and cancel it after forwarding. Listener fields are read when
 * a callback runs, not when execute() is called.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request2.HistoryDetailRequest;
import com.syvevel.im.Presenter.Im.action.HistoryDetailModel;

import java.lang.ref.SoftReference;

public class GetHistoryDetailPresenter implements HistoryDetailModel {

    private SuccessCallback successListener;
    private ErrorCallback errorListener;

    private String userId;
    private String token;
    private String messageId;
    private String chatId;
    private String startTime;
    private String endTime;
    private String pageIndex;
    private String pageSize;
    private String sortOrder;
    private static final String logTag = "GetHistoryDetailimpl";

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
     * Nine positional String parameters are passed to HistoryDetailRequest in this exact order.
     * Because they share a type, swapping startTime and endTime, for example, compiles but changes
     * the request.
     */
    public GetHistoryDetailPresenter(String userId, String token, String messageId, String chatId, String startTime, String endTime, String pageIndex, String pageSize, String sortOrder) {
        this.userId = userId;
        this.token = token;
        this.messageId = messageId;
        this.chatId = chatId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.sortOrder = sortOrder;
    }

    @Override
    public void execute() {

        // The request is held by a local as well as through this SoftReference; the presenter keeps
        // no field for it.
        final HistoryDetailRequest task =
                new HistoryDetailRequest(userId, token, messageId, chatId, startTime, endTime, pageIndex, pageSize, sortOrder);
        final SoftReference<HistoryDetailRequest> ref = new SoftReference<>(task);
        // If the reference were empty here, the method would return without sending or calling any
        // listener.
        if (ref != null && ref.get() != null) {
            task.setSuccessCallback(new HistoryDetailRequest.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                        // The request is cancelled after the listener returns. An exception from
                        // the listener is logged, and the catch cancels the request as well, since
                        // ref is a final non-null local.
                        try {
                            Logger.log(logTag, "GetHistoryDetailimpl onSuccess------------》model回调获取数据" + result);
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
            task.setErrorCallback(new HistoryDetailRequest.ErrorCallback() {
                @Override
                public void onError(String error) {
                        // Error text is forwarded unchanged, with the same cancel-on-both-paths
                        // rule as the success callback.
                        try {
                            Logger.log(logTag, "GetHistoryDetailimpl onError------------》model回调获取数据" + error);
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
            task.send();
        }

    }
}
