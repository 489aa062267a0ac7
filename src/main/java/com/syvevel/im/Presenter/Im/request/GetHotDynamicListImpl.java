/*
 * Fetches a list through DynamicListLoader built from pageNum, uid, pageSize, token, url and tag,
 * and relays the string reply to the success or error listener. execute creates the loader and
 * wraps it in a SoftReference. Only if that reference resolves does it attach both callbacks and
 * call fetch. Each callback relays the reply if its listener is set, then calls cancelFetch. A
 * throwing listener is logged, and cancelFetch is called from the catch.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.GetHotDynamicList;
import com.syvevel.request.DynamicListLoader;
import java.lang.ref.SoftReference;

/**
 * The loader is held by a local as well as through a SoftReference, so it stays reachable for the
 * check and for both listeners.
 */
public class GetHotDynamicListImpl implements GetHotDynamicList {
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private static final String TAG = "GetHotDynamicListimpl";

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * The argument order is pageNum, uid, pageSize, unlike GetAllTaskImpl, so callers must pass
     * positions to match.
     */
    public GetHotDynamicListImpl(String pageNum, String uid, String pageSize, String token, String url, String tag) {
        this.pageNum = pageNum;
        this.uid = uid;
        this.pageSize = pageSize;
        this.token = token;
        this.url = url;
        this.tag = tag;
    }
    private String pageNum;
    private String uid;
    private String pageSize;
    private String token;
    private String url;
    private String tag;

    @Override
    public void execute() {

        final DynamicListLoader task = new DynamicListLoader(pageNum,uid,pageSize,token,url,tag);
        final SoftReference<DynamicListLoader> reference=new SoftReference<DynamicListLoader>(task);
        // Had the reference failed to resolve, execute would return without fetching and neither
        // listener would ever be called.
        if(reference != null && reference.get() != null) {
            task.setSuccessListener(new DynamicListLoader.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(TAG,  "GetHotDynamicListimpl onSuccess------------》model回调获取数据" + result);
                        if (successListener != null) {
                            successListener.onResult(result);
                        }
                        task.cancelFetch();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        // The reference is tested, but the cancel goes through the captured task.
                        if (reference != null) {
                            task.cancelFetch();
                        }
                    }
                }
            });

            task.setFailureListener(new DynamicListLoader.FailureListener() {
                @Override
                public void onFailure(String result) {
                    try {
                        Logger.log(TAG,  "GetHotDynamicListimpl onError------------》model回调获取数据" + result);
                        if (errorListener != null) {
                            // The listener is read when the failure arrives, so one set after
                            // execute still gets it.
                            errorListener.onResult(result);
                        }
                        task.cancelFetch();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (reference != null) {
                            task.cancelFetch();
                        }
                    }
                }
            });
            // fetch comes last so both callbacks are attached before the loader starts.
            task.fetch();
        }

    }


    public interface SuccessListener {
        void onResult(String result);
    }

    public interface ErrorListener {
        void onResult(String result);
    }
}
