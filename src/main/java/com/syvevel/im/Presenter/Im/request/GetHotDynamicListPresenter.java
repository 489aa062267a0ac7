/*
 * Fetches one page of the hot dynamic list for a category and sort order and relays the reply
 * string to optional success or error listeners. execute() builds a new HotDynamicListRequest per
 * call, wires both callbacks and sends it. The callbacks capture the request and cancel it once
 * they have forwarded the reply. Listener fields are read when a callback runs, so the setters
 * affect any callback that has not yet fired.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.HotDynamicListRequest;
import com.syvevel.im.Presenter.Im.action.HotDynamicListModel;

import java.lang.ref.SoftReference;

public class GetHotDynamicListPresenter implements HotDynamicListModel {

    private SuccessCallback successListener;
    private ErrorCallback errorListener;

    private String userId;
    private String token;
    private String pageIndex;
    private String pageSize;
    private String category;
    private String sortOrder;
    private static final String logTag = "GetHotDynamicListimpl";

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
     * Arguments are stored as given and passed on positionally; null or empty values are not
     * checked here.
     */
    public GetHotDynamicListPresenter(String userId, String token, String pageIndex, String pageSize, String category, String sortOrder) {
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.category = category;
        this.sortOrder = sortOrder;
    }

    @Override
    public void execute() {

        // The request is held by a local as well as through this SoftReference; no field keeps it,
        // so there is no stop().
        final HotDynamicListRequest task =
                new HotDynamicListRequest(userId, token, pageIndex, pageSize, category, sortOrder);
        final SoftReference<HotDynamicListRequest> ref = new SoftReference<>(task);
        // A cleared reference skips wiring and sending, so neither listener would ever fire.
        if (ref != null && ref.get() != null) {
            task.setSuccessListener(new HotDynamicListRequest.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    // On the normal path the callback forwards and then cancels. On the exception
                    // path, the listener's exception is logged rather than propagated, and the
                    // request is still cancelled.
                    try {
                        Logger.log(logTag, "GetHotDynamicListimpl onSuccess------------》model回调获取数据" + result);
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
            task.setErrorListener(new HotDynamicListRequest.ErrorListener() {
                @Override
                public void onError(String error) {
                    // Same as the success path, with the error string handed over unchanged.
                    try {
                        Logger.log(logTag, "GetHotDynamicListimpl onError------------》model回调获取数据" + error);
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
