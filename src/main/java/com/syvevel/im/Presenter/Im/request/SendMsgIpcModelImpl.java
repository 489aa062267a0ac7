/*
 * Each start() call builds a new MessageSender from the thirteen stored values, stores it in
 * ipcTask, attaches a success callback and an error callback, and then calls send(). Both
 * callbacks forward the message string to this object's listener when one is set, and they log
 * anything the listener throws instead of letting it escape. ipcTask is the state shared by
 * start(), both callbacks and stop(). After a reply has cleared that field, stop() has nothing
 * left to cancel.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SendMsgCommand;
import com.syvevel.message.MessageSender;
import com.log.Logger;

/**
 * Sends one message through MessageSender. The sender is held in a field so stop() can cancel
 * it. Its log tag keeps these lines apart from the other send models.
 */
public class SendMsgIpcModelImpl implements SendMsgCommand {

    private String tag = "SendMsgModelimpl4IPC";

    /**
     * Holds the most recently started sender until its reply is handled or stop() runs; null
     * before the first start().
     */
    private MessageSender ipcTask;
    private String userId;
    private String targetId;
    private int msgType;
    private String content;
    private String fileUrl;
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;
    private String extra6;
    private String extra7;
    private String extra8;

    /**
     * Stores the values as given. msgType is the only int, and all thirteen values are passed to
     * MessageSender in this order.
     */
    public SendMsgIpcModelImpl(String userId, String targetId, int msgType, String content, String fileUrl, String extra1, String extra2, String extra3, String extra4, String extra5, String extra6, String extra7, String extra8) {
        this.userId = userId;
        this.targetId = targetId;
        this.msgType = msgType;
        this.content = content;
        this.fileUrl = fileUrl;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.extra4 = extra4;
        this.extra5 = extra5;
        this.extra6 = extra6;
        this.extra7 = extra7;
        this.extra8 = extra8;
    }

    @Override
    public void start() {
        // The final local lets each callback compare ipcTask with its own sender. For example, if
        // start() runs twice and creates senders A and then B, when A replies ipcTask already
        // holds B, so the test fails and B can still be cancelled by stop().
        final MessageSender sender = new MessageSender(this.userId, this.targetId, this.msgType, this.content, this.fileUrl, this.extra1, this.extra2, this.extra3, this.extra4, this.extra5, this.extra6, this.extra7, this.extra8);
        ipcTask = sender;
        if (ipcTask != null) {

            ipcTask.setSuccessCallback(new MessageSender.SendSuccessCallback() {
                @Override
                public void onSuccess(String msg) {
                    try {
                        Logger.log(tag, "onSuccess------------》model回调获取数据" + msg);

                        if (successListener != null) {

                            successListener.onSuccess(msg);
                        }

                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    } finally {
                        // The field is cleared after either outcome unless a newer sender holds it,
                        // which stop() can then still cancel. The sender itself is not cancelled here.
                        if (ipcTask == sender) {
                            ipcTask = null;
                        }
                    }
                }
            });
            ipcTask.setCallback(new MessageSender.SendCallback() {
                @Override
                public void onError(String msg) {
                    try {
                        // The log line includes true or false for whether an error listener is
                        // set, followed by the message.
                        Logger.log(tag, "onError------------》model回调获取数据" + (errorListener != null) + msg);


                        if (errorListener != null) {

                            errorListener.onError(msg);
                        }
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    } finally {
                        if (ipcTask == sender) {
                            ipcTask = null;
                        }
                    }
                }
            });

            // Both callbacks are attached before send(), so an immediate reply still reaches them.
            ipcTask.send();
        }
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

    private SuccessCallback successListener;

    public void setSuccessListener(SuccessCallback callback) {

        this.successListener = callback;
    }


    @Override
    public void stop() {
        // Does nothing before start(), after a reply has cleared the field, or on a second call.
        if (ipcTask != null) {
            ipcTask.cancel();
            ipcTask = null;
        }
    }


}
