/*
 * Sends one chat message through a SendMsgModelImpl and reports the outcome to two optional
 * receivers. One is a BatchSendCallback view; the other is a ChatEventListener, which also gets
 * the original ChatMessage. Both are held weakly, and each is skipped if it was not supplied or
 * has been collected. send() starts the model and attaches listeners. The first success or error
 * callback nulls modelRef, after which send() and cancel() do nothing.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.log.Logger;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.Presenter.Im.action.SendMsgCommand;
import com.syvevel.im.Presenter.Im.request.SendMsgModelImpl;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;

/**
 * <p>
 * 描述：消息发送的Presenter。
 */
public class SendMsgPresenter {
    private String tag = "ImSendMsgPresenter";
    private WeakReference<SendMsgCommand> modelRef;
    /** Keeps the model reachable for as long as this presenter is. */
    private SendMsgCommand model;
    /**
     * This is null when no view was passed, so every use checks for null before calling get().
     */
    private WeakReference<BatchSendCallback> viewRef;
    /**
     * The message is stored only when a listener is given, because only the listener callbacks
     * pass it on; with a null listener it stays null.
     */
    private ChatMessage message;
    private WeakReference<ChatEventListener> listenerRef;

    public SendMsgPresenter(ChatMessage message, BatchSendCallback view, ChatEventListener listener,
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
        // The assignment inside the argument sets the strong field and the weak reference to the
        // same new SendMsgModelImpl.
        modelRef = new WeakReference<SendMsgCommand>(
                model = new SendMsgModelImpl(loginName, sessionId, actionId,
                        from, to, messageId, timeSamp,
                        messageType, content, chatName,
                        locationId, width, height));
    }

    /**
     * Does nothing once modelRef has been nulled, either by a result callback or by cancel().
     * Exceptions from start() or the casts are logged here.
     */
    public void send() {
        try {
            if (modelRef != null && modelRef.get() != null) {
                modelRef.get().start();
                ((SendMsgModelImpl) modelRef.get()).setSuccessListener(new SendMsgModelImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                            // Each receiver is checked separately, so the view can be gone while
                            // the listener still hears the result, or the reverse.
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().onSendSuccess(result);
                            }
                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onSuccess(result, message);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        } finally {
                            // Nulling modelRef marks the send as finished, so a later cancel()
                            // skips stop(). The model field still holds the request.
                            if (modelRef != null) {
                                modelRef = null;
                            }
                        }
                    }
                });
                ((SendMsgModelImpl) modelRef.get()).setErrorListener(new SendMsgModelImpl.ErrorCallback() {
                    @Override
                    public void onError(String result) {
                        try {
                            Logger.log(tag, "onError------------》回调获取数据" + result);
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().onSendError(result);
                            }
                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onError(result, message);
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
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * Stops the running request and nulls modelRef, so a second cancel() or a later send() does
     * not touch the model again.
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
}
