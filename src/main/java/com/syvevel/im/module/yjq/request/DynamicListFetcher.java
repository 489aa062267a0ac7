package com.syvevel.im.module.yjq.request;

/**
 * A request for a page of the user's own moments, as CircleMyFragment builds it: the page, the
 * user and the listeners it would report to. CircleMyFragment only sets it up; its list is
 * filled through CircleService (IpcDynamicListFetcher).
 */
public class DynamicListFetcher {
    private String userId;
    private String currPage;
    private String size;
    private String userInfo;
    private String phoneInfo;
    private String url;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    public DynamicListFetcher(String userId, String currPage, String size, String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.currPage = currPage;
        this.size = size;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface SuccessListener {
        void onSuccess(String json);
    }

    public interface ErrorListener {
        void onError(String json);
    }
}
