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
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.syvevel.adapter.EmotionAdapter;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.DelMsgPresenter;
import com.syvevel.im.Presenter.Im.ImSendMsgPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.im.voice.AudioPlayer;
import com.quatenix.share.AlbumActivity4Tryant;
import com.tools.TimeUtil;
import com.log.Logger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 聊天界面类
 */

public class ChattingActivity extends FragmentActivity implements Face01.EmojiSelectListener,
        Face02.EmojiSelectListener, Face03.EmojiSelectListener, Face04.EmojiSelectListener, Face05.EmojiSelectListener, Face06.EmojiSelectListener, Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener, View.OnClickListener, AdapterView.OnItemClickListener, FaceDownloadAdapter.DownloadRefreshListener, RecordButton.RecordListener,ChatPresenterView,ChatEventListener,ChatPresenterCallback,ChatPresenterHandler,CollectEmotionsInfoAc.DestroyCallback,ChattingOtherInfoSet.ChatClearListener, WsNoticeDispatcher.ChatCallback, ControllerActivity.PictureUpdateListener, AlbumActivity4Tryant.OnFinishListener,EasyPermissions
        .PermissionCallbacks{
    private static final int REQUEST_CODE = 1;

    /**
     * Static, so the registered listeners are shared by every instance of this screen and outlive
     * any single one until they are reassigned.
     */
    public static ChangeListener changeListener;
    public static ChatIdListener chatIdListener;
    public static MessageListener messageListener;
    private static final int MAX_PAGE_SIZE =100 ;
    private SendMsgPresenter presenter;
    private String friendId;
    private String chatUserName;
    private ListView messageList;
    private Button sendButton;
    private ImageView backImage;
    private ImageView titleImage;
    private ImageView moreImage;
    private ImageView faceImage;
    private LinearLayout inputLayout;
    private LinearLayout moreLayout;
    private LinearLayout pointLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout faceLayout;
    private ViewPager facePager;
    private List<EmotionAdapter> emotionAdapters;
    private ArrayList<String> imagePaths;
    protected ArrayList<Integer> indexList;
    protected ProgressBar progressBar;
    private ChatMessage lastMessage;
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private com.google.gson.e_2 gson;
    private ChatMessageAdapter chatAdapter;
    private ChatDao chatDao;
    private TextView titleView;
    private SharePreferenceUtil userInfo;
    private NotificationManager notificationManager;
    /**
     * Maps a sender id to how many notifications have been raised for that sender. Counts
     * accumulate across calls and feed the "[N条]" prefix.
     */
    private HashMap messageMap = new HashMap();
    private int unReadCount = 0;
    protected ChatMessage currentMessage;
    protected boolean isMore;
    private DelMsgPresenter deleteMessageRequest;

    /**
     * The id of the message whose server deletion was requested after the websocket revoke failed.
     * onRecallResult deletes this id locally.
     */
    private String deleteMessageId;

    protected int scrollState = ListView.OnScrollListener.SCROLL_STATE_IDLE;
    protected boolean autoScroll2 = true;
    /**
     * The id of the message being revoked. onRecallResult sends it in the revoke notice.
     */
    private String cachedText;
    private ImSendMsgPresenter emotionPresenter;
    /**
     * True while a revoke that succeeded over the websocket is in progress. The message is then
     * already removed locally, so onRecallResult must not remove it again.
     */
    private boolean isRecalling = false;

    /**
     * 显示通知栏消息
     */
    @SuppressLint("NewApi")
    public void showNotification(ChatMessage message) {
        try {
            int count = 0;
        // Only messages with type 1 raise a notification. Any other type returns without effect.
        if (message.getType() == 1) {

            //当消息来的时候刷新数据
            if (null != messageListener) {
                Logger.log("ChattingActivity", "消息聊天界面回调---------刷新消息列表");
                messageListener.onMessageAdded(message);
            }
            Intent i = new Intent(this, ChattingActivity.class);
            i.putExtra("recv_id", message.getFrouserid());
            i.putExtra("user_name", message.getMsgId());
            i.putExtra("refresh", "refresh");
            String content = null;

            // The display name prefers the friend mark, then the nickname, then the message id.
            // The same fallback is repeated for the content text and the title below.
            i.putExtra("user_name_show", TextUtils.isEmpty(message.getFriendMark()) ? (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()) : message.getFriendMark());

            i.putExtra("head_img", message.getHeadImg());
            // The counter is read before it is incremented. A first message from a sender
            // therefore shows "[1条]".
            if (messageMap.get(message.getFrouserid()) != null) {
                count = (Integer) messageMap.get(message.getFrouserid());
            }

            count++;
            messageMap.put(message.getFrouserid(), count);
            // The sender id is parsed as an int and used as both the request code and the
            // notification id. A non-numeric id throws, the outer catch swallows it, and no
            // notification is shown. Reusing the same id replaces that sender's earlier
            // notification. FLAG_UPDATE_CURRENT refreshes the extras of the existing
            // PendingIntent.
            PendingIntent intent = PendingIntent.getActivity(this, Integer.valueOf(message.getFrouserid()), i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Types 1, 2, 3 and 4 share one format. Text longer than 11 characters is cut to its
            // first 10 characters, so a 12-character message shows 10 characters, while an
            // 11-character message shows in full. Types not listed leave content null.
            if (message.getMsgType().equals("1"))
                content = "[" + messageMap.get(message.getFrouserid()) + "条]" + (TextUtils.isEmpty(message.getFriendMark()) ?
                        (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()) : message.getFriendMark()) + ":" + ((message.getMessage().length()) > 11 ? message.getMessage().substring(0, 10) : message.getMessage());
            if (message.getMsgType().equals("3"))
                content = "[" + messageMap.get(message.getFrouserid()) + "条]" + (TextUtils.isEmpty(message.getFriendMark()) ?
                        (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname())
                        : message.getFriendMark()) + ":" + ((message.getMessage().length()) > 11 ? message.getMessage().substring(0, 10) : message.getMessage());
            if (message.getMsgType().equals("2"))
                content = "[" + messageMap.get(message.getFrouserid()) + "条]" + (TextUtils.isEmpty(message.getFriendMark()) ?
                        (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()) : message.getFriendMark()) + ":" + ((message.getMessage().length()) > 11 ? message.getMessage().substring(0, 10) : message.getMessage());
            if (message.getMsgType().equals("4"))
                content = "[" + messageMap.get(message.getFrouserid()) + "条]" + (TextUtils.isEmpty(message.getFriendMark()) ?
                        (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()) : message.getFriendMark()) + ":" + ((message.getMessage().length()) > 11 ? message.getMessage().substring(0, 10) : message.getMessage());

            // Types 6 and 7 show a fixed phrase instead of the message text.
            if (message.getMsgType().equals("6"))
                content = "[" + messageMap.get(message.getFrouserid()) + "条]" + (TextUtils.isEmpty(message.getFriendMark()) ?
                        (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()) : message.getFriendMark()) + ":给你发了一个红包，快来领~";
            if (message.getMsgType().equals("7"))
                content = "[" + messageMap.get(message.getFrouserid()) + "条]" + (TextUtils.isEmpty(message.getFriendMark()) ?
                        (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()) : message.getFriendMark()) + ":给你分享了一条信息";


            Notification notification = new Notification
                    .Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(TextUtils.isEmpty(message.getFriendMark()) ?
                            (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() :
                                    message.getNickname()) : message.getFriendMark())
                    .setTicker(content)
                    .setSmallIcon(R.drawable.logo_icon)
                    .setContentText(content)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(intent)
                    .build();
            // When isRingerMode() is true, no sound is attached and only a log line is written.
            if (!userInfo.isRingerMode()) {
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/2131230722");
            } else {
                Logger.log("ChattingActivity", "静音打开");
            }

            // The sender id is recorded in an application-wide list along with the notification
            // posted under that id.
            YjbApplication.getInstance().notifyIds.add(message.getFrouserid());
            notificationManager.notify(Integer.valueOf(message.getFrouserid()), notification);

        }
        }catch (Exception e){
        Logger.log("ChattingActivity","showManyToOneSuccess exception----" +e.toString());
        }
    }
    public interface  ActionCallback{
        void onAction();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Audio playback is paused whenever the screen stops being visible.
        try {
        AudioPlayer.pause();
            Logger.log("ChattingActivity", "用户不可见...........");
        }catch (Exception e){
            Logger.log("ChattingActivity",e.toString());
        }
    }

    public void onSendFailed(String s) {
        try {
            if(!TextUtils.isEmpty(s)) {
                // Only the "sendError" value is logged. Every other value is ignored.
                if (s.equals("sendError")) {
                    Logger.log("ChattingActivity", "网络差重发失败....");
                }
            }
        }catch (Exception e){
            Logger.log("ChattingActivity",e.toString());
        }
    }

    @Override
    public void onChatRevokeFailed(final String msgId) {
        // The surrounding try only covers posting the Runnable. Exceptions thrown inside run() are
        // not caught here. The same holds for the other runOnUiThread callbacks below.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.log("ChattingActivity", "----ws del msg failed then http req to del msg ---");
                    // The websocket revoke failed, so the message is deleted over HTTP instead.
                    // isRecalling stays false, which makes onRecallResult perform the local
                    // deletion using deleteMessageId.
                    deleteMessageId = msgId;
                    deleteMessageRequest = new DelMsgPresenter(ChattingActivity.this, deleteMessageId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                    cachedText = msgId;
                    deleteMessageRequest.delMsg();
                }
            });
        }catch (Exception e){
            Logger.log("ChattingActivity",e.toString());
        }
    }

    /**
     * 通过接口删除服务器上的消息，然后删除本地消息并插入撤回提示
     * @param msgId 消息id
     */
    @Override
    public void onChatRevokeSucceeded(final String msgId) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     cachedText = msgId;
                     // This must be set before the request starts, so that onRecallResult only
                     // sends the notice and skips the second local delete.
                     isRecalling = true;
                    deleteMessageRequest = new DelMsgPresenter(ChattingActivity.this, msgId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                    deleteMessageRequest.delMsg();

                    Logger.log("ChattingActivity", "----ws del msg notice Success then del msg at local 同时删除服务器上的消息 ---");
                    // The DAO is created lazily for the current user if no other code has created
                    // it yet.
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), YjbApplication.getInstance().getSpUtil().getUserId());
                    }
                    // The recall notice is only added when the local row was actually deleted.
                    if (YjbApplication.messageDao.deleteMessage(msgId)) {
                        ChatMessage chatmsg = createRecallMessage();

                        // Reloads the first page of up to 50 messages for this chat. The in-memory
                        // list is then replaced by that page rather than edited in place.
                        List<ChatMessage> msgs = YjbApplication.messageDao.queryMessages(userInfo.getUserId(), friendId, 1, 50, false, 1);
                        if (msgs != null && msgs.size() > 0) {
                            if(!messages.isEmpty())
                                messages.clear();
                            messages.addAll(msgs);
                            if(messages.size()>0) {
                                messages.add(chatmsg);
                                // Dates are compared as strings. That order matches time order
                                // only while every message uses the same fixed-width date format.
                                Collections.sort(messages, new Comparator() {
                                    public int compare(Object arg0, Object arg1) {
                                        ChatMessage hashMap0 = (ChatMessage) arg0;
                                        ChatMessage hashMap1 = (ChatMessage) arg1;
                                        return compareByTime(hashMap0, hashMap1);
                                    }

                                    public int compareByTime(ChatMessage hashMap0, ChatMessage hashMap1) {
                                        int flag = hashMap0.getDateStr().compareTo(hashMap1.getDateStr());
                                        return flag;
                                    }
                                });
                                // A new adapter is bound because the list contents were replaced.
                                // The view is then scrolled to the last row.
                                chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                                messageList.setAdapter(chatAdapter);
                                messageList.setSelection(messages.size() - 1);
                                if (messageListener != null) {
                                    Logger.log("ChattingActivity", "消息聊天界面回调---------刷新消息列表");
                                    // The listener receives the recall notice, not the removed
                                    // message.
                                    messageListener.onMessageRemoved(chatmsg);
                                }
                                // The notice is stored and set as the recent-chat entry, so the
                                // conversation preview shows it.
                                YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil().getUserId(), chatmsg);
                                YjbApplication.messageDao.updateRecentChat(YjbApplication.getInstance().getSpUtil().getUserId(), chatmsg);
                            }
                        } else {
                            // When no page could be loaded, the notice is appended to the current
                            // in-memory list instead.
                            messages.add(chatmsg);
                            Collections.sort(messages, new Comparator() {
                                public int compare(Object arg0, Object arg1) {
                                    ChatMessage hashMap0 = (ChatMessage) arg0;
                                    ChatMessage hashMap1 = (ChatMessage) arg1;
                                    return compareByTime(hashMap0, hashMap1);
                                }

                                public int compareByTime(ChatMessage hashMap0, ChatMessage hashMap1) {
                                    int flag = hashMap0.getDateStr().compareTo(hashMap1.getDateStr());
                                    return flag;
                                }
                            });
                            chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                            messageList.setAdapter(chatAdapter);
                            messageList.setSelection(messages.size() - 1);
                            Logger.log("ChattingActivity", "消息聊天界面回调---------刷新消息列表");
                            if (messageListener != null) {
                                messageListener.onMessageRemoved(chatmsg);
                            }
                            YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil().getUserId(), chatmsg);
                            YjbApplication.messageDao.updateRecentChat(YjbApplication.getInstance().getSpUtil().getUserId(), chatmsg);
                        }
                    }

                }
            });
        }catch (Exception e){
            Logger.log("ChattingActivity",e.toString());
        }
    }
    private ChatMessage createRecallMessage() {
        ChatMessage recallMessage = new ChatMessage();
        recallMessage.setRevocationMsg(true);
        recallMessage.setMessage(getResources().getString(R.string.withdrawn_msg));
        recallMessage.setNickname(userInfo.getNick());

        recallMessage.setUserId(userInfo.getUserId());
        recallMessage.setFrom(userInfo.getUserId());
        recallMessage.setTo(chatUserName);
        recallMessage.setTouserid(friendId);
        // The notice is addressed from the current user to this chat's friend, like a sent
        // message.
        recallMessage.setFrouserid(userInfo.getUserIdentifier());
        // This call overrides the nickname set a few lines above.
        recallMessage.setNickname(userInfo.getNickName());
        recallMessage.setMsgId(userInfo.getUserId());
        recallMessage.setHeadImg(userInfo.getHeadImageUrl());

        recallMessage.setType(1);
        recallMessage.setMsgType("1");
        recallMessage.setReaded(true);
        // The current time in milliseconds serves as this notice's alternate id.
        recallMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Formatting and then parsing drops the milliseconds, so the stored date has second
            // precision. For example, 12:00:05.789 becomes 12:00:05.
            Date date = formatter.parse(formatter.format(System.currentTimeMillis()));
            recallMessage.setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // A parse or number failure leaves the display time unset, but the notice is still
            // returned.
            recallMessage.setShowTimeStr(TimeUtil.formatTime(formatter.format(recallMessage.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return recallMessage;
    }

    /**
     * 在本地消息列表里面找到被撤回的消息并替换为撤回提示
     * @param msgId 消息id
     */
    @Override
    public void onChatMessageRevoked(final String msgId) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String froUserId = null;
                    Logger.log("ChattingActivity", "----received ws del msg notice  then del msg at local  ---");
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), YjbApplication.getInstance().getSpUtil().getUserId());
                    }
                    // The sender's names are read before deleteMessage, because the row no longer
                    // exists after deletion. If the lookup returns null, all name fields stay
                    // null.
                    HashMap<String,String> map =  YjbApplication.messageDao.getMessageUserInfo(msgId);
                    String user_name =null;
                    String nickName =null;
                    String friend_mark =null;
                    if(null != map){
                         user_name = map.get("user_name");
                         nickName = map.get("nick_name");
                         friend_mark = map.get("friend_mark");
                         String toUserId = map.get("toUserId");
                         froUserId = map.get("froUserId");

                    }
                    if (YjbApplication.messageDao.deleteMessage(msgId)) {
                        ChatMessage message = new ChatMessage();
                        message.setRevocationMsg(true);
                        // The notice text uses the same fallback order: friend mark, then
                        // nickname, then user name.
                        message.setMessage((TextUtils.isEmpty(friend_mark) ? (TextUtils.isEmpty(nickName) ? user_name : nickName) : friend_mark) + "撤回了一条消息");
                        message.setNickname(userInfo.getNick());
                        message.setUserId(userInfo.getUserId());

                        message.setFrom(userInfo.getUserId());
                        message.setTo(user_name);
                        message.setTouserid(userInfo.getUserIdentifier());
                        // Unlike the local recall notice, this one is addressed from the friend to
                        // the current user.
                        message.setFrouserid(friendId);

                        message.setNickname(TextUtils.isEmpty(nickName)?"":nickName);
                        message.setMsgId(TextUtils.isEmpty(user_name)?"":user_name);
                        message.setFriendMark(TextUtils.isEmpty(friend_mark)?"":friend_mark);
                        message.setHeadImg((String) YjbApplication.messageDao.getFriendInfo(froUserId).get("headImg"));

                        message.setType(1);
                        message.setMsgType("1");
                        message.setReaded(true);
                        message.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date = formatter.parse(formatter.format(System.currentTimeMillis()));
                            message.setDate(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        try {
                            message.setShowTimeStr(TimeUtil.formatTime(formatter.format(message.getDate())));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        //把本地消息更新
                        int size = messages.size();
                        // The loop breaks right after removing the match. The cached size is stale
                        // once the list shrinks, so continuing would overrun it. Only the first
                        // entry whose alternate id matches is removed.
                        for(int i=0;i<size;i++){
                            if(messages.get(i).getMsgIdAlt().equals(msgId)){
                                ChatMessage oldMsg = messages.get(i);
                                messages.remove(oldMsg);
                                break;
                            }
                        }
                        // The notice is appended at the end rather than at the removed message's
                        // position, and the list is not re-sorted.
                        messages.add(message);
                        if(chatAdapter!=null){
                            chatAdapter.notifyDataSetChanged();
                        }else {
                            chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                            messageList.setAdapter(chatAdapter);
                            messageList.setSelection(messages.size() - 1);
                        }
                        if (messageListener != null) {
                            Logger.log("ChattingActivity", "消息聊天界面回调---------刷新消息列表");
                            messageListener.onMessageAdded(message);
                        }
                        YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil().getUserId(), message);
                        YjbApplication.messageDao.updateRecentChat(YjbApplication.getInstance().getSpUtil().getUserId(), message);
                        // Any playing audio is stopped and released after a revoke.
                        AudioPlayer.pause();
                        AudioPlayer.release();

                    }
                }
            });

        }catch (Exception e){
            Logger.log("ChattingActivity", e.toString());
        }

    }

    @Override
    public void onRecallResult(String status) {
        try {
            // A revoke notice carrying cachedText is sent to the friend on every result, whichever
            // path started the revoke.
            emotionPresenter = new ImSendMsgPresenter(userInfo.getUserIdentifier(), friendId, 1, "撤销消息", "", "", "100", "", "", cachedText, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
            emotionPresenter.send();
            // For a websocket revoke, the local deletion already happened in
            // onChatRevokeSucceeded. Only the flag reset and the audio stop remain.
            if(isRecalling) {
                isRecalling = false;
                AudioPlayer.pause();
                AudioPlayer.release();
                Logger.log("ChattingActivity", "--ws 撤销发送成功  返回---");
                return;
            }
            Logger.log("ChattingActivity", "----received ws del msg notice  then del msg at local  ---");
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), YjbApplication.getInstance().getSpUtil().getUserId());
            }
            // This path is the HTTP fallback. It deletes the id saved in onChatRevokeFailed.
            if (YjbApplication.messageDao.deleteMessage(deleteMessageId)) {
                ChatMessage chatmsg = createRecallMessage();

                messages.add(chatmsg);
                Collections.sort(messages, new Comparator() {
                    public int compare(Object arg0, Object arg1) {
                        ChatMessage hashMap0 = (ChatMessage) arg0;
                        ChatMessage hashMap1 = (ChatMessage) arg1;
                        return compareByTime(hashMap0, hashMap1);
                    }

                    public int compareByTime(ChatMessage hashMap0, ChatMessage hashMap1) {
                        int flag = hashMap0.getDateStr().compareTo(hashMap1.getDateStr());
                        return flag;
                    }
                });
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                } else {
                    chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                    messageList.setAdapter(chatAdapter);
                }
                // The view only jumps to the newest row when autoScroll2 is set.
                if (autoScroll2) {
                    messageList.setSelection(messages.size() - 1);
                }

                Logger.log("ChattingActivity", "消息聊天界面回调---------刷新消息列表");
                if (messageListener != null) {
                    messageListener.onMessageRemoved(chatmsg);
                }
                YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil().getUserId(), chatmsg);
                YjbApplication.messageDao.updateRecentChat(YjbApplication.getInstance().getSpUtil().getUserId(), chatmsg);
                AudioPlayer.pause();
                AudioPlayer.release();

            }
        } catch (Exception e) {
            Logger.log("ChattingActivity", e.toString());
        }finally {
            // Each revoke creates a new request object. The finally block drops the finished one
            // whether or not the body threw.
            if(null != deleteMessageRequest){
                deleteMessageRequest = null;
            }
        }
    }

    /**
     * Callbacks to the conversation list. onMessageRemoved is given the recall notice that
     * replaces a message.
     */
    public interface  MessageListener{
        void onMessageAdded(ChatMessage message);
        void onMessageRemoved(ChatMessage message);
    }
    public interface  ChangeListener{
        void onRefresh();
    }
    public interface  ChatIdListener{
        /**
         * Receives the id of the chat whose draft was saved.
         */
        void onDraftSaved(String chatId);
    }

}
