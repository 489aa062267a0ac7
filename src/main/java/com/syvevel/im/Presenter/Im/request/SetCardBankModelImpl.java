/*
 * execute() builds the request, attaches a success listener and an error listener that forward the
 * reply to the callbacks set on this object, and then calls send(). Each listener logs the reply,
 * forwards it if a callback is set, and calls cancel() on the request afterwards, also from the
 * catch when the callback throws. The request exists only as a local captured by the two
 * listeners, so nothing outside execute() can cancel it. Callbacks may be set after execute(),
 * because they are read only when a reply arrives.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SetCardBankCommand;
import com.syvevel.request.BankInfoRequest;
import com.log.Logger;

import java.lang.ref.SoftReference;

/**
 * Runs one BankInfoRequest per execute() with the eleven stored strings in constructor order,
 * and passes the raw reply to the listener.
 */
public class SetCardBankModelImpl implements SetCardBankCommand {

    /**
     * Static, so every instance shares it. Success log lines also repeat it at the start of the
     * message text.
     */
    private static final String tag = "SetCardBankimpl";

    private String userId;
    private String bankCode;
    private String cardNo;
    private String holderName;
    private String phone;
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
     * Only stores the values; no request is built until execute().
     */
    public SetCardBankModelImpl(String userId, String bankCode, String cardNo, String holderName, String phone, String param7, String param8, String param9, String param10, String param11, String param12) {
        this.userId = userId;
        this.bankCode = bankCode;
        this.cardNo = cardNo;
        this.holderName = holderName;
        this.phone = phone;
        this.param7 = param7;
        this.param8 = param8;
        this.param9 = param9;
        this.param10 = param10;
        this.param11 = param11;
        this.param12 = param12;
    }

    @Override
    public void execute() {

        final BankInfoRequest task = new BankInfoRequest(this.userId, this.bankCode, this.cardNo, this.holderName, this.phone, this.param7, this.param8, this.param9, this.param10, this.param11, this.param12);
        // The local is named SoftReference, the same as its type. In the lines below,
        // SoftReference.get() is therefore a call on this variable, not a static call.
        SoftReference<BankInfoRequest> SoftReference = new SoftReference<BankInfoRequest>(task);
        if (SoftReference != null && SoftReference.get() != null) {
            task.setSuccessListener(new BankInfoRequest.SuccessListener() {
                @Override
                public void onSuccess(String msg) {

                    // If the callback throws, the exception is logged and cancel() runs from the
                    // catch, so the request is cancelled on both paths.
                    try {
                        Logger.log(tag, tag + " onSuccess------------》model回调获取数据" + msg);

                        if (successListener != null) {

                            successListener.onSuccess(msg);
                        }

                        //取消当前执行的网络请求，释放内存对象
                        task.cancel();

                    } catch (Exception e) {
                        Logger.log(tag, e.toString());

                        if (SoftReference != null) {
                            //取消当前执行的网络请求，释放内存对象
                            task.cancel();
                        }
                    }
                }
            });
            task.setErrorListener(new BankInfoRequest.ErrorListener() {
                @Override
                public void onError(String msg) {
                    try {
                        Logger.log(tag, "AddDynamicCommentimpl onError------------》model回调获取数据" + msg);


                        if (errorListener != null) {

                            errorListener.onError(msg);
                        }
                        // Runs after the callback returns normally; a throwing callback reaches
                        // the cancel in the catch instead.
                        task.cancel();
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                        if (SoftReference != null) {
                /*取消当前执行的网络请求，释放内存对象*/
                            task.cancel();
                        }
                    }
                }
            });

            // Both listeners are attached before send(), so an immediate reply still reaches them.
            task.send();
        }

    }


    // 错误回调接口
    public interface ErrorCallback {
        void onError(String result);
    }

    /**
     * Null until setErrorListener is called; with no callback, errors are only logged and the
     * request cancelled.
     */
    private ErrorCallback errorListener;

    // 成功回调接口
    public interface SuccessCallback {
        void onSuccess(String result);
    }

    private SuccessCallback successListener;


}
