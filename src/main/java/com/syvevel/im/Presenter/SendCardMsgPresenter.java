/*
 * Runs one SendCardMsgModelImpl built from the send parameters and reports the outcome to a weakly
 * held SendCardMsgView. Once requestSendCardMsg has started the model, it registers success and
 * error callbacks. Both callbacks check that the view is still set and reachable before calling
 * it. detachView nulls the view field itself, so replies that arrive after it are only logged.
 * Exceptions are logged under tag and never thrown.
 */
package com.syvevel.im.Presenter;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.api.SendCardMsgModel;
import com.syvevel.im.model.impl.SendCardMsgModelImpl;
import com.syvevel.im.view.SendCardMsgView;

import java.lang.ref.WeakReference;

/**
 * Sends a card message and forwards the raw server response to the view: onSendCardMsgDone on
 * success, onSendCardMsgFailed on error.
 */
public class SendCardMsgPresenter {
    private WeakReference<SendCardMsgView> view;

    private WeakReference<SendCardMsgModel> model;
    /**
     * Holds the model strongly so the weak reference in model is not cleared while the presenter
     * lives.
     */
    private SendCardMsgModel modelHolder;
    /**
     * A per-instance log tag, used by every log call in this class.
     */
    private String tag ="ImSendCardMsgPresenter";

    /**
     * All send parameters, including the int msgtype, the recipient toUid, cover, imagePath and
     * atName, are handed to the model unchanged; this presenter neither checks nor transforms
     * them.
     */
    public SendCardMsgPresenter(SendCardMsgView view, String userId, String sessionId, int msgtype, String toUid, String content , String cover ,  String imagePath ,String atName,String name, String photo_url) {

        this.view = new WeakReference<>(view);
        this.modelHolder = new SendCardMsgModelImpl(userId,sessionId,msgtype,toUid,content,cover,imagePath,atName,name,photo_url);
        this.model = new WeakReference<>(this.modelHolder);
    }

    public void requestSendCardMsg() {

        try {
            // Returns without sending when no model is held.
            if(model==null||model.get()==null)
            {
                return;
            }
            model.get().execute();
            ((SendCardMsgModelImpl)model.get()).setSuccessListener(new SendCardMsgModelImpl.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The full success response is logged before it is forwarded.
                        Logger.log(tag,"onSuccess------------》回调获取数据"+response);
                        // Fails when detachView has run or the view has been collected; the reply
                        // is then dropped after logging.
                        if(view!=null&&view.get()!=null)
                        {
                            view.get().onSendCardMsgDone(response);
                        }
                    }catch (Exception e)
                    {
                        Logger.log(tag,e.toString());
                    }
                }
            });
            ((SendCardMsgModelImpl)model.get()) .setErrorListener(new SendCardMsgModelImpl.ErrorCallback() {
                @Override
                public void onError(String response) {
                    try {
                        // Logs only the "message" field of the error; the view receives the raw
                        // response.
                        Logger.log(tag,"onError------------》回调获取数据"+JsonHelper.getString2(response, "message"));
                        if(view!=null&&view.get()!=null)
                        {
                            view.get().onSendCardMsgFailed(response);
                        }
                    }catch (Exception e)
                    {
                        Logger.log(tag,e.toString());
                    }
                }
            });
        }catch (Exception e)
        {
            Logger.log(tag,e.toString());
        }
    }

    /**
     * After this, both callbacks see a null view and skip the view call, so no result reaches a
     * torn-down screen.
     */
    public void detachView() {

        try {
            if (view != null) {
                view = null;
            }
        } catch (Exception e) {
            Logger.log(tag,e.toString());
        }
    }
}
