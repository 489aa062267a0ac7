/*
 * Builds an AddCollectionLoader from six constructor strings on every execute(), attaches success
 * and error callbacks, and starts the request. Each callback logs the payload, forwards it to the
 * listener field of the same kind if it is set, and then cancels the loader. If the listener
 * throws, the catch logs it and cancels the loader instead. The listener fields are read when a
 * callback fires rather than at execute(), and no loader is stored on this object.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.Notification2;
import com.syvevel.request.AddCollectionLoader;

public class CollectionList implements Notification2 {

    private SuccessListener successListener;
    private ErrorListener errorListener;

    /**
     * The constructor takes pageIndex and pageSize before userId and token, unlike sibling
     * classes; the same order is used when building the loader, so callers must follow it.
     */
    private String appId, pageIndex, pageSize, userId, token, extra;

    private String tag = "GetCollectionListpl";

    public CollectionList(String appId, String pageIndex, String pageSize, String userId, String token, String extra) {
        this.appId = appId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.userId = userId;
        this.token = token;
        this.extra = extra;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void execute() {

        // Arguments are passed in constructor order; swapping userId and pageIndex here would send
        // them in the wrong slots.
        final AddCollectionLoader addCollectionLoader = new AddCollectionLoader(appId, pageIndex, pageSize, userId, token, extra);

        addCollectionLoader.setSuccessListener(new AddCollectionLoader.AddCollectionSuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    Logger.log(tag, "GetCollectionListpl onSuccess------------》model回调获取数据" + json);
                    // With no listener the JSON is logged and dropped.
                    if (successListener != null) {
                        successListener.onSuccess(json);
                    }
                    // Cancel after the result is handed on; the catch also cancels, so a throwing
                    // listener still leaves the loader cancelled.
                    addCollectionLoader.cancelRequest();

                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                    if (addCollectionLoader != null) {
                        addCollectionLoader.cancelRequest();
                    }

                }
            }
        });


        // Register the error listeners
        addCollectionLoader.setErrorListener(new AddCollectionLoader.AddCollectionErrorListener() {
            @Override
            public void onError(String errorCode) {
                try {
                    Logger.log(tag, "GetCollectionListpl onError------------》model回调获取数据" + errorCode);
                    if (errorListener != null) {
                        // The code is passed on as received, with no retry.
                        errorListener.onError(errorCode);
                    }
                    addCollectionLoader.cancelRequest();

                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                    if (addCollectionLoader != null) {
                        addCollectionLoader.cancelRequest();
                    }

                }
            }
        });

        // Started only once both callbacks are in place.
        addCollectionLoader.startRequest();
    }

    public interface SuccessListener {
        void onSuccess(String json);
    }

    public interface ErrorListener {
        void onError(String errorCode);
    }
}
