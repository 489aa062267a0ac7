/*
 * Connects a message-sending model to a view callback. The constructor builds a MsgSenderImpl from
 * all of the message fields. start() calls its send() and attaches success and error listeners
 * that pass the result string to onMultiMsgSent or onSendMultiMsgFailed. cancel() asks the model
 * to stop. The model and the view are held only through SoftReferences, so every use first checks
 * that the referent still exists, and every exception is logged and swallowed rather than thrown.
 */
package com.syvevel.im.share.presenter;

import java.lang.ref.SoftReference;
import java.util.List;

import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.model.MsgSender;
import com.syvevel.im.share.model.impl.MsgSenderImpl;

import com.log.Logger;

public class SendMutilMsgPresenter {
    private final static String TAG = "ImSendMutilMsgPresenter";
    /**
     * Only this soft reference points at the sender built in the constructor, so the collector may
     * clear it; start() and cancel() then silently do nothing.
     */
    private SoftReference<MsgSender> model;
    private SoftReference<SendMutilMsgView> view;

    public SendMutilMsgPresenter(SendMutilMsgView view,
                                 String content,
                                 List<String> recipients,
                                 int type,
                                 String title,
                                 String subtitle,
                                 String imgurl,
                                 String rawurl,
                                 String turl,
                                 String sender,
                                 String receiver,
                                 String appid,
                                 String action) {
        // A null view leaves the view field null, and both callbacks below then skip forwarding
        // and only log.
        if (view != null) {
            this.view = new SoftReference<>(view);
        }
        model = new SoftReference<>(new MsgSenderImpl(content, recipients, type, title, subtitle, imgurl, rawurl, turl, sender, receiver, appid, action));
    }

    public void start() {
        try {
            if (model != null && model.get() != null) {
                model.get().send();
                ((MsgSenderImpl) model.get()).setSuccessListener(new MsgSenderImpl.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.log(TAG, "onSuccess------------》回调获取数据" + result);
                            // The view is read again when the callback fires; if it has been
                            // collected by then, the result is only logged.
                            if (view != null && view.get() != null) {
                                view.get().onMultiMsgSent(result);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }

                    }
                });
                ((MsgSenderImpl) model.get()).setErrorListener(new MsgSenderImpl.ErrorCallback() {
                    @Override
                    public void onError(String result) {
                        try {
                            Logger.log(TAG, "onError------------》回调获取数据" + result);
                            // The same reachability check as the success path applies before the
                            // failure is forwarded.
                            if (view != null && view.get() != null) {
                                view.get().onSendMultiMsgFailed(result);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }

                    }
                });
            }
        } catch (Exception e) {
            Logger.log(TAG,e.toString());
        }
    }

    public void cancel() {
        try {
            // Cancels only while the sender is still reachable; once the soft reference is cleared
            // there is nothing left to stop.
            if (model != null && model.get() != null) {
                model.get().cancel();
            }
        } catch (Exception e) {
            Logger.log(TAG,e.toString());
        }

    }
}
