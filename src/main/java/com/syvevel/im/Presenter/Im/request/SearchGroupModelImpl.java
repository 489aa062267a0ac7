/*
 * Runs a group search. execute() creates a SearchGroupRequest from the keyword, paging values,
 * user id and token, hooks its success and failure callbacks to this object's listeners, and
 * starts it. Each callback logs the message, forwards it unchanged to the matching listener when
 * one is set, then cancels the request, including when the listener throws. Every execute() call
 * builds a new request, so calling it twice sends two searches, and the object keeps no reference
 * to either.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SearchGroupCommand;
import com.syvevel.request.SearchGroupRequest;
import com.log.Logger;

public class SearchGroupModelImpl implements SearchGroupCommand {

    private String tag = "SearchGroupimpl";

    private String keyword;
    private String token;
    private String pageIndex;
    private String pageSize;
    private String userId;

    /**
     * pageIndex and pageSize come before userId and token here, and the request receives them in
     * that same order.
     */
    public SearchGroupModelImpl(String keyword, String pageIndex, String pageSize, String userId, String token) {
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public void execute() {

        // Final so both anonymous callbacks can capture it and cancel this exact request after its
        // reply.
        final SearchGroupRequest request = new SearchGroupRequest(this.keyword, this.pageIndex, this.pageSize, this.userId, this.token);
        request.setSuccessCallback(new SearchGroupRequest.SuccessCallback() {
            @Override
            public void onSuccess(String msg) {

                try {
                    Logger.log(tag, "onSuccess------------》model回调获取数据" + msg);

                    if (successListener != null) {

                        successListener.onSuccess(msg);
                    }

                    //取消当前执行的网络请求，释放内存对象
                    request.cancel();

                } catch (Exception e) {
                    Logger.log(tag, e.toString());

                    if (request != null) {
                        //取消当前执行的网络请求，释放内存对象
                        request.cancel();
                    }
                }
            }
        });
        request.setFailureCallback(new SearchGroupRequest.FailureCallback() {
            @Override
            public void onFailure(String msg) {

                try {
                    Logger.log(tag, "onError------------》model回调获取数据" + msg);


                    if (errorListener != null) {

                        errorListener.onError(msg);
                    }
                    // Reached only if the listener returned normally; otherwise the cancel in the
                    // catch runs instead.
                    request.cancel();
                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                    if (request != null) {
                /*取消当前执行的网络请求，释放内存对象*/
                        request.cancel();
                    }
                }
            }
        });
        request.start();
    }


    // 错误回调接口
    public interface ErrorCallback {
        void onError(String result);
    }

    /**
     * Read when the failure callback fires. With no listener set, errors are only logged.
     */
    private ErrorCallback errorListener;

    public void setErrorListener(ErrorCallback callback) {

        this.errorListener = callback;
    }

    // 成功回调接口
    public interface SuccessCallback {
        void onSuccess(String result);
    }

    private SuccessCallback successListener;

    public void setSuccessListener(SuccessCallback callback) {

        this.successListener = callback;
    }

}
