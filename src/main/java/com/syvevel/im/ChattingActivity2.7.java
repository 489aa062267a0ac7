package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.json.JsonHelper;
import com.log.Logger;
import com.tools.TimeUtil;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.DelMsgPresenter;
import com.syvevel.im.Presenter.Im.ImSendMsgPresenter;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.bean.User;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.im.voice.AudioPlayer;
import com.quatenix.share.AlbumActivity4Tryant;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class ChattingActivity2 extends FragmentActivity implements Face01.EmojiSelectListener
        ,Face02.EmojiSelectListener
        ,Face03.EmojiSelectListener
        ,Face04.EmojiSelectListener
        ,Face05.EmojiSelectListener
        ,Face06.EmojiSelectListener
        ,Face07.EmojiSelectListener
        ,FaceFragment.EmojiSelectListener
        ,View.OnClickListener
        ,AdapterView.OnItemClickListener, FaceDownloadAdapter.DownloadRefreshListener, RecordButton.RecordListener, ChatPresenterView, ChatEventListener, ChatPresenterCallback,ChatPresenterHandler, GroupInfo2.ClearListener,ChatMessageAdapter.NameLongPressListener
        ,CollectEmotionsInfoAc.DestroyCallback,WsNoticeDispatcher.GroupChatCallback,ControllerActivity.PictureUpdateListener,AlbumActivity4Tryant.OnFinishListener,EasyPermissions.PermissionCallbacks{
    private static final int REQUEST_PERMISSIONS = 100;
    private static final int MESSAGE_REFRESH = 1;

    /**
     * These static callbacks are shared by every instance of this screen.
     */
    public static ChatStatusCallback chatStatusCallback;

    private ImageView backImageView;
    private ChatMessageAdapter chatAdapter;
    private User currentUser;
    private SharePreferenceUtil spUtil;
    private String chatUserId;
    private String chatUserName;
    private ImageView moreImageView;
    protected ChatMessage currentMessage;
    private ArrayList<ImageView> pointViews;
    private NotificationManager notificationManager;
    private DelMsgPresenter chatController;
    private ChatMessage selectedMessage;
    protected ProgressBar progressBar;
    private String deleteMsgId;
    private Bitmap bitmap;
    private String pendingId;
    private ImSendMsgPresenter sendMsgPresenter;
    private EditText inputEditText;
    private ListView messageList;
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * Raw map from sender id to an Integer notification count. Any other value type would fail the
     * cast in showNotification.
     */
    private Map cacheMap = new HashMap<>();
    protected boolean isFirstLoad = true;

    public interface ChatCallback {
        void onCallbackDone();
        void onCallbackData(StatusInfo status);
    }

    //消息监听的回调
    public interface MessageListener {
        public void onMessageAdded(ChatMessage chatMessage);
        public void onMessageRemoved(ChatMessage chatMessage);
    }

    public static MessageListener messageListener;


    public interface ActionCallback{
        void onClose();
    }
    public static ActionCallback actionCallback;
    public interface TextCallback{
        void onResult(String result);
    }

    public static TextCallback textCallback;

    public interface RefreshCallback{
        void onRefresh();
    }
    /**
     * Held weakly so a registered listener is not kept alive by this static field.
     */
    public static WeakReference<RefreshCallback> refreshListenerRef;

    /**
     * Each of the types 1, 6, 7, 2, 3 and 4 sets exactly one send flag and clears the other five.
     * Any other type leaves the flags as they were.
     */
    @Override
    public void onMessageSendSuccess(String result, ChatMessage chatMessage) {
        try{
            if(chatMessage.getMsgType().equals("1")){
                chatMessage.setSending(true);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
                chatMessage.setPicMsgSend(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("6")){
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(true);
                chatMessage.setSendShareMsg(false);
                chatMessage.setPicMsgSend(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("7")){
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(true);
                chatMessage.setPicMsgSend(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("2")){
                chatMessage.setPicMsgSend(true);
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);

            }
            if(chatMessage.getMsgType().equals("3")){
                chatMessage.setVoiceMsgSend(true);
                chatMessage.setPicMsgSend(false);
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("4")){
                chatMessage.setVideoMsgSend(true);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setPicMsgSend(false);
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
            }
            // Keep the temporary id before it is replaced by the server id below. The stored row
            // is still under the old id and is deleted by it further down.
            String msgId = chatMessage.getMsgIdAlt();
            // The message is removed and added again so it ends up last in the list, where
            // setSelection scrolls.
            messages.remove(chatMessage);
            chatMessage.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "message_id")));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The server create_time is in seconds, so it is multiplied by 1000 for milliseconds,
            // e.g. 1700000000 becomes 1700000000000. A missing or non-numeric value throws here,
            // and the outer catch skips every later step.
            String time = sdf.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(result,"data"),"create_time"))*1000);
            Date date  = sdf.parse(time);
            chatMessage.setDate(date);
            // A failure while building the display string only leaves showTimeStr unset. The rest
            // of the success handling still runs.
            try {
                chatMessage.setShowTimeStr(TimeUtil.formatTime(sdf.format(date)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            chatMessage.setMsgSendStatus(true);
            chatMessage.setMsgSending(false);
            messages.add(chatMessage);
            chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
            messageList.setAdapter(chatAdapter);

            // The list cannot be empty here because the message was just added.
            messageList.setSelection(messages.size() - 1);
            GroupMsgUtils.sendGroupMessage(chatUserId,chatMessage.getMsgIdAlt());
            chatMessage.setReaded(true);
            // msgId receives the own user id here, while the server message id lives in msgIdAlt.
            // showNotification also falls back to getMsgId as the sender label.
            chatMessage.setMsgId(spUtil.getUserId());
            if(messageListener != null){
                Logger.info("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
                messageListener.onMessageRemoved(chatMessage);
            }
            // The DAO is created on demand for the current user when the application has none yet.
            if(YjbApplication.messageDao == null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
            }
            // The old id may sit in either id column, so both are cleared before the update check.
            YjbApplication.messageDao.deleteByMsgId(msgId);
            YjbApplication.messageDao.deleteByMsgIdAlt(msgId);

            // The message is only updated when a row for it already exists. Nothing is inserted
            // here.
            if(YjbApplication.messageDao.exists(spUtil.getUserId(),chatMessage)){
                YjbApplication.messageDao.updateMessage(spUtil.getUserId(),chatMessage);
            }
        }catch (Exception e){
            Logger.info("ChattingActivity2",e.toString());
        }
    }

    /**
     * Both branches mark the message as failed and move it to the end of the list. Only the
     * "sendError" branch notifies the listener and rewrites the stored row. Any other result is
     * read as JSON whose "message" is shown and the input box is cleared.
     */
    @Override
    public void onMessageSendResult(String result, ChatMessage chatMessage) {
        try{
            if(chatMessage.getMsgType().equals("1")){
                chatMessage.setSending(true);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
                chatMessage.setPicMsgSend(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("6")){
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(true);
                chatMessage.setSendShareMsg(false);
                chatMessage.setPicMsgSend(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("7")){
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(true);
                chatMessage.setPicMsgSend(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("2")){
                chatMessage.setPicMsgSend(true);
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setVideoMsgSend(false);

            }
            if(chatMessage.getMsgType().equals("3")){
                chatMessage.setVoiceMsgSend(true);
                chatMessage.setPicMsgSend(false);
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
                chatMessage.setVideoMsgSend(false);
            }
            if(chatMessage.getMsgType().equals("4")){
                chatMessage.setVideoMsgSend(true);
                chatMessage.setVoiceMsgSend(false);
                chatMessage.setPicMsgSend(false);
                chatMessage.setSending(false);
                chatMessage.setRedPkgSend(false);
                chatMessage.setSendShareMsg(false);
            }

            // Checked for emptiness first so a null result falls to the else branch instead of
            // throwing here.
            if(!TextUtils.isEmpty(result) && result.equals("sendError")){
                String msgId = chatMessage.getMsgIdAlt();
                messages.remove(chatMessage);
                chatMessage.setMsgSendStatus(false);
                chatMessage.setMsgSending(false);

                messages.add(chatMessage);
                chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                messageList.setAdapter(chatAdapter);
                messageList.setSelection(messages.size() - 1);
                chatMessage.setReaded(true);
                chatMessage.setMsgId(spUtil.getUserId());
                if(messageListener != null){
                    Logger.info("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
                    messageListener.onMessageRemoved(chatMessage);
                }
                if(YjbApplication.messageDao == null){
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getUserId());
                }
                YjbApplication.messageDao.deleteByMsgId(msgId);
                YjbApplication.messageDao.deleteByMsgIdAlt(msgId);

                if(YjbApplication.messageDao.exists(spUtil.getUserId(),chatMessage)){
                    YjbApplication.messageDao.updateMessage(spUtil.getUserId(),chatMessage);
                }
            }else{
                Toast.makeText(getApplicationContext(), JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
                messages.remove(chatMessage);
                chatMessage.setMsgSendStatus(false);
                chatMessage.setMsgSending(false);

                messages.add(chatMessage);
                chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                messageList.setAdapter(chatAdapter);
                messageList.setSelection(messages.size() - 1);
                inputEditText.setText("");
                chatMessage.setReaded(true);
                chatMessage.setMsgId(spUtil.getUserId());
            }
        }catch (Exception e){
            Logger.info("ChattingActivity2",e.toString());
        }
    }





    /**
     * Only messages of type 2 produce a notification and a listener callback. All other types are
     * ignored.
     */
    @SuppressLint("NewApi")
    private void showNotification(ChatMessage chatMessage) {
        try {
            //把聊天页面传递过去的userId和userName包装到Intent中
            if (chatMessage.getType() == 2) {
                if (messageListener != null) {
                    Logger.info("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
                    messageListener.onMessageAdded(chatMessage);
                }
                Intent intent = new Intent(this, ChattingActivity2.class);
                intent.putExtra("recv_id", chatMessage.getFrouserid());
                intent.putExtra("user_name", chatMessage.getTitle());
                intent.putExtra("refresh", "refresh");

                // This is a per-sender running count shown as the "[n条]" prefix. The first message
                // from a sender gives 1, the next gives 2.
                int manytoonecounts = 0;
                if(cacheMap.get(chatMessage.getFrouserid()) != null){
                    manytoonecounts = (Integer) cacheMap.get(chatMessage.getFrouserid());
                }
                Logger.info("ChattingActivity2","manytoonecounts="+manytoonecounts);
                manytoonecounts = manytoonecounts + 1;
                cacheMap.put(chatMessage.getFrouserid(), manytoonecounts);

                String content = null;
                // The preview keeps the first 10 characters only when the text is longer than 11.
                // A 12-character text shows 10 characters, an 11-character text shows all 11. The
                // sender label falls back from friend mark to group nickname to nickname to msgId.
                // Types other than 1, 2, 3, 4, 6 and 7 leave content null.
                if (chatMessage.getMsgType().equals("1")) {
                    content = "[" + cacheMap.get(chatMessage.getFrouserid()) + "条]" + (!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                            (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (
                                    !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                            chatMessage.getMsgId())))
                            + ":" +  (chatMessage.getMessage().length() > 11
                            ? chatMessage.getMessage().substring(0, 10)
                            : chatMessage.getMessage());
                }
                if (chatMessage.getMsgType().equals("6")) {
                    content = "[" + cacheMap.get(chatMessage.getFrouserid()) + "条]" + (!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                            (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (
                                    !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                            chatMessage.getMsgId())))
                            + ":" +  getResources().getString( R.string.redp_group);
                }
                if (chatMessage.getMsgType().equals("7")) {
                    content = "[" + cacheMap.get(chatMessage.getFrouserid()) + "条]" + (!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                            (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (
                                    !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                            chatMessage.getMsgId())))
                            + ":" +  getResources().getString( R.string.share_msg_group);
                }
                if (chatMessage.getMsgType().equals("3")) {
                    content = "[" + cacheMap.get(chatMessage.getFrouserid()) + "条]" + (!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                            (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (
                                    !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                            chatMessage.getMsgId())))
                            + ":" +  (chatMessage.getMessage().length() > 11
                            ? chatMessage.getMessage().substring(0, 10)
                            : chatMessage.getMessage());
                }
                if (chatMessage.getMsgType().equals("2")) {
                    content = "[" + cacheMap.get(chatMessage.getFrouserid()) + "条]" + (!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                            (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (
                                    !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                            chatMessage.getMsgId())))
                            + ":" +  (chatMessage.getMessage().length() > 11
                            ? chatMessage.getMessage().substring(0, 10)
                            : chatMessage.getMessage());
                }
                if (chatMessage.getMsgType().equals("4")) {
                    content = "[" + cacheMap.get(chatMessage.getFrouserid()) + "条]" + (!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                            (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (
                                    !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                            chatMessage.getMsgId())))
                            + ":" +  (chatMessage.getMessage().length() > 11
                            ? chatMessage.getMessage().substring(0, 10)
                            : chatMessage.getMessage());
                }


                // The sender id must parse as an int. It is both the PendingIntent request code
                // and the notification id, so each sender keeps one notification that is replaced
                // on every new message, and FLAG_UPDATE_CURRENT refreshes its extras. A
                // non-numeric id throws, no notification is posted, but the counter has already
                // been bumped and the listener already told.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.valueOf(chatMessage.getFrouserid()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // setDefaults(4) asks only for the default lights. Auto-cancel removes the
                // notification when it is tapped.
                Notification notification = new Notification.Builder(this).setAutoCancel(true).setTicker(content).setContentTitle(chatMessage.getTitle()).setSmallIcon(R.drawable.logo_icon).setContentText(content).setDefaults(4).setAutoCancel(true).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).build();

                // The custom sound is attached only when isRingerMode is false.
                if (!spUtil.isRingerMode()) {
                    notification.sound = Uri.parse("android.resource://" + getPackageName() + "/2131230722");
                }else{
                    Logger.info("ChattingActivity2", "静音打开");
                }
                //通知栏通知用户
                YjbApplication.getInstance().notifyIds.add(chatMessage.getFrouserid());
                notificationManager.notify(Integer.valueOf(chatMessage.getFrouserid()), notification);
            }
        } catch (Exception e) {
            Logger.info("ChattingActivity2", "showManyToOneSuccess exception" + "----" + e.toString());
        }
    }


    /**
     * Playback is paused whenever the screen is no longer visible. Errors are only logged.
     */
    @Override
    protected void onStop(){
        super.onStop();
        try{
            Logger.info("ChattingActivity2", "用户不可见...........");
            AudioPlayer.pause();
        }catch (Exception e){
            Logger.info("ChattingActivity2", e.toString());
        }

    }

    /**
     * This only logs. It has no effect on the message or the list.
     */
    private void logResendFailure(String result) {
        try{
            if (!TextUtils.isEmpty(result) && result.equals("sendError")) {
                Logger.info("ChattingActivity2", "网络差重发失败....");
            }
        }catch (Exception e){
            Logger.info("ChattingActivity2", e.toString());
        }

    }




    /**
     * This is the HTTP fallback when the WebSocket revoke fails. It runs on the UI thread, and a
     * new presenter is built for each call with the same id in deleteMsgId and pendingId.
     */
    @Override
    public void onGroupRevokeFailed(String msgId) {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.info("ChattingActivity2", "----ws del msg failed then http req to del msg ---");
                    deleteMsgId = msgId;
                    pendingId = msgId;
                    chatController = new DelMsgPresenter(ChattingActivity2.this, deleteMsgId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                    chatController.delMsg();
                }
            });
        }catch (Exception e){
            Logger.info("ChattingActivity2",e.toString());
        }

    }


}
