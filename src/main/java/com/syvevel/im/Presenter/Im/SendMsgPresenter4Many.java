/*
 * Sends one chat message through a SendMsgModelImpl and reports to a SendMsgCallback4Many set by
 * setCallback. send() reads the weak model reference once, starts the model and attaches
 * listeners. Whichever listener runs clears both modelRef and the strong model field in its
 * finally block; cancel() does the same after calling stop(). After that the presenter holds no
 * model, so further send() or cancel() calls do nothing.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.log.Logger;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.Presenter.Im.action.SendMsgCommand;
import com.syvevel.im.Presenter.Im.request.SendMsgModelImpl;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;

public class SendMsgPresenter4Many {
    private String tag = "ImSendMsgPresenter4Many";
    private WeakReference<SendMsgCommand> modelRef;
    /**
     * This strong hold keeps the weak reference valid until a result or cancel() clears both.
     */
    private SendMsgCommand model;
    private WeakReference<BatchSendCallback> viewRef;
    private ChatMessage message;
    private WeakReference<ChatEventListener> listenerRef;
    /**
     * This is read at result time, so it may be set after send() and still receive the outcome.
     */
    private SendMsgCallback4Many callback;

    public SendMsgPresenter4Many(ChatMessage message, BatchSendCallback view, ChatEventListener listener,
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
        model = new SendMsgModelImpl(loginName, sessionId, actionId,
                from, to, messageId, timeSamp,
                messageType, content, chatName,
                locationId, width, height);
        modelRef = new WeakReference<SendMsgCommand>(model);
    }

    public void setCallback(SendMsgCallback4Many callback) {
        this.callback = callback;
    }

    /**
     * Exceptions from start() or the casts are not caught here and reach the caller.
     */
    public void send() {
        // A single read into a final local means start() and both casts use the same instance. A
        // null here, after a result or cancel(), makes send() a no-op.
        final SendMsgCommand current = modelRef != null ? modelRef.get() : null;
        if (current != null) {
            current.start();
            ((SendMsgModelImpl) current).setSuccessListener(new SendMsgModelImpl.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                        if (callback!=null) {
                            callback.onSuccess(result);
                        }
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    } finally {
                        // Clearing the strong field as well means this presenter no longer
                        // references the model once a result is in.
                        if (modelRef != null) {
                            modelRef = null;
                            model = null;
                        }
                    }
                }
            });
            ((SendMsgModelImpl) current).setErrorListener(new SendMsgModelImpl.ErrorCallback() {
                @Override
                public void onError(String result) {
                    try {
                        Logger.log(tag, "onError------------》回调获取数据" + result);
                        if (callback!=null){
                            callback.onError(result);
                        }
                    } catch (Exception e) {
                        Logger.log(tag, e.toString());
                    } finally {
                        if (modelRef != null) {
                            modelRef = null;
                            model = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops the model and drops both references. A second call finds modelRef null and returns
     * without stopping again.
     */
    public void cancel() {
        try {
            if (modelRef != null && modelRef.get() != null) {
                modelRef.get().stop();
                modelRef = null;
                model = null;
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * Callback interface for this presenter; both methods receive the raw result string.
     */
    public interface SendMsgCallback4Many {
        void onSuccess(String result);
        void onError(String result);
    }
}
