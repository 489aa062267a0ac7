package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.json.JsonHelper;
import com.log.Logger;
import com.tools.MyFragmentPagerAdapter;
import com.tools.TimeUtil;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.DelMsgPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenterWithListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.utils.GroupMsgUtils;
import com.syvevel.im.voice.AudioRecorder;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.ControllerActivity;
import com.quatenix.share.AlbumActivity4Tryant;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * This is the chat screen. An outgoing message is added to messages and shown at once. When the
 * server answers, onMessageSent or markMessageFailed updates it and moves it to the end of the
 * list.
 */
public class ChattingActivity2 extends FragmentActivity implements Face01.EmojiSelectListener, Face02.EmojiSelectListener,
        Face03.EmojiSelectListener, Face04.EmojiSelectListener, Face05.EmojiSelectListener, Face06.EmojiSelectListener, Face07.EmojiSelectListener,
        FaceFragment.EmojiSelectListener, View.OnClickListener, AdapterView.OnItemClickListener, FaceDownloadAdapter.DownloadRefreshListener,
        RecordButton.RecordListener, ChatPresenterView ,ChatEventListener,ChatPresenterCallback,ChatPresenterHandler,GroupInfo2.ClearListener, ChatMessageAdapter.NameLongPressListener, CollectEmotionsInfoAc.DestroyCallback,WsNoticeDispatcher.GroupChatCallback, ControllerActivity.PictureUpdateListener, AlbumActivity4Tryant.OnFinishListener, EasyPermissions.PermissionCallbacks{
    private static final int REQUEST_CODE = 100;
    public static final int DEFAULT_MAX_COUNT = 256;
    /**
     * These static fields are shared by every instance and outlive the activity that set them.
     */
    public static ActionCallback actionCallback;
    public static ChatStatusCallback chatListener;
    public static MessageListener messageListener;
    public static WeakReference<RefreshCallback> refreshListenerRef;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private ImageView pageDot1;
    private ImageView pageDot2;
    private ImageView pageDot3;
    private ImageView pageDot4;
    private ImageView pageDot5;
    private ImageView pageDot6;
    private ImageView pageDot7;
    private ChatMessageAdapter chatAdapter;
    private ChatDao chatDao;
    private SharePreferenceUtil userPrefs;
    private String chatUserId;
    protected ChatMessage currentMessage;
    private String pendingMsgId;
    private DelMsgPresenter chatController;
    private ImageView emotionImage;
    protected ProgressBar progressBar;
    private AudioRecorder audioRecorder;
    private Bitmap thumbBitmap;
    protected ImageView attachButton;
    private EditText inputEditText;
    private ListView messageList;
    private ImageView ivVoice;
    private ViewPager facePager2;
    private List<ChatMessage> messages = new ArrayList<>();
    protected boolean autoScroll2 = true;
    private ArrayList<UploadFilesPresenterWithListeners> uploadTasks = new ArrayList<>();

    public interface RefreshCallback {
        public void onRefresh();
    }

    public interface TextCallback{
        void onResult(String text);
    }

    public interface MessageListener {
        void onMessageAdded(ChatMessage message);
        void onMessageRemoved(ChatMessage message);
    }

    public interface ActionCallback {
        public void onClose();
    }

    public interface ChatCallback {
        void onCallbackDone();
        void onCallbackData(StatusInfo statusInfo);
    }

    @Override
    public void showToast(String msg) {
        try {
            // "sendError" is a fixed marker string. Any other msg is read as JSON and its
            // "message" field is shown. If that parse throws, the catch block still drops
            // chatController.
            if (!TextUtils.isEmpty(msg)&&msg.equals("sendError")){
                Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.revoke_msg_fail), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this.getApplicationContext(), JsonHelper.getString2(msg, "message"), Toast.LENGTH_SHORT).show();
                // chatController is dropped after every toast except the "sendError" one.
                if (chatController!=null){
                    chatController = null;
                }
            }
        } catch (Exception e) {
            if (chatController!=null){
                chatController = null;
            }

            Logger.log("ChattingActivity2", e.toString());
        }

    }

    /**
     * The field is static but holds only a weak reference, so this activity never keeps the
     * listener alive. The caller must keep its own strong reference, or onRefresh stops being
     * called once the listener is collected.
     */
    public static void setRefreshListener(RefreshCallback refreshListener) {
        // 使用弱引用持有 Callback
        refreshListenerRef = new WeakReference<>(refreshListener);
    }

    @Override
    public void removeMessage(ChatMessage chatMessage) {
        try {
            messages.remove(chatMessage);
            chatAdapter.notifyDataSetChanged();
            if (refreshListenerRef!=null && refreshListenerRef.get() != null){
                refreshListenerRef.get().onRefresh();
            }
            Logger.log("ChattingActivity2","----refreshUi  ---");

            if (messages.size()>0){
                if (messageListener!=null){
                    ChatMessage lastMsg = messages.get(messages.size()-1);
                    // The last message decides what the listener is told. Revocation and tip
                    // messages are skipped. A message whose outgoing-send flags are still set goes
                    // to onMessageRemoved, and anything else goes to onMessageAdded.
                    // updateLastMessage applies the same checks, so change both together.
                    if (!lastMsg.isRevocationMsg()&&!lastMsg.isGetRedPkg()&&!lastMsg.isGetRedPkgTipsCome()&&!lastMsg.isGetBuildGroupTipsSend&&!lastMsg.isGetBuildGroupTipsCome) {
                        if (!lastMsg.isSending()&&!lastMsg.isRedPkgSend() && !lastMsg.isPicMsgSend() && !lastMsg.isSendShareMsg()
                                && !lastMsg.isVideoMsgSend() &&!lastMsg.isVoiceMsgSend() && !lastMsg.isPicEmotionMsgSend
                                && !lastMsg.isTransMoneySend &&!lastMsg.mShareContact2FriendSend &&!lastMsg.isExtraMsgSend) {
                            messageListener.onMessageAdded(lastMsg);
                        }else {
                            messageListener.onMessageRemoved(lastMsg);
                        }
                    }
                }

            }else {
                // 没有消息了 清除占位符
                if (messageListener!=null){
                    // An empty list still sends the listener a placeholder with an empty id, so it
                    // can clear its entry.
                    messageListener.onMessageRemoved(buildPlaceholderMessage("",(String)null));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("ChattingActivity2",e.toString());
        }
    }

    private void updateLastMessage(){
        if (messages.size()>0){
            if (messageListener!=null){
                ChatMessage lastMsg = messages.get(messages.size()-1);
                if (!lastMsg.isRevocationMsg()&&!lastMsg.isGetRedPkg()&&!lastMsg.isGetRedPkgTipsCome()&&!lastMsg.isGetBuildGroupTipsSend&&!lastMsg.isGetBuildGroupTipsCome) {
                    if (!lastMsg.isSending()&&!lastMsg.isRedPkgSend() && !lastMsg.isPicMsgSend() && !lastMsg.isSendShareMsg()
                            && !lastMsg.isVideoMsgSend() &&!lastMsg.isVoiceMsgSend() && !lastMsg.isPicEmotionMsgSend
                            && !lastMsg.isTransMoneySend &&!lastMsg.mShareContact2FriendSend &&!lastMsg.isExtraMsgSend) {
                        messageListener.onMessageAdded(lastMsg);
                    }else {
                        messageListener.onMessageRemoved(lastMsg);
                    }
                }
            }

        }else {
            // 没有消息了 清除占位符
            if (messageListener!=null){
                messageListener.onMessageRemoved(buildPlaceholderMessage("",(String)null));
            }

        }
    }

    /**
     * 构造一条只交给回调使用的占位消息，不加入消息列表。
     * @param id
     * @param time
     * @return
     */
    private ChatMessage buildPlaceholderMessage(String id, String time) {
        // The result is only passed to listener callbacks and never added to messages.
        ChatMessage chatMessage = buildMessage("1", id, null, null,null,null);
        chatMessage.setSending(true);
        chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (time!=null){
            try {
                // time is epoch milliseconds as a string. Going through the pattern cuts it to
                // whole seconds, so "1500" and "1999" both give the date at one second. A time
                // that is not a number throws and is caught, and the date stays unset.
                Date date = format.parse(format.format(Long.valueOf(time)));
                chatMessage.setDate(date);
                chatMessage.setShowTimeStr(TimeUtil.getShowTime(format.format(date)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            try {
                Date date = format.parse(format.format(Long.valueOf(System.currentTimeMillis())));
                chatMessage.setDate(date);
                chatMessage.setShowTimeStr(TimeUtil.getShowTime(format.format(date)));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        chatMessage.setType(2);
        chatMessage.setMsgId(userPrefs.getUserId());
        chatMessage.setMsgSendStatus(true);
        chatMessage.setMsgSending(false);
        chatMessage.setReaded(true);
        return chatMessage;
    }

    /**
     * 发送录音
     * @param recordTime
     * @param audioUrl
     */
    @Override
    public void sendVoice(String recordTime, String audioUrl) {
        try {

            // The recorder reference is dropped before sending. The catch block does the same, so
            // it is cleared on failure too.
            if (audioRecorder!=null){
                audioRecorder = null;
            }

            Logger.log("ChattingActivity2","录音文件---"+audioUrl);
            Logger.log("ChattingActivity2","录音文件长度---"+recordTime);
            final ChatMessage message = buildMessage("3", null, recordTime, audioUrl,null,null);
            message.setVoiceMsgSend(true);
            messages.add(message);
            // The adapter is rebuilt on every add instead of being notified, and the list then
            // scrolls to the new last row.
            chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size() - 1);

            ArrayList<String> listPath = new ArrayList<>();
            listPath.add(audioUrl);
            // The voice file is uploaded first. The message is only sent once the upload has
            // returned a server path.
            UploadFilesPresenterWithListeners uploadtaskjson = new UploadFilesPresenterWithListeners(null, null,
                    listPath,userPrefs.getUserId(),"Android", "http://api.example/api/file.php");
            uploadtaskjson.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                @Override
                public void onSuccess(ArrayList<String> paths) {
                    // The message is marked as sent as soon as the upload succeeds, before the
                    // message request has answered.
                    message.setMsgSendStatus(true);
                    message.setMsgSending(false);
                    Logger.log("ChattingActivity2","录音文件---"+paths.get(0));
                    new SendMsgPresenter4Many(
                            null,
                            null,
                            null,
                            userPrefs.getUserIdentifier(),
                            chatUserId,
                            2,
                            message.getMessage(),
                            message.getImage(),
                            "http://"+paths.get(0),
                            "3",
                            "",
                            "",
                            "",
                            userPrefs.getUserId(),
                            "Android",
                            "api/message.php"
                    ).setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                        @Override
                        public void onSuccess(String storyInfo) {
                            onMessageSent(storyInfo,message);
                            Logger.log("ChattingActivity2","录音文件--1-");

                        }

                        @Override
                        public void onError(String msg) {
                            markMessageFailed(message);
                            Logger.log("ChattingActivity2","录音文件---");
                        }
                    });
                    sendMessageToServer(
                            userPrefs.getUserIdentifier(),
                            chatUserId,
                            2,
                            message.getMessage(),
                            message.getImage(),
                            "http://"+paths.get(0),
                            "3",
                            "",
                            "",
                            "",
                            userPrefs.getUserId(),
                            "Android",
                            "api/message.php",message);
                }

                @Override
                public void onError(String msg) {
                    markMessageFailed(message);
                }
            });
            uploadtaskjson.uploadFiles();
            // This keeps a reference to the running upload task.
            uploadTasks.add(uploadtaskjson);
        } catch (Exception e) {
            if (audioRecorder!=null){
                audioRecorder = null;
            }
            Logger.log("ChattingActivity2",e.toString());
        }
    }

    /**
     * 发送表情图片信息
     *
     */
    private void sendEmotion(String fileLocalPath, final String msgBody) {

        try {
            final ChatMessage message = buildMessage("101", null, fileLocalPath, null,null,null);
            message.isPicEmotionMsgSend = true;
            messages.add(message);
            chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
            messageList.setAdapter(chatAdapter);

            messageList.setSelection(messages.size() - 1);

            new SendMsgPresenter4Many(
                    null,
                    null,
                    null,
                    userPrefs.getUserIdentifier(),
                    chatUserId,
                    2,
                    message.getMessage(),
                    "http://"+fileLocalPath,
                    "",
                    "101",
                    "",
                    "",
                    "",
                    userPrefs.getUserId(),
                    "Android",
                    "api/message.php"
            ).setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String storyInfo) {
                    onMessageSent(storyInfo,message);
                }

                @Override
                public void onError(String msg) {
                    markMessageFailed(message);
                }
            });
            sendMessageToServer(
                    userPrefs.getUserIdentifier(),
                    chatUserId,
                    2,
                    message.getMessage(),
                    "http://"+fileLocalPath,
                    "",
                    "101",
                    "",
                    "",
                    "",
                    userPrefs.getUserId(),
                    "Android",
                    "api/message.php",message);

        } catch (Exception e) {
            Logger.log("ChattingActivity2",e.toString());
        }

    }

    /**
     * Swaps in the server's message id and send time, then moves the message to the end of the
     * list by removing and re-adding it. If removeMessage has already taken the message out of the
     * list, nothing happens.
     */
    private void onMessageSent(String storyInfo,ChatMessage message) {
        if (messages.contains(message)){
            messages.remove(message);
            message.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(storyInfo, "data"), "message_id")));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                // The server's create_time is in seconds and is scaled to milliseconds here, so 1
                // becomes 1000. Formatting it and parsing it back through the pattern drops any
                // fraction of a second.
                date = format.parse(format.format(Long.valueOf(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(storyInfo, "data"), "create_time")) * 1000L)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            message.setDate(date);
            message.setType(2);
            message.setMsgId(userPrefs.getUserId());
            try {
                message.setShowTimeStr(TimeUtil.getShowTime(format.format(date)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            message.setMsgSendStatus(true);
            message.setMsgSending(false);
            // This needs the server id set by setMsgIdAlt above, so it has to stay after that
            // call.
            GroupMsgUtils.sendGroupMessage(chatUserId, message.getMsgIdAlt());
            messages.add(message);
            message.setReaded(true);
            if (YjbApplication.messageDao==null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),userPrefs.getUserId());
            }
            // This only updates rows that are already stored. A message the store does not hold
            // yet is not inserted here.
            if (YjbApplication.messageDao.containsMessage(userPrefs.getUserId(),message)) {
                YjbApplication.messageDao.updateMessage(userPrefs.getUserId(),message);
            }
            chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size()-1);
            inputEditText.setText("");
            if (messageListener!=null){
                Logger.log("ChattingActivity2","发消息聊天界面回调---------刷新消息列表");
                messageListener.onMessageRemoved(message);
            }

        }
    }

    /**
     * Unlike onMessageSent, this does not check that the message is in the list. A message already
     * in the list moves to the end. One that had been removed is added back.
     */
    private void markMessageFailed(ChatMessage message) {
        messages.remove(message);
        message.setMsgSendStatus(false);
        message.setMsgSending(false);
        messages.add(message);
        message.setReaded(true);
        message.setMsgId(userPrefs.getUserId());

        if (YjbApplication.messageDao==null){
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),userPrefs.getUserId());
        }
        if (YjbApplication.messageDao.containsMessage(userPrefs.getUserId(),message)) {
            YjbApplication.messageDao.updateMessage(userPrefs.getUserId(),message);
        }
        chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
        messageList.setAdapter(chatAdapter);
        messageList.setSelection(messages.size()-1);
        inputEditText.setText("");
        if (messageListener!=null){
            Logger.log("ChattingActivity2","发消息聊天界面回调---------刷新消息列表");
            messageListener.onMessageRemoved(message);
        }


    }

    public void initFacePager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        Face01 face01 = new Face01();
        Face02 face02 = new Face02();
        Face03 face03 = new Face03();
        Face04 face04 = new Face04();
        Face05 face05 = new Face05();
        Face06 face06 = new Face06();
        Face07 face07 = new Face07();
        fragments.add(face01);
        fragments.add(face02);
        fragments.add(face03);
        fragments.add(face04);
        fragments.add(face05);
        fragments.add(face06);
        fragments.add(face07);
        facePager2.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit of six keeps all seven face pages in memory (the current one plus six), so
        // switching pages never recreates a Face fragment.
        facePager2.setOffscreenPageLimit(6);
    }

    public void setCurPage(int page) {
        Logger.log("ChattingActivity2", "setCurPage------------>");
        // Every dot is reset to white first so that only one gray dot remains. A page outside 0 to
        // 6 leaves all dots white.
        pageDot1.setImageResource(R.drawable.circle_white_dot);
        pageDot2.setImageResource(R.drawable.circle_white_dot);
        pageDot3.setImageResource(R.drawable.circle_white_dot);
        pageDot4.setImageResource(R.drawable.circle_white_dot);
        pageDot5.setImageResource(R.drawable.circle_white_dot);
        pageDot6.setImageResource(R.drawable.circle_white_dot);
        pageDot7.setImageResource(R.drawable.circle_white_dot);
        if (page == 0) {
            pageDot1.setImageResource(R.drawable.circle_gray_dot);
        }
        if (page == 1) {
            pageDot2.setImageResource(R.drawable.circle_gray_dot);
        }
        if (page == 2) {
            pageDot3.setImageResource(R.drawable.circle_gray_dot);
        }
        if (page == 3) {
            pageDot4.setImageResource(R.drawable.circle_gray_dot);
        }
        if (page == 4) {
            pageDot5.setImageResource(R.drawable.circle_gray_dot);
        }
        if (page == 5) {
            pageDot6.setImageResource(R.drawable.circle_gray_dot);
        }
        if (page == 6) {
            pageDot7.setImageResource(R.drawable.circle_gray_dot);
        }
    }

    public void setCurPageFace(int page, ArrayList<ImageView> dots) {
        Logger.log("ChattingActivity2", "setCurPageFace------------>");
        try {
            for (ImageView dot : dots) {
                dot.setImageResource(R.drawable.circle_white_dot);
            }
            // A page outside the range of dots throws here and is only logged, leaving every dot
            // white.
            dots.get(page).setImageResource(R.drawable.circle_gray_dot);
        } catch (Exception e) {
            Logger.log("ChattingActivity2", e.toString());
        }
    }

    /**
     * Face selections and collected-emotion selections both go through sendEmotion.
     */
    @Override
    public void onEmotionSelected(String filePath) {
        Logger.log("ChattingActivity2", "emotionUrls filePath=" + filePath);
        sendEmotion(filePath, getResources().getString(R.string.dynamic_expression));
    }

    @Override
    public void onNameLongPressed(String name) {
        int selectionStart = inputEditText.getSelectionStart();
        // The mention goes in at the cursor with a trailing space, and then the soft keyboard is
        // shown. "input_method" is the string value of Context.INPUT_METHOD_SERVICE.
        inputEditText.getText().insert(selectionStart, "@" + name + " ");
        ((InputMethodManager) inputEditText.getContext().getSystemService("input_method")).showSoftInput(inputEditText, 0);
    }

    @Override
    public void onCancel() {}

    /**
     * 上传原图和缩略图后发送图片消息
     */
    private void sendImage(String fileLocalPath, String imagePath, String thumbPath) {
        try {
            Logger.log("ChattingActivity2", "8**************压缩前的地址fileLocalPath--------" + fileLocalPath);
            Logger.log("ChattingActivity2",
                    "\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5压缩后原文件大小="
                    + String.valueOf(FileSizeUtils.getFileOrFilesSize(imagePath, 3)));
            // The list row shows thumbPath as its image and keeps fileLocalPath as its url.
            final ChatMessage message = buildMessage("2", null, thumbPath, fileLocalPath, null, null);
            message.setPicMsgSend(true);
            messages.add(message);
            chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size() - 1);
            // The order matters: the original goes first and the thumbnail second. In onSuccess,
            // paths.get(0) is the original and paths.get(1) is the thumbnail.
            ArrayList<String> listPath = new ArrayList<>();
            listPath.add(imagePath);
            listPath.add(thumbPath);
            UploadOneImagePresenterWithListener uploadTask = new UploadOneImagePresenterWithListener(null, listPath,
                    userPrefs.getUserId(), "Android", "http://api.example/api/upload_image.php");
            uploadTask.setUploadListener(new UploadOneImagePresenterWithListener.UploadImageListener() {
                @Override
                public void onSuccess(ArrayList<String> paths) {
                    try {
                        Logger.log("ChattingActivity2", "原始图片地址path------->" + paths.get(0));
                        Logger.log("ChattingActivity2", "缩略图图片地址path------->" + paths.get(1));
                        message.setMsgSendStatus(true);
                        message.setMsgSending(false);
                        new SendMsgPresenter4Many(
                                null,
                                null,
                                null,
                                userPrefs.getUserIdentifier(),
                                chatUserId,
                                2,
                                message.getMessage(),
                                "http://" + paths.get(1),
                                "http://" + paths.get(0),
                                "2",
                                "",
                                "",
                                "",
                                userPrefs.getUserId(),
                                "Android",
                                "api/message.php"
                        ).setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                            @Override
                            public void onSuccess(String storyInfo) {
                                try {
                                    onMessageSent(storyInfo, message);
                                } catch (Exception e) {
                                    Logger.log("ChattingActivity2", "send msg error------" + e.toString());
                                } finally {
                                    // pendingMsgId is cleared whether sending succeeds or throws.
                                    // onError below clears it the same way.
                                    if (!TextUtils.isEmpty(pendingMsgId)) {
                                        pendingMsgId = null;
                                    }
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                markMessageFailed(message);
                            }
                        });
                        sendMessageToServer(
                                userPrefs.getUserIdentifier(),
                                chatUserId,
                                2,
                                message.getMessage(),
                                "http://" + paths.get(1),
                                "http://" + paths.get(0),
                                "2",
                                "",
                                "",
                                "",
                                userPrefs.getUserId(),
                                "Android",
                                "api/message.php", message);
                    } catch (Exception e) {
                        Logger.log("ChattingActivity2", e.toString());
                    }
                }

                @Override
                public void onError(String msg) {
                    try {
                        markMessageFailed(message);
                    } catch (Exception e) {
                        Logger.log("ChattingActivity2", e.toString());
                    } finally {
                        if (!TextUtils.isEmpty(pendingMsgId)) {
                            pendingMsgId = null;
                        }
                    }
                }
            });
            uploadTask.upload();
        } catch (Exception e) {
            Logger.log("ChattingActivity2", "保存图片异常--->" + e.toString());
        }
    }

    @Override
    public void onCollectEmotionSelected(String filePath) {
        Logger.log("ChattingActivity2", "emotionUrls filePath=" + filePath);
        sendEmotion(filePath, getResources().getString(R.string.dynamic_expression));
    }

    @Override
    public void onDataChanged() {
        loadFaceIcons();
    }
}
