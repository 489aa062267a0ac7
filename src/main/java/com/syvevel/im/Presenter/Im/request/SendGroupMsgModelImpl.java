/*
 * Sends one message to a group. execute() builds a SendGroupMsgRequest from the stored group id,
 * content, sender id and extra value, routes its success and failure replies to the listeners, and
 * starts it. Each reply is logged and handed on as the raw string, and the request is cancelled
 * afterwards, on the normal path or from the catch if the listener threw. No request is kept in a
 * field, so this class cannot stop a send that is in progress.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SendGroupMsgCommand;
import com.syvevel.request.SendGroupMsgRequest;
import com.log.Logger;

public class SendGroupMsgModelImpl implements SendGroupMsgCommand {

    private String tag = "SendGroupMsgModelimpl";

    private String groupId;
    private String senderId;
    private String msgContent;
    private String extra;

    /**
     * msgContent comes before senderId here, while the fields list senderId first. The request
     * gets groupId, msgContent, senderId and extra in this constructor's order.
     */
    public SendGroupMsgModelImpl(String groupId, String msgContent, String senderId, String extra) {

        this.groupId = groupId;
        this.msgContent = msgContent;
        this.senderId = senderId;
        this.extra = extra;

    }

    @Override
    public void execute() {

        final SendGroupMsgRequest request = new SendGroupMsgRequest(this.groupId, this.msgContent, this.senderId, this.extra);
        request.setSuccessCallback(new SendGroupMsgRequest.SuccessCallback() {
            @Override
            public void onSuccess(String msg) {

                // A listener exception is caught and logged so it does not leave the callback, and
                // the catch still cancels the request.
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
        request.setFailureCallback(new SendGroupMsgRequest.FailureCallback() {
            @Override
            public void onFailure(String msg) {

                try {
                    Logger.log(tag, "onError------------》model回调获取数据" + msg);


                    if (errorListener != null) {

                        errorListener.onError(msg);
                    }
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
        // Both callbacks are attached before the request starts, so an early reply still reaches
        // them.
        request.start();
    }


    // 错误回调接口
    public interface ErrorCallback {
        void onError(String result);
    }

    private ErrorCallback errorListener;

    public void setErrorListener(ErrorCallback callback) {

        this.errorListener = callback;
    }

    // 成功回调接口
    public interface SuccessCallback {
        void onSuccess(String result);
    }

    /**
     * Null until setSuccessListener runs; checked only when a reply arrives.
     */
    private SuccessCallback successListener;

    public void setSuccessListener(SuccessCallback callback) {

        this.successListener = callback;
    }

}
