/*
 * Each execute() builds a DynamicLoveListRequest from seven constructor strings (paging values, an
 * extra string and a keyword), attaches success and error callbacks, and sends it. The success
 * callback delivers the JSON to the success listener field and the error callback delivers the
 * code to the error listener field, skipping a null field. Either callback then cancels the
 * request. If the listener throws, the catch logs the exception and cancels instead. Listener
 * fields are read at callback time, and no request is kept between calls.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.DynamicLoveListModel;
import com.syvevel.request.DynamicLoveListRequest;
import java.lang.ref.SoftReference;

public class DynamicLoveList implements DynamicLoveListModel {

    private static final String tag = "GetDynamicLoveListimpl";

    /**
     * Stored exactly as given and passed in this order to each new request; nothing here checks
     * for null or empty values, including keyword.
     */
    private String appId, userId, token, pageIndex, pageSize, extra, keyword;

    //成功回调接口；
    private SuccessListener successListener;

    //失败回调接口；
    private ErrorListener errorListener;

    public DynamicLoveList(String appId, String userId, String token, String pageIndex, String pageSize, String extra, String keyword) {
        this.appId = appId;
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.extra = extra;
        this.keyword = keyword;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {
        // The request is held strongly by a local as well as through requestRef, so it stays
        // reachable for the check below and for the callbacks.
        final DynamicLoveListRequest task = new DynamicLoveListRequest(appId, userId, token, pageIndex, pageSize, extra, keyword);
        final SoftReference<DynamicLoveListRequest> requestRef = new SoftReference<DynamicLoveListRequest>(task);

        if (requestRef != null && requestRef.get() != null) {

            task.setSuccessListener(new DynamicLoveListRequest.SuccessListener() {
                @Override
                public void onSuccess(String json) {
                    try {
                        Logger.log(tag, "GetDynamicLoveListimpl onSuccess------------》model回调获取数据" + json);
                        // A null listener means the JSON is only logged.
                        if (successListener != null) {
                            successListener.onSuccess(json);
                        }

                        // Cancel after delivery; if the listener throws, the catch logs and
                        // cancels, so the exception never leaves onSuccess.
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                        if (requestRef != null) {
                            task.cancel();
                        }
                    }
                }
            });

            task.setErrorListener(new DynamicLoveListRequest.ErrorListener() {
                @Override
                public void onError(String errorCode) {
                    try {
                        Logger.log(tag, "GetDynamicLoveListimpl onError------------》model回调获取数据" + errorCode);
                        if (errorListener != null) {
                            // The error code is handed on unchanged; no retry happens here.
                            errorListener.onError(errorCode);
                        }

                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                        if (requestRef != null) {
                            task.cancel();
                        }
                    }
                }
            });


            // Sent only after both callbacks are set.
            task.send();
        }
    }

    public interface SuccessListener {
        void onSuccess(String json);
    }

    public interface ErrorListener {
        void onError(String errorCode);
    }
}
