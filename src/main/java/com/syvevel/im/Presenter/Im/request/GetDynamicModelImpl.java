/*
 * Wraps one SetCardAlipay request built from the six strings given to the constructor. execute()
 * creates a fresh request, attaches a success callback and a failure callback, and sends it. Each
 * callback logs the reply, passes the message string unchanged to the matching listener if one is
 * set, then calls cancelRequest on that request. The listener fields are read when a callback
 * fires, not when execute() runs, so a listener set after execute() is still used if no reply has
 * arrived yet.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SetCardAlipayCommand;
import com.syvevel.request.SetCardAlipay;
import com.log.Logger;

import java.lang.ref.SoftReference;

public class GetDynamicModelImpl implements SetCardAlipayCommand {

    private static final String tag = "GetDynamicimpl";

    private String userId;
    private String dynamicId;
    private String page;
    private String pageSize;
    private String token;
    private String extra;


    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }


    public void setErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Only stores the values; nothing is sent until execute(). They reach SetCardAlipay in the
     * same order they are given here.
     */
    public GetDynamicModelImpl(String userId, String dynamicId, String page, String pageSize, String token, String extra) {
        this.userId = userId;
        this.dynamicId = dynamicId;
        this.page = page;
        this.pageSize = pageSize;
        this.token = token;
        this.extra = extra;
    }


    @Override
    public void execute() {

        // The request is held strongly by a local as well as by this SoftReference, so it stays
        // reachable for the check below and for the callbacks.
        final SetCardAlipay task = new SetCardAlipay(this.userId, this.dynamicId, this.page, this.pageSize, this.token, this.extra);
        SoftReference<SetCardAlipay> softReference = new SoftReference<SetCardAlipay>(task);
        if (softReference != null && softReference.get() != null) {
            task.setSuccessCallback(new SetCardAlipay.SuccessCallback() {
                @Override
                public void onSuccess(String msg) {

                    // If the listener throws, the exception is logged and the catch calls
                    // cancelRequest, so the request is cancelled on both paths. If cancelRequest
                    // itself throws inside the try, it is called a second time from the catch.
                    try {
                        Logger.log(tag, "SetCardAlipayimpl onSuccess------------》model回调获取数据" + msg);

                        if (successListener != null) {

                            successListener.onSuccess(msg);
                        }

                        //取消当前执行的网络请求，释放内存对象
                        task.cancelRequest();

                    } catch (Exception e) {
                        Logger.log(tag, e.toString());

                        if (softReference != null) {
                            //取消当前执行的网络请求，释放内存对象
                            task.cancelRequest();
                        }
                    }
                }
            });
            task.setFailureCallback(new SetCardAlipay.FailureCallback() {
                @Override
                public void onFailure(String msg) {
                    try {
                        Logger.log(tag, "AddDynamicCommentimpl onError------------》model回调获取数据" + msg);


                        if (errorListener != null) {

                            errorListener.onError(msg);
                        }
                        // Runs after the listener, so a listener that throws skips this line and
                        // reaches the cancel in the catch instead.
                        task.cancelRequest();
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                        if (softReference != null) {
                /*取消当前执行的网络请求，释放内存对象*/
                            task.cancelRequest();
                        }
                    }
                }
            });

            // Both callbacks are registered before sending, so even a reply that arrives at once
            // finds them in place.
            task.sendRequest();
        }

    }


    // 错误回调接口
    public interface ErrorCallback {
        void onError(String result);
    }

    /**
     * Null until setErrorListener is called; with no listener, failures are only logged.
     */
    private ErrorCallback errorListener;

    // 成功回调接口
    public interface SuccessCallback {
        void onSuccess(String result);
    }

    /**
     * Null until setSuccessListener is called; with no listener, replies are only logged and the
     * request cancelled.
     */
    private SuccessCallback successListener;


}
