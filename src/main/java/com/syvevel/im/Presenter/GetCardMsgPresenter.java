/*
 * Fetches one card message from the server, turns the JSON "data" object of the reply into a
 * ChatMessage and hands it to the registered CardMsgListener, or passes the raw error reply on.
 * The msg_type field decides which flag is set on the message and which card type is written to
 * the application's shared preference helper, plus a remark for type 10. The message is also
 * parked in the application-wide mCardMsg field whenever the card chat screen is not on top of the
 * task or not in the foreground. Both callbacks read the listener only when they run, so with no
 * listener set the results are only logged.
 */
package com.syvevel.im.Presenter;

import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.api.GetCardMsgModel;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.model.impl.GetCardMsgModelImpl;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.view.MessageCallback;
import com.json.JsonHelper;
import com.log.Logger;
import com.tools.TimeUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetCardMsgPresenter {
    /**
     * Held weakly and cleared by detachView.
     */
    private WeakReference<MessageCallback> view;
    public void setListener(CardMsgListener listener) {
        this.listener = listener;
    }

    /**
     * Weak handle used by requestCardMsg; modelHolder below keeps the same object strongly
     * reachable, so this reference is not cleared while the presenter lives.
     */
    private WeakReference<GetCardMsgModel> model;
    private GetCardMsgModel modelHolder;
    private static final String TAG = "ImGetCardMsgPresenter";
    /**
     * Can be set directly or through setListener; either way it is read when a reply arrives, not
     * when the request starts.
     */
    public CardMsgListener listener;

    /**
     * Every argument except view goes to the model. isGroup is applied through setFlag, and the
     * object that call returns is what gets kept as the model.
     */
    public GetCardMsgPresenter(MessageCallback view, String userName, String sessionKey, String name, String photo_url, String email, String phone, boolean isGroup)
                 {
        this.view = new WeakReference<>(view);
        this.modelHolder = new GetCardMsgModelImpl(userName, sessionKey,  name,  photo_url,  email,  phone).setFlag(isGroup);
        this.model = new WeakReference<>(this.modelHolder);
    }

    /**
     * Starts the model and then attaches success and error callbacks. Returns silently if no model
     * is held; any exception during setup is logged, not thrown to the caller.
     */
    public void requestCardMsg() {

        try {
            if(model==null||model.get()==null)
            {
                return;
            }
            model.get().execute();
            ((GetCardMsgModelImpl)model.get()).setSuccessListener(new GetCardMsgModelImpl.SuccessCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Logger.log(TAG,"onSuccess------------》回调获取数据"+response);

                        // Every field below is read from this "data" string, not from the
                        // top-level response.
                        String data = JsonHelper.getString2(response, "data");

                        ChatMessage msg =new ChatMessage();

                        // The server's message id goes to msgIdAlt; msgId is filled from user_name
                        // further down.
                        msg.setMsgIdAlt(JsonHelper.getString2(data, "id"));
                        msg.setFrouserid(JsonHelper.getString2(data, "user_id"));
                        // Every message built here gets type 3.
                        msg.setType(3);
                        // The content field is decoded with EnCodeOrDecodeUtils.deCode before it
                        // is stored; image and real_image are stored as received.
                        msg.setMessage(EnCodeOrDecodeUtils.deCode(JsonHelper.getString2(data, "content")));
                        Logger.log(TAG,"msg_type="+JsonHelper.getString2(data, "msg_type")+" imgUrl="+JsonHelper.getString2(data, "image"));
                        msg.setImage(JsonHelper.getString2(data, "image"));
                        msg.setRealImage(JsonHelper.getString2(data, "real_image"));
                        msg.setMsgType(JsonHelper.getString2(data, "msg_type"));
                        String msg_type = JsonHelper.getString2(data, "msg_type");
                        String remark =JsonHelper.getString2(data, "remark");
                        // If msg_type is null, equals throws a NullPointerException; the catch at
                        // the end logs it and the listener is not called. Types 18, 19 and 20
                        // store card type "1" and set no flag on the message.
                        if(msg_type.equals("18")||msg_type.equals("19")||msg_type.equals("20")){
                            YjbApplication.getInstance().getSpUtil().setCardMsgType("1");
                        }
                        // Each check is independent, but a value can match at most one of them. A
                        // value outside 1, 8, 9, 10, 11, 12 and 18 to 20 sets no flag and leaves
                        // the stored card type unchanged.
                        if (msg_type.equals("9")) {
                            msg.setPicCaptchaComing(true);
                            YjbApplication.getInstance().getSpUtil().setCardMsgType("9");
                        }
                        // For 8 and 1 the stored card type is msg_type itself, and both mark the
                        // message as a card message.
                        if(msg_type.equals("8")||msg_type.equals("1"))
                        {
                            msg.setCardMsgComing(true);
                            if(msg_type.equals("8")){
                                YjbApplication.getInstance().getSpUtil().setCardMsgType("8");
                            }
                            if(msg_type.equals("1")){
                                YjbApplication.getInstance().getSpUtil().setCardMsgType("1");
                            }

                        }
                        // Type 10 is the only case that also stores the remark field.
                        if(msg_type.equals("10"))
                        {
                            msg.setReffCodeComing(true);
                            YjbApplication.getInstance().getSpUtil().setCardMsgType("10");
                            YjbApplication.getInstance().getSpUtil().setCardMsgRemark(remark);
                        }
                        if(msg_type.equals("11")){
                            msg.setCheckRegister(true);
                            YjbApplication.getInstance().getSpUtil().setCardMsgType("11");
                        }
                        if(msg_type.equals("12")){
                            msg.setCheckLogin(true);
                            YjbApplication.getInstance().getSpUtil().setCardMsgType("12");
                        }
                        // create_time is taken as seconds. For example, "5" becomes 5000 ms, is
                        // formatted in the device's default time zone and parsed back into a Date.
                        // The formatted string also feeds showTimeStr and orderTop.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String dateString = formatter.format(Long.parseLong( JsonHelper.getString2(data, "create_time"))*1000);
                        Date date = formatter.parse(dateString);
                        // This formatTime call is covered only by the outer catch; an exception
                        // here ends the callback before setDate.
                        Logger.log(TAG,"send time------>"+TimeUtil.formatTime(dateString));
                        msg.setDate(date);
                        // A failure in formatTime here only leaves showTimeStr unset; the rest of
                        // the message is still built and delivered.
                        try {
                            msg.setShowTimeStr(TimeUtil.formatTime(dateString));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // orderTop holds the formatted "yyyy-MM-dd HH:mm:ss" string, not the Date.
                        msg.setOrderTop(dateString);
                        // The receiver name is the logged-in user from preferences; the receiver
                        // id comes from recv_id in the reply.
                        msg.setTo( YjbApplication.getInstance().getSpUtil().getUserName());
                        msg.setTouserid( JsonHelper.getString2(data, "recv_id"));
                        msg.setFrom(JsonHelper.getString2(data, "user_name"));
                        msg.setFrouserid(JsonHelper.getString2(data, "user_id"));
                        msg.setMsgId( JsonHelper.getString2(data, "user_name"));

                        // Card messages always show the bundled helper head image instead of a
                        // sender photo.
                        msg.setHeadImg("assets://chatting_helper_info_head");
                        //如果卡聊天界面不在栈顶，就把消息缓存到 mCardMsg 中
                        if(!WsNoticeDispatcher.isActivityOnTop("com.syvevel.cardview.ChattingYjbCardAc")){
                            YjbApplication.getInstance().mCardMsg  =msg;
                            Logger.log(TAG,"ChattingYjbCardAc is not on the top of task cache card msg in mem");
                        }
                        // This check is separate from the one above: either condition alone caches
                        // the message, and when both hold the same object is written twice.
                        if(!YjbApplication.getInstance().ChattingYjbCardAcforegroud){
                            Logger.log(TAG,"卡聊天界面不在前台");
                            YjbApplication.getInstance().mCardMsg =msg;
                            Logger.log(TAG,"ChattingYjbCardAc is not on the top of task cache card msg in mem");
                        }
                        // The listener is called whether or not the message was cached.
                        if(listener!=null)
                        {
                            listener.onSuccess(msg);
                        }
                    }catch (Exception e)
                    {
                        Logger.log(TAG,e.toString());
                    }
                }
            });
            ((GetCardMsgModelImpl)model.get()) .setErrorListener(new GetCardMsgModelImpl.ErrorCallback() {
                @Override
                public void onError(String response) {
                    try {
                        // Only the "message" field is logged; the listener receives the whole raw
                        // error response.
                        Logger.log(TAG,"onError------------》回调获取数据"+JsonHelper.getString2(response, "message"));
                        if(listener!=null)
                        {
                            listener.onError(response);
                        }
                       }catch (Exception e)
                    {
                        Logger.log(TAG,e.toString());
                    }
                }
            });
        }catch (Exception e)
        {
            Logger.log(TAG,e.toString());
        }
    }

    /**
     * Only the view reference is cleared. The model and listener stay set, so a reply that arrives
     * later still reaches the listener.
     */
    public void detachView() {

        try {
            if (view != null) {
                view = null;
            }
        } catch (Exception e) {
            Logger.log(TAG,e.toString());
        }
    }

    /**
     * onSuccess receives the fully built message; onError receives the unparsed error body.
     */
    public interface CardMsgListener{
        public void onSuccess(ChatMessage msg);
        public void onError(String error);
    }
}
