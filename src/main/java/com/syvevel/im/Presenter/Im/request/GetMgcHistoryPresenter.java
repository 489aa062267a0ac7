/*
 * Fetches paged history for one group id within a start/end time window through an
 * MscHistoryRequest and relays the reply string to optional success or error listeners. Each
 * execute() creates a new request, maps its success and failure callbacks onto the two listeners
 * and calls startRequest(). The callbacks capture the request and call cancelRequest() after
 * forwarding. Listener fields are read when a callback runs.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.MscHistoryRequest;
import com.syvevel.im.Presenter.Im.action.MgcHistoryModel;

import java.lang.ref.SoftReference;

public class GetMgcHistoryPresenter implements MgcHistoryModel {

    private String userId;
    private String token;
    private String groupId;
    private String pageIndex;
    private String pageSize;
    private String startTime;
    private String endTime;

    private SuccessCallback successListener;
    private ErrorCallback errorListener;

    private static final String logTag = "GetMgcHistoryimpl";


    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    public void setOnSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    /**
     * Stores the given callback as the error listener, which only failure replies reach.
     */
    public void setOnErrorListener(ErrorCallback successListener) {
        this.errorListener = successListener;
    }

    /**
     * groupId is taken last, after the time window, and passed last to MscHistoryRequest even
     * though the fields list it third. Callers must follow the constructor order.
     */
    public GetMgcHistoryPresenter(String userId, String token, String pageIndex, String pageSize, String startTime, String endTime, String groupId) {
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.startTime = startTime;
        this.endTime = endTime;
        this.groupId = groupId;
    }

    @Override
    public void execute() {

        // The request is held by a local as well as through this SoftReference; no field keeps it,
        // and there is no stop().
        final MscHistoryRequest task =
                new MscHistoryRequest(userId, token, pageIndex, pageSize, startTime, endTime, groupId);
        final SoftReference<MscHistoryRequest> ref = new SoftReference<>(task);
        // An empty reference means nothing is wired or started and neither listener fires.
        if (ref != null && ref.get() != null) {
            task.setSuccessListener(new MscHistoryRequest.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                        // The normal path forwards and then cancels. If the listener throws, the
                        // exception is logged rather than propagated, and cancelRequest() still
                        // runs from the catch.
                        try {
                            Logger.log(logTag, "GetMgcHistoryimpl onSuccess------------》model回调获取数据" + result);
                            if (successListener != null) {
                                successListener.onSuccess(result);
                            }
                            task.cancelRequest();
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                            if (ref != null) {
                                task.cancelRequest();
                            }
                        }

                }
            });
            task.setFailureListener(new MscHistoryRequest.FailureListener() {
                @Override
                public void onFailure(String error) {
                        // Failure text goes to the error listener unchanged, with the same
                        // cancellation on both paths.
                        try {
                            Logger.log(logTag, "GetMgcHistoryimpl onError------------》model回调获取数据" + error);
                            if (errorListener != null) {
                                errorListener.onError(error);
                            }
                            task.cancelRequest();
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                            if (ref != null) {
                                task.cancelRequest();
                            }
                        }

                }
            });
            task.startRequest();
        }
    }
}
