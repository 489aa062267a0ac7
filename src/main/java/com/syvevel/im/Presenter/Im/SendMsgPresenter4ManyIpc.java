/*
 * Sends one chat message through a SendMsgIpcModelImpl and reports the raw result to the
 * SendMsgCallback4ManyIpc set by setCallback. send() starts the model and attaches success and
 * error listeners. Whichever listener runs nulls modelRef in its finally block, while the strong
 * model field keeps the request itself. cancel() stops the model and nulls modelRef. After either
 * a result or cancel(), both send() and cancel() find no model and return.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.log.Logger;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.Presenter.Im.action.SendMsgCommand;
import com.syvevel.im.Presenter.Im.action.request.SendMsgIpcModelImpl;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;

/**
 * <p>
 * desc：针对多进程情况下的消息发送
 */

public class SendMsgPresenter4ManyIpc {
    private String tag = "ImSendMsgPresenter4Many4IPC";
    private WeakReference<SendMsgCommand> modelRef;
    // the presenter keeps its model, so a collection before send() does not lose the message
    private SendMsgCommand model;
    private WeakReference<BatchSendCallback> viewRef;
    private ChatMessage message;
    private WeakReference<ChatEventListener> listenerRef;
    /**
     * This is read when a result arrives, so setCallback may be called after send(). A null value
     * means the result is only logged.
     */
    private SendMsgCallback4ManyIpc callback;

    public SendMsgPresenter4ManyIpc(ChatMessage message, BatchSendCallback view, ChatEventListener listener,
                                    String loginName, String sessionId, int actionId,
                                    String from, String to, String messageId, String timeSamp,
                                    String messageType, String content, String chatName, String locationId,
                                    String width, String height) {
        if (view != null) {
            viewRef = new WeakReference<>(view);
        }
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
            this.message = message;
        }
        // The inner assignment stores the new SendMsgIpcModelImpl in model and wraps the same
        // object in modelRef.
        modelRef = new WeakReference<SendMsgCommand>(
                model = new SendMsgIpcModelImpl(loginName, sessionId, actionId,
                        from, to, messageId, timeSamp,
                        messageType, content, chatName,
                        locationId, width, height));
    }

    public void setCallback(SendMsgCallback4ManyIpc callback) {
        this.callback = callback;
    }

    /**
     * There is no try/catch here, so an exception from start() or the casts propagates to the
     * caller.
     */
    public void send() {
        if (modelRef != null && modelRef.get() != null) {
            // Each modelRef.get() re-reads the field, and the cast requires the
            // SendMsgIpcModelImpl created in the constructor.
            modelRef.get().start();
            ((SendMsgIpcModelImpl) modelRef.get()).setSuccessListener(new SendMsgIpcModelImpl.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    } finally {
                        // Nulling only the weak handle marks completion; model still points at the
                        // request.
                        if (modelRef != null) {
                            modelRef = null;
                        }
                    }
                }
            });
            ((SendMsgIpcModelImpl) modelRef.get()).setErrorListener(new SendMsgIpcModelImpl.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + result);
                        if (callback != null) {
                            callback.onError(result);
                        }
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    } finally {
                        if (modelRef != null) {
                            modelRef = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops the request only if no result has arrived yet, because a callback would already have
     * nulled modelRef.
     */
    public void cancel() {
        try {
            if (modelRef != null && modelRef.get() != null) {
                modelRef.get().stop();
                modelRef = null;
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * Outcome receiver; both methods get the unparsed result string.
     */
    public interface SendMsgCallback4ManyIpc {
        void onSuccess(String result);

        void onError(String result);
    }
}
