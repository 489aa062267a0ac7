package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.GetHotDynamicList;
import com.syvevel.request.DynamicListLoader;
import java.lang.ref.SoftReference;

/**
 * The loader is held only through a SoftReference. If it is already cleared at the check, execute
 * fetches nothing and no listener fires.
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
     * The order here is pageNum, uid, pageSize. GetAllTaskImpl uses pageNum, pageSize, uid, and
     * since all are strings a mix-up compiles silently.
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

        final SoftReference<DynamicListLoader> reference=new SoftReference<DynamicListLoader>(new DynamicListLoader(pageNum,uid,pageSize,token,url,tag));
        if(reference != null && reference.get() != null) {
            // Every step calls reference.get() again, so each one depends on the loader still
            // being held.
            reference.get().setSuccessListener(new DynamicListLoader.SuccessListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(TAG,  "GetHotDynamicListimpl onSuccess------------》model回调获取数据" + result);
                        if (successListener != null) {
                            successListener.onResult(result);
                        }
                        // cancelFetch follows the listener call. If the listener throws, the catch
                        // logs it and calls cancelFetch there.
                        reference.get().cancelFetch();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (reference != null) {
                            reference.get().cancelFetch();
                        }
                    }
                }
            });

            reference.get().setFailureListener(new DynamicListLoader.FailureListener() {
                @Override
                public void onFailure(String result) {
                    try {
                        Logger.log(TAG,  "GetHotDynamicListimpl onError------------》model回调获取数据" + result);
                        if (errorListener != null) {
                            errorListener.onResult(result);
                        }
                        reference.get().cancelFetch();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        if (reference != null) {
                            reference.get().cancelFetch();
                        }
                    }
                }
            });
            // The fetch starts only after both listeners are attached.
            reference.get().fetch();
        }

    }


    public interface SuccessListener {
        void onResult(String result);
    }

    public interface ErrorListener {
        void onResult(String result);
    }
}
