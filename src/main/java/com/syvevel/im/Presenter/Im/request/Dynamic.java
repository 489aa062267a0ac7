/*
 * On every execute(), creates a DynamicLoader from the five constructor strings, including page
 * index and size, and wires it to two callbacks before starting it. The success callback forwards
 * the JSON to the success listener field and the error callback forwards the code to the error
 * listener field. Both skip forwarding when the field is null, and both cancel the loader
 * afterwards. If a listener throws, the exception is logged and the loader is cancelled in the
 * catch. Listener fields are read at callback time, and this object keeps no handle on the loader.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.DynamicModel;
import com.syvevel.request.DynamicLoader;
import java.lang.ref.SoftReference;

public class Dynamic implements DynamicModel {

    private static final String tag = "GetDynamicimpl";

    /**
     * Stored as given and handed to each new DynamicLoader; no null or range checks are made here.
     */
    private String appId, userId, token, pageIndex, pageSize;

    //成功回调接口；
    private SuccessListener successListener;

    //失败回调接口；
    private ErrorListener errorListener;

    public Dynamic(String appId, String userId, String token, String pageIndex, String pageSize) {
        this.appId = appId;
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {
        // The loader is held strongly by a local as well as through requestRef, so it stays
        // reachable for the check below and for the callbacks.
        final DynamicLoader task = new DynamicLoader(appId, userId, token, pageIndex, pageSize);
        final SoftReference<DynamicLoader> requestRef = new SoftReference<DynamicLoader>(task);

        if (requestRef != null && requestRef.get() != null) {

            // Both callbacks capture this call's own task, so each cancels the loader that called
            // it even if execute() runs again.
            task.setSuccessListener(new DynamicLoader.DynamicSuccessListener() {
                @Override
                public void onSuccess(String json) {
                    try {
                        Logger.log(tag, "GetDynamicimpl onSuccess------------》model回调获取数据" + json);
                        // Without a listener the JSON is only written to the log.
                        if (successListener != null) {
                            successListener.onSuccess(json);
                        }

                        // Cancel after delivery; if the listener throws, the catch logs the
                        // exception and cancels, so it does not escape onSuccess.
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                        if (requestRef != null) {
                            task.cancelRequest();
                        }
                    }
                }
            });

            task.setErrorListener(new DynamicLoader.DynamicErrorListener() {
                @Override
                public void onError(String errorCode) {
                    try {
                        Logger.log(tag, "GetDynamicimpl onError------------》model回调获取数据" + errorCode);
                        if (errorListener != null) {
                            // The error code is forwarded unchanged; nothing is retried.
                            errorListener.onError(errorCode);
                        }

                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                        if (requestRef != null) {
                            task.cancelRequest();
                        }
                    }
                }
            });


            // Started last, after both callbacks are registered.
            task.startRequest();
        }
    }

    public interface SuccessListener {
        void onSuccess(String json);
    }

    public interface ErrorListener {
        void onError(String errorCode);
    }
}
