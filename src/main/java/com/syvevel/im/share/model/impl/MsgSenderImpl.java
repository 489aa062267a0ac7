/*
 * Sends one message to several recipients by wrapping a SendMultiMsgTask built from the fields
 * given to the constructor. send creates a new task, hooks its success and error callbacks to the
 * optional listeners, and starts it. Both callbacks and cancel clear the shared task references,
 * so cancel only reaches a task that is still in flight. Listeners are read when a result arrives,
 * so they can be set before or after send; when a listener is null, the outcome is only logged.
 */
package com.syvevel.im.share.model.impl;

import com.log.Logger;
import com.syvevel.im.share.model.MsgSender;
import com.syvevel.request.SendMultiMsgTask;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @Explain：发群多人消息
 */
public class MsgSenderImpl implements MsgSender {
    private static final String TAG = "SendMutilMsgModelImpl";

    public interface SuccessCallback {
        void onSuccess(String m);
    }

    public interface ErrorCallback {
        void onError(String m);
    }
    /**
     * Holds a single listener; setting it again replaces the previous one, and null stops results
     * from being forwarded.
     */
    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }
    private SuccessCallback successListener;
    private ErrorCallback errorListener;

    /**
     * The weak reference is paired with the strong pendingSender, which keeps the task reachable
     * so senderRef.get() stays non-null until both are cleared together.
     */
    private WeakReference<SendMultiMsgTask> senderRef;
    private SendMultiMsgTask pendingSender;
    private String content;
    private List<String> recipients;
    private int type;
    private String title;
    private String subtitle;
    private String imageUrl;
    private String linkUrl;
    private String description;
    private String sender;
    private String receiver;
    private String time;
    private String extra;

    /**
     * Stores every argument unchanged; the recipients list is kept by reference, not copied, and
     * is passed to each task created by send.
     */
    public MsgSenderImpl(String content, List<String> recipients, int type, String title, String subtitle, String imageUrl, String linkUrl, String description, String sender, String receiver, String time, String extra) {
        this.content = content;
        this.recipients = recipients;
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.description = description;
        this.sender = sender;
        this.receiver = receiver;
        this.time = time;
        this.extra = extra;
    }


    @Override
    public void send() {

        // Each call builds a fresh task and overwrites the references to any earlier one, so
        // cancel afterwards reaches only the latest task.
        final SendMultiMsgTask task = new SendMultiMsgTask(content, recipients, type, title, subtitle, imageUrl, linkUrl, description, sender, receiver, time, extra);
        pendingSender = task;
        senderRef = new WeakReference<>(task);
        if (senderRef != null && senderRef.get() != null) {
            task.setSuccessCallback(new SendMultiMsgTask.SuccessCallback() {
                @Override
                public void onResult(String m) {
                    // Exceptions thrown by the listener are caught and logged, so the finally
                    // block below still runs.
                    try {
                        Logger.log(TAG,"onSuccess------------》model回调获取数据"+m);
                        if (successListener != null)
                            successListener.onSuccess(m);
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        // Clearing both references after a result makes a later cancel do nothing.
                        if (senderRef != null) {
                            senderRef = null;
                            pendingSender = null;
                        }
                    }
                }
            });
            task.setErrorCallback(new SendMultiMsgTask.ErrorCallback() {
                @Override
                public void onResult(String m) {
                    try {
                        Logger.log(TAG, "onError------------》model回调获取数据"+(errorListener != null) + m);
                        if(errorListener !=null)
                            errorListener.onError(m);
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        if (senderRef != null) {
                            senderRef = null;
                            pendingSender = null;
                        }
                    }
                }
            });
            // Starts the task; the callbacks above may fire after send has returned.
            task.send();
        }
    }

    @Override
    public void cancel() {
        // Does nothing before send or after a result has cleared the references; otherwise it
        // cancels the pending task and drops it.
        if (senderRef != null && senderRef.get() != null) {
            senderRef.get().cancel();
            senderRef = null;
            pendingSender = null;
        }
    }
}
