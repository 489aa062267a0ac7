/*
 * Sends one SendSystemRedpacket request built from the eleven stored strings. execute() creates
 * the request, hooks its success and failure callbacks to the listeners set on this object, and
 * calls sendRequest(). Each callback logs the message, passes it unchanged to the matching
 * listener when one is set, and then calls cancelRequest on the request, also from the catch if
 * the listener threw. Nothing is kept in a field between calls, so each execute() sends a separate
 * request, and none can be cancelled from outside.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SendSystemRedpacketCommand;
import com.syvevel.request.SendSystemRedpacket;
import com.log.Logger;

import java.lang.ref.SoftReference;

public class SendRedpacketModelImpl implements SendSystemRedpacketCommand {

    /**
     * Static, so every instance logs under the same tag. The callbacks also repeat it at the start
     * of the message text.
     */
    private static final String tag = "SendSystemRedpacketimpl";

    private String userId;
    private String targetId;
    private String amount;
    private String greeting;
    private String param6;
    private String param7;
    private String param8;
    private String param9;
    private String param10;
    private String param11;
    private String param12;


    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }


    public void setErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Stored as given with no checks. amount is kept as a string and passed on unparsed, and the
     * values reach the request in this same order.
     */
    public SendRedpacketModelImpl(String userId, String targetId, String amount, String greeting, String param6, String param7, String param8, String param9, String param10, String param11, String param12) {
        this.userId = userId;
        this.targetId = targetId;
        this.amount = amount;
        this.greeting = greeting;
        this.param6 = param6;
        this.param7 = param7;
        this.param8 = param8;
        this.param9 = param9;
        this.param10 = param10;
        this.param11 = param11;
        this.param12 = param12;
    }

    @Override
    public void execute() {

        // The request is held strongly by a local as well as through this SoftReference, so it
        // stays reachable for the check below and for the callbacks.
        final SendSystemRedpacket task = new SendSystemRedpacket(this.userId, this.targetId, this.amount, this.greeting, this.param6, this.param7, this.param8, this.param9, this.param10, this.param11, this.param12);
        SoftReference<SendSystemRedpacket> softReference = new SoftReference<SendSystemRedpacket>(task);
        if (softReference != null && softReference.get() != null) {
            task.setSuccessCallback(new SendSystemRedpacket.SuccessCallback() {
                @Override
                public void onSuccess(String msg) {

                    // A listener exception is logged and the request is still cancelled in the
                    // catch. Without the catch, the exception would leave the callback before the
                    // cancel ran.
                    try {
                        Logger.log(tag, tag + " onSuccess------------》model回调获取数据" + msg);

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
            task.setFailureCallback(new SendSystemRedpacket.FailureCallback() {
                @Override
                public void onFailure(String msg) {
                    try {
                        Logger.log(tag, tag + " onError------------》model回调获取数据" + msg);


                        if (errorListener != null) {

                            errorListener.onError(msg);
                        }
                        // Runs only when the listener returned normally; a throwing listener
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

            // Both callbacks are registered before sending, so an early reply still finds them.
            task.sendRequest();
        }

    }


    // 错误回调接口
    public interface ErrorCallback {
        void onError(String result);
    }

    /**
     * Read when a failure arrives. It may be set after execute() and is still used if no reply has
     * come yet.
     */
    private ErrorCallback errorListener;

    // 成功回调接口
    public interface SuccessCallback {
        void onSuccess(String result);
    }

    /**
     * Null until setSuccessListener is called; with no listener, successes are only logged and the
     * request cancelled.
     */
    private SuccessCallback successListener;


}
