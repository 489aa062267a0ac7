/*
 * Loads a page of collection data by building a CollectionLoader from five constructor strings,
 * including a page size, on every execute(). It attaches success and error callbacks and starts
 * the request. Each callback logs what it got, forwards it to the matching listener field if one
 * is set, and cancels the loader. When the listener throws, the catch logs the exception and
 * cancels the loader instead. The listener fields are read at callback time, and no loader is kept
 * between calls.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.Profile;
import com.syvevel.request.CollectionLoader;

public class Collection2 implements Profile {


    private SuccessListener successListener;
    private ErrorListener errorListener;

    /**
     * Stored as given and passed in this order to CollectionLoader; values are not checked, so
     * paging limits are whatever the loader applies.
     */
    private String appId, userId, token, pageIndex,pageSize;

    private String tag = "GetCollectionimpl";


    public Collection2(String appId, String userId, String token, String pageIndex,String pageSize) {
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

        // Fresh loader per call, so repeated execute() calls run separate requests; final so the
        // callbacks can cancel it.
        final CollectionLoader collectionLoader = new CollectionLoader(appId, userId, token, pageIndex,pageSize);

        collectionLoader.setSuccessListener(new CollectionLoader.CollectionSuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    Logger.log(tag, "GetCollectionimpl onSuccess------------》model回调获取数据" + json);
                    // No listener means the JSON is just logged.
                    if (successListener != null) {
                        successListener.onSuccess(json);
                    }
                    // Cancel after delivery; if the listener throws, the catch logs and cancels,
                    // keeping the exception inside the callback.
                    collectionLoader.cancelRequest();

                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                    if (collectionLoader != null) {
                        collectionLoader.cancelRequest();
                    }

                }
            }
        });


        // Register the error listeners
        collectionLoader.setErrorListener(new CollectionLoader.CollectionErrorListener() {
            @Override
            public void onError(String errorCode) {
                try {
                    Logger.log(tag, "GetCollectionimpl onError------------》model回调获取数据" + errorCode);
                    if (errorListener != null) {
                        // The error code goes out unchanged and nothing is retried.
                        errorListener.onError(errorCode);
                    }
                    collectionLoader.cancelRequest();

                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                    if (collectionLoader != null) {
                        collectionLoader.cancelRequest();
                    }

                }
            }
        });

        // Starts only after both callbacks are attached.
        collectionLoader.startRequest();
    }

    public interface SuccessListener {
        void onSuccess(String json);
    }

    public interface ErrorListener {
        void onError(String errorCode);
    }
}
