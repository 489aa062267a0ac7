/*
 * Submits one SetAlipayInfo request carrying the user id, bank name, account, real name, phone and
 * code given to the constructor. execute() creates the request, wires success and failure
 * callbacks to this object's listeners, and sends it. Each callback logs the message, forwards it
 * unchanged when a listener is set, then calls cancelRequest, also from the catch if the listener
 * threw. The request lives only in a local, so repeated execute() calls each send a new one.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SetAlipayInfoCommand;
import com.syvevel.request.SetAlipayInfo;
import com.log.Logger;

public class SetAlipayInfoModelImpl implements SetAlipayInfoCommand {

    private String tag = "SetAlipayInfoimpl";

    private String userId;
    private String bankName;
    private String account;
    private String realName;
    private String phone;
    private String code;

    /**
     * Values are stored without checks and passed to the request in this same order.
     */
    public SetAlipayInfoModelImpl(String userId, String bankName, String account, String realName, String phone, String code) {

        this.userId = userId;
        this.bankName = bankName;
        this.account = account;
        this.realName = realName;
        this.phone = phone;
        this.code = code;

    }

    @Override
    public void execute() {

        // Final so both callbacks capture this request and can cancel it after their reply.
        final SetAlipayInfo request = new SetAlipayInfo(this.userId, this.bankName, this.account, this.realName, this.phone, this.code);
        request.setSuccessCallback(new SetAlipayInfo.SuccessCallback() {
            @Override
            public void onSuccess(String msg) {

                try {
                    Logger.log(tag, "onSuccess------------》model回调获取数据" + msg);

                    if (successListener != null) {

                        successListener.onSuccess(msg);
                    }

                    //取消当前执行的网络请求，释放内存对象
                    request.cancelRequest();

                } catch (Exception e) {
                    Logger.log(tag, e.toString());

                    if (request != null) {
                        //取消当前执行的网络请求，释放内存对象
                        request.cancelRequest();
                    }
                }
            }
        });
        request.setFailureCallback(new SetAlipayInfo.FailureCallback() {
            @Override
            public void onFailure(String msg) {

                try {
                    Logger.log(tag, "onError------------》model回调获取数据" + msg);


                    if (errorListener != null) {

                        errorListener.onError(msg);
                    }
                    // Reached only when the listener returned normally; otherwise the catch makes
                    // the cancel call.
                    request.cancelRequest();
                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                    if (request != null) {
                /*取消当前执行的网络请求，释放内存对象*/
                        request.cancelRequest();
                    }
                }
            }
        });
        // Sent last, once both callbacks are registered.
        request.sendRequest();
    }


    // 错误回调接口
    public interface ErrorCallback {
        void onError(String result);
    }

    /**
     * Null until setErrorListener is called; with no listener, failures are only logged.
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
