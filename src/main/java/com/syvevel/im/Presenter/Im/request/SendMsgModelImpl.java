/*
 * Sends one message through a MessageSender built from the thirteen stored values, and keeps that
 * sender in sendTask so stop() can cancel it. start() creates the sender, attaches a success
 * callback and an error callback that pass the message string to this object's listeners, and then
 * sends it. Both callbacks log a listener exception instead of letting it escape. In their finally
 * blocks they set sendTask to null, whatever sender it holds at that moment. After either reply,
 * stop() finds no task until start() runs again.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SendMsgCommand;
import com.syvevel.message.MessageSender;
import com.log.Logger;

public class SendMsgModelImpl implements SendMsgCommand {

    private String tag = "SendMsgModelimpl";

    /**
     * Set by start() and cleared by either callback or by stop(); null before the first start().
     */
    private MessageSender sendTask;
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
     * Only stores the values. Each start() reads them again, so one object can send the same
     * message more than once.
     */
    public SendMsgModelImpl(String userId, String targetId, int msgType, String content, String fileUrl, String extra1, String extra2, String extra3, String extra4, String extra5, String extra6, String extra7, String extra8) {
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
        // Each call replaces any earlier sender in the field without cancelling it.
        sendTask = new MessageSender(this.userId, this.targetId, this.msgType, this.content, this.fileUrl, this.extra1, this.extra2, this.extra3, this.extra4, this.extra5, this.extra6, this.extra7, this.extra8);
        if (sendTask != null) {

            sendTask.setSuccessCallback(new MessageSender.SendSuccessCallback() {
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
                        // Only the field is cleared here; the sender itself is not cancelled.
                        if (sendTask != null) {
                            sendTask = null;
                        }
                    }
                }
            });
            sendTask.setCallback(new MessageSender.SendCallback() {
                @Override
                public void onError(String msg) {
                    try {
                        // Logs true or false for whether an error listener is set, followed by the
                        // message.
                        Logger.log(tag, "onError------------》model回调获取数据" + (errorListener != null) + msg);


                        if (errorListener != null) {

                            errorListener.onError(msg);
                        }
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    } finally {
                        if (sendTask != null) {
                            sendTask = null;
                        }
                    }
                }
            });

            // Sent only after both callbacks are attached, so no reply can arrive before they
            // exist.
            sendTask.send();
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
        // Cancels only the sender still held in the field. Before start(), or once a callback has
        // run, it does nothing.
        if (sendTask != null) {
            sendTask.cancel();
            sendTask = null;
        }
    }


}
