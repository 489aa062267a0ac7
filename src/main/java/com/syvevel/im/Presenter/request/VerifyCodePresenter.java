/*
 * Starts one VerifyCodeSender per start() call and lets stop() cancel it. The presenter keeps the
 * sender only through a weak reference. Both reply listeners forward the text to the matching
 * callback, then clear that reference in a finally block. Once a reply has arrived, stop has
 * nothing left to cancel. While the sender is still reachable and no reply has arrived, stop
 * cancels it and drops the reference.
 */
package com.syvevel.im.Presenter.request;

import com.log.Logger;
import com.login.register.VerifyCodeSender;
import com.syvevel.im.Presenter.callback.GetVerifyCodeCommand;

import java.lang.ref.WeakReference;

/**
 * On the GetVerifyCodeCommand onSuccess event, sends a verify code through a VerifyCodeSender built
 * from six parameters. On onFailure, it cancels a sender still referenced.
 */
public class VerifyCodePresenter implements GetVerifyCodeCommand {
    /**
     * Static, so all instances share this log prefix.
     */
    private static final String TAG = "GetVerifyCodeimpl";
    private VerifyCodeSuccessCallback successCallback;
    private VerifyCodeErrorCallback errorCallback;
    /**
     * Filled once by the constructor. Each start call builds a new sender from them.
     */
    private String requestParam1,requestParam2,requestParam3,requestParam4,requestParam5,requestParam6;
    /**
     * Weak, so the presenter alone does not keep a sender reachable. Once nothing else holds the
     * sender, get() returns null and stop cancels nothing.
     */
    private WeakReference<VerifyCodeSender> requestRef;

    public void setSuccessCallback(VerifyCodeSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * Read when an error arrives, so it may be set after start. A null value leaves the error only
     * logged.
     */
    public void setErrorCallback(VerifyCodeErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Stores the six arguments. No sender exists until start is called.
     */
    public VerifyCodePresenter(String requestParam1, String requestParam2, String requestParam3, String requestParam4,String requestParam5, String requestParam6) {
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        this.requestParam4 = requestParam4;
        this.requestParam5 = requestParam5;
        this.requestParam6 = requestParam6;
    }

    @Override
    public void start() {
        // The local sender keeps it reachable until sendVerifyCode() has started it.
        final VerifyCodeSender sender = new VerifyCodeSender(requestParam1, requestParam2, requestParam3,requestParam4,requestParam5,requestParam6);
        // Replaces any earlier reference without cancelling the sender it pointed to.
        requestRef = new WeakReference<VerifyCodeSender>(sender);
        // The local variable still holds the sender, so get() finds it at this point.
        if (requestRef != null && requestRef.get()!=null) {
            requestRef.get().setSuccessCallback(new VerifyCodeSender.SuccessListener() {
                @Override
                public void onSuccess(String successData) {
                    try {
                        Logger.log(TAG, "onSuccess" + "------------》model回调获取数据" + successData);
                        if (successCallback != null) {
                            successCallback.onSuccess(successData);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        // Clearing the reference after a reply makes a later stop a no-op, so an
                        // answered sender is not cancelled.
                        if (requestRef != null) {
                            requestRef = null;
                        }
                    }
                }
            });
            // get() is read again here. The local sender keeps it reachable, so this returns the
            // same object as above.
            requestRef.get().setErrorCallback(new VerifyCodeSender.ErrorListener() {
                @Override
                public void onError(String errorMsg) {
                    try {
                        Logger.log(TAG, "onError" + "------------》model回调获取数据" + errorMsg);
                        if (errorCallback != null) {
                            errorCallback.onError(errorMsg);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        if (requestRef != null) {
                            requestRef = null;
                        }
                    }
                }
            });
            // Started through the local variable after both listeners are attached.
            sender.sendVerifyCode();
        }
    }

    /**
     * Acts only if no reply has cleared the reference and the sender is still reachable. If the
     * reference is set but its sender is gone, nothing is cancelled and the reference stays as it
     * is.
     */
    @Override
    public void stop() {
        if (requestRef != null && requestRef.get()!=null) {
            requestRef.get().cancelVerifyCode();
            // Dropping the reference makes a second stop call do nothing.
            requestRef = null;
        }
    }
    /**
     * Receives the success text unchanged from the sender.
     */
    public interface VerifyCodeSuccessCallback {
        /**
         * 获取数据成功时回调
         *
         * @param successData 数据
         */
        void onSuccess(String successData);
    }

    /**
     * Receives the error text unchanged from the sender.
     */
    public interface VerifyCodeErrorCallback {
        /**
         * error返回信息
         */
        void onError(String errorMsg);
    }
}
