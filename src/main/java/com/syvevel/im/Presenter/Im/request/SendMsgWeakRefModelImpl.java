/*
 * start() builds a MessageSender from the thirteen stored values, registers success and error
 * callbacks that hand the message string to this object's listeners, and sends it. After either
 * reply, the finally block cancels that sender and drops taskRef, provided taskRef is still set
 * and its target has not been collected. stop() cancels whatever sender taskRef still reaches and
 * clears the field. Because the field is weak, stop() finds nothing once the sender has been
 * garbage collected.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.SendMsgCommand;
import com.syvevel.message.MessageSender;
import com.log.Logger;

import java.lang.ref.WeakReference;

/**
 * Same role as SendMsgModelImpl, but this class keeps its MessageSender in a WeakReference field;
 * start() also holds it in a local, which its callbacks use.
 */
public class SendMsgWeakRefModelImpl implements SendMsgCommand {

    private String tag = "SendMsgModelimpl";

    /**
     * Weak, so it never keeps the sender alive on its own. It is set by start() and set to null by
     * stop() or by a reply handler.
     */
    private WeakReference<MessageSender> taskRef;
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
     * Only stores the values; start() reads them each time it runs.
     */
    public SendMsgWeakRefModelImpl(String userId, String targetId, int msgType, String content, String fileUrl, String extra1, String extra2, String extra3, String extra4, String extra5, String extra6, String extra7, String extra8) {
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
        // The local keeps the task strongly reachable for the check below and for the callbacks.
        final MessageSender task = new MessageSender(this.userId, this.targetId, this.msgType, this.content, this.fileUrl, this.extra1, this.extra2, this.extra3, this.extra4, this.extra5, this.extra6, this.extra7, this.extra8);
        taskRef = new WeakReference<MessageSender>(task);
        if (taskRef != null && taskRef.get() != null) {

            task.setSuccessCallback(new MessageSender.SendSuccessCallback() {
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
                        // The cancel uses the captured task, and the test on taskRef only decides
                        // whether it runs. If the field is already null, as after stop(), the
                        // sender is not cancelled a second time.
                        if (taskRef != null && taskRef.get() != null) {
                            task.cancel();
                            taskRef = null;
                        }
                    }
                }
            });
            task.setCallback(new MessageSender.SendCallback() {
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
                        if (taskRef != null && taskRef.get() != null) {
                            task.cancel();
                            taskRef = null;
                        }
                    }
                }
            });

            // Called last so both callbacks are in place before any reply.
            task.send();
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
        // If the sender has been collected, get() returns null, the test fails, and the field is
        // left as it is rather than cleared.
        if (taskRef != null && taskRef.get() != null) {
            taskRef.get().cancel();
            taskRef = null;
        }
    }


}
