/*
 * Builds a SendMsgWeakRefModelImpl from the message fields. send() starts it and attaches success
 * and error listeners, which forward the raw result to the SendMsgCallback4Anyone if one is set.
 * Neither listener clears modelRef, so each send() call calls start() on the same model again.
 * cancel() only clears the view reference.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.SoftReference;

import com.log.Logger;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.Presenter.Im.action.SendMsgCommand;
import com.syvevel.im.Presenter.Im.request.SendMsgWeakRefModelImpl;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;

/**
 * Sends a message and reports only to the callback set through setCallback. The model is also held
 * strongly; the other references are soft, so their targets stay reachable until memory runs low
 * rather than until the next collection.
 */
public class SendMsgPresenter4Anyone {
    private String tag = "ImSendMsgPresenter4Anyone";
    /**
     * send() reads this soft handle. Together with the strong model field, it stays set for the
     * presenter's whole life.
     */
    private SoftReference<SendMsgCommand> modelRef;
    private SendMsgCommand model;
    private SoftReference<BatchSendCallback> viewRef;
    private ChatMessage message;
    private SoftReference<ChatEventListener> listenerRef;
    /**
     * This is read when a result arrives, not when send() is called, so a callback set after
     * send() still receives the outcome.
     */
    private SendMsgCallback4Anyone callback;

    public SendMsgPresenter4Anyone(ChatMessage message, BatchSendCallback view, ChatEventListener listener,
                                   String loginName, String sessionId, int actionId,
                                   String from, String to, String messageId, String timeSamp,
                                   String messageType, String content, String chatName, String locationId,
                                   String width, String height) {
        if (view != null) {
            viewRef = new SoftReference<>(view);
        }
        if (listener != null) {
            listenerRef = new SoftReference<>(listener);
            this.message = message;
        }
        // This must be a SendMsgWeakRefModelImpl, because send() casts the command to that class
        // to attach the listeners.
        model = new SendMsgWeakRefModelImpl(loginName, sessionId, actionId,
                from, to, messageId, timeSamp,
                messageType, content, chatName,
                locationId, width, height);
        modelRef = new SoftReference<SendMsgCommand>(model);
    }

    /**
     * Replaces any earlier callback; passing null means later results are only logged.
     */
    public void setCallback(SendMsgCallback4Anyone callback) {
        this.callback = callback;
    }

    public void send() {
        try {
            // Reading the reference once into a local means start() and both casts act on one
            // instance.
            final SendMsgCommand current = modelRef != null ? modelRef.get() : null;
            if (current != null) {
                current.start();
                ((SendMsgWeakRefModelImpl) current).setSuccessListener(new SendMsgWeakRefModelImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.log(tag, "onSuccess------------》回调获取数据" + result);
                            // With no callback set, the result is only logged.
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
                ((SendMsgWeakRefModelImpl) current).setErrorListener(new SendMsgWeakRefModelImpl.ErrorCallback() {
                    @Override
                    public void onError(String result) {
                        try {
                            Logger.log(tag, "onError------------》回调获取数据" + result);
                            if (callback != null) {
                                callback.onError(result);
                            }
                        } catch (Exception e) {
                            Logger.log(tag, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * Only the soft view reference is dropped. stop() is not called on the model, and the callback
     * field is left in place.
     */
    public void cancel() {
        try {
            if (viewRef != null) {
                viewRef = null;
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * Receiver for the two outcomes; each method gets the unparsed result string from the model.
     */
    public interface SendMsgCallback4Anyone {
        void onSuccess(String result);

        void onError(String result);
    }
}
