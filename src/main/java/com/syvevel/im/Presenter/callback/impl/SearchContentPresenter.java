/*
 * Runs one content search per execute() call. It builds a SearchContentLoader from the four stored
 * strings and hooks success and failure callbacks that log the payload, pass it to this
 * presenter's matching listener and then cancel the loader, and finally calls load(). The
 * listeners are read when a callback fires, so ones set after execute() but before the result
 * still receive it. There is no field for the loader, so a search cannot be cancelled from outside
 * once it has been launched.
 */
package com.syvevel.im.Presenter.callback.impl;

import com.syvevel.request.SearchContentLoader;
import com.syvevel.im.Presenter.Im.action.SearchContentCommand;
import com.log.Logger;

import java.lang.ref.SoftReference;

public class SearchContentPresenter implements SearchContentCommand {

    private static final String TAG = "GetSearchContentimpl";
    private SearchContentPresenter.SuccessListener successListener;
    private SearchContentPresenter.ErrorListener errorListener;
    private String query;
    private String category;
    private String sortOrder;
    private String pageIndex;


    public interface SuccessListener{
        void onSuccess(String result);
    }
    public interface ErrorListener{
        void onError(String result);
    }

    public void setSuccessListener(SearchContentPresenter.SuccessListener listener){
        successListener = listener;
    }
    public void setErrorListener(SearchContentPresenter.ErrorListener listener){
        errorListener = listener;
    }

    public SearchContentPresenter(String query, String category, String sortOrder, String pageIndex){
        this.query = query;
        this.category = category;
        this.sortOrder = sortOrder;
        this.pageIndex= pageIndex;
    }

    @Override
    public void execute() {
        // The loader is reachable only through this soft reference and the two callbacks that
        // capture it. load() runs only when get() still returns the loader at this point;
        // otherwise execute() returns without searching or calling any listener.
        final SoftReference<SearchContentLoader> loaderRef = new SoftReference<SearchContentLoader>(
                new SearchContentLoader(query, category, sortOrder, pageIndex));
        if (loaderRef!= null  && loaderRef.get() != null){

            loaderRef.get().setSuccessListener(new SearchContentLoader.SuccessCallback() {
                @Override
                public void onSuccess(String data) {
                    try {
                        Logger.log(
                                TAG,
                                "GetSearchContentimpl onSuccess------------》model回调获取数据" + data);
                        if (successListener != null) {
                            successListener.onSuccess(data);
                        }
                        // The loader is cancelled only after the result has been handed on, so the
                        // listener sees the data before the loader is shut down.
                        loaderRef.get().cancel();
                    }catch (Exception e){
                        Logger.log(
                                TAG,
                                e.toString());
                        // If the listener throws, the exception is logged under TAG and the loader
                        // is still cancelled here.
                        if(loaderRef!=null){
                            loaderRef.get().cancel();
                        }
                    }
                }
            });
            loaderRef.get().setFailureListener(new SearchContentLoader.FailureCallback() {
                @Override
                public void onFailure(String err) {
                    try {
                        Logger.log(
                                TAG,
                                "GetSearchContentimpl onError------------》model回调获取数据" + err);
                        if (errorListener != null) {
                            errorListener.onError(err);
                        }
                        // Failure follows the same order as success: log, forward to
                        // errorListener, then cancel.
                        loaderRef.get().cancel();
                    }catch (Exception e){
                        Logger.log(
                                TAG,
                                e.toString());
                        if(loaderRef!=null){
                            loaderRef.get().cancel();
                        }
                    }
                }
            });
            loaderRef.get().load();
        }
    }
}
