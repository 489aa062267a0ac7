/*
 * Fetches group information for one group id and page through a GroupInfoFetcher and relays the
 * reply string to optional success or error listeners. start() holds the fetcher in a field so
 * stop() can cancel it before it answers. After either callback forwards its value, the finally
 * block cancels and clears that field, so each fetch is released once it replies.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.GroupInfoFetcher;
import com.syvevel.im.Presenter.Im.action.GetGroupInfoCommand;

public class GetGroupInfoPresenter implements GetGroupInfoCommand {

    private String userId;
    private String token;
    private String pageIndex;
    private String pageSize;

    private String groupId;

    private SuccessCallback successListener;
    private ErrorCallback errorListener;

    /**
     * Null when idle. start() sets it, and stop() or a callback's finally block clears it.
     */
    private GroupInfoFetcher request;

    private String logTag = "GetGroupInfoimpl";


    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    /**
     * Takes groupId before the paging values and hands them to GroupInfoFetcher in that same
     * order. All are Strings, so misordered arguments still compile.
     */
    public GetGroupInfoPresenter(String userId, String token, String groupId, String pageIndex, String pageSize) {
        this.userId = userId;
        this.token = token;
        this.groupId = groupId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }


    public void setOnSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setOnErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void start() {
        request = new GroupInfoFetcher(userId, token, groupId, pageIndex, pageSize);
        request.setSuccessListener(new GroupInfoFetcher.GroupInfoSuccessListener() {
            @Override
            public void onSuccess(String result) {
                // If the listener throws, the exception is logged and swallowed so it does not
                // propagate into the fetcher, and the finally block still releases the fetcher.
                try {
                    Logger.log(logTag, "onSuccess------------》model回调获取数据" + result);
                    if (successListener != null) {
                        successListener.onSuccess(result);
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                } finally {
                    if (request != null) {
                        request.cancel();
                        request = null;
                    }
                }
            }
        });
        request.setErrorListener(new GroupInfoFetcher.GroupInfoErrorListener() {
            @Override
            public void onError(String error) {
                // The error text passes to the listener unchanged, and cleanup matches the success
                // path.
                try {
                    Logger.log(logTag, "onError------------》model回调获取数据" + error);
                    if (errorListener != null) {
                        errorListener.onError(error);
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                } finally {
                    if (request != null) {
                        request.cancel();
                        request = null;
                    }
                }
            }
        });
        request.fetch();
    }

    @Override
    public void stop() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
