/*
 * Shares an audio file, passed in as intent extras, to a recent one-to-one or group chat the user
 * picks from a list. The list comes from LastFriendPresenter, which calls back into
 * showLastFriends. Tapping a row opens an AudioShareDialog. Confirming it runs uploadAndSend, then
 * uploadFile, then sendAudioMessage; the file is uploaded once and its returned path is kept in
 * localPath for later shares. Each server reply goes through saveSentMessage or saveFailedMessage,
 * which update the stored message and notify the static listener; the chosen chat in
 * selectedFriend is shared state that all these steps read.
 */
package com.syvevel.im.share;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.LogUtils;
import com.tools.TimeUtil;
import com.syvevel.customView.AudioShareDialog;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.forward.ShareAudio2FriendAc;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.RecentListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.adapter.GroupRecentInfoAdapter;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements RecentListView so LastFriendPresenter can hand back recent chats through
 * showLastFriends, or errors through showError.
 */
public class ShareSelectFriendInfoActivity4Audio extends AppCompatActivity implements View.OnClickListener,
        RecentListView {
    private ImageView backButton;
    private TextView createChatButton;
    private LastFriendPresenter messagePresenter;
    private RecyclerView recentList;
    private GroupRecentInfoAdapter adapter;
    /**
     * Filtered recent chats backing the adapter; positions from item clicks index into this list,
     * so it must match what the adapter shows.
     */
    private ArrayList<GroupMember> friendList = new ArrayList<>();
    /**
     * Set on each item click and read later by buildMessage, sendAudioMessage and saveSentMessage;
     * those run only after a click, so it is set by then.
     */
    private GroupMember selectedFriend;
    private SharePreferenceUtil spUtil;
    /**
     * Created lazily in uploadAndSend and set back to null after every dismiss, so the next share
     * builds a fresh dialog.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Static, so one listener is shared by every instance and outlives the activity; only another
     * setOnMessageSentListener call replaces it.
     */
    private static OnMessageSentListener callback;
    private static final String TAG = "ShareSelectFriendInfoActivity4Audio";
    private String fileName;
    private String fileSize;
    private String url;
    /**
     * Path returned by the first successful upload; while it is non-empty, uploadFile skips
     * uploading, so sharing to a second chat reuses the same file.
     */
    private String localPath;
    private String content;
    /**
     * Kept so onDestroy can cancel an upload still running; both upload callbacks clear it once
     * they fire.
     */
    private UploadFilesPresenterWithListeners fileUploader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests portrait only when a different orientation is currently requested.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Keeps the screen on while this activity is visible, including while an upload or send is
        // in progress.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_recent_friend);
        initView();
    }
    private void initView(){
        backButton = (ImageView)findViewById(R.id.back);
        createChatButton = (TextView)findViewById(R.id.create_chatting);
        recentList = (RecyclerView)findViewById(R.id.rencent_info);
        backButton.setOnClickListener(this);
        createChatButton.setOnClickListener(this);
        spUtil = YjbApplication.getInstance().getSpUtil();
        messagePresenter = new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil
                ().getUserIdentifier(),YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/message.php");
        // The list arrives later in showLastFriends; the extras read below are used only after an
        // item or button is clicked.
        messagePresenter.fetch();
        Intent intent = getIntent();
        // Extras "filename", "url", "filesize" and the optional "content" caption; a missing extra
        // leaves its field null.
        fileName = intent.getStringExtra("filename");
        url = intent.getStringExtra("url");
        fileSize = intent.getStringExtra("filesize");
        content = intent.getStringExtra("content");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(localPath != null){
            localPath = null;
        }

        // Cancels an upload still in progress when the activity goes away, and drops the
        // reference.
        if(fileUploader != null){
            fileUploader.cancel();
            fileUploader = null;
        }
    }

    @Override
    public void showLastFriends(ArrayList<GroupMember> data) {
        try{
            // Cleared first so a repeated callback does not add the same chats twice.
            friendList.clear();
            for(GroupMember friend : data){
                // Keeps only chat types "1" (one-to-one) and "2" (group); a null chat type or id
                // throws, and the catch below swallows it, leaving no adapter set on this pass.
                if(friend.getChatType().equals("1") || friend.getChatType().equals("2")) {
                    // Entries with id "6" are left out of the share targets.
                    if(friend.getId().equals("6")){
                        continue;
                    }
                    friendList.add(friend);
                }
            }
            // With no matching chats, no adapter is attached and the list shows nothing.
            if(friendList.size()>0){
                LogUtils.e("ShareSelectFriendInfoActivity4Audio", "data===" + friendList);
                adapter = new GroupRecentInfoAdapter(this, friendList);
                recentList.setLayoutManager(new LinearLayoutManager(this));
                recentList.setAdapter(adapter);
                adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        LogUtils.e("ShareSelectFriendInfoActivity4Audio", "position==" + position);
                        // Stored before the dialog opens because the confirm callback and
                        // everything after it read the chosen chat from this field.
                        selectedFriend = friendList.get(position);
                        String chatType = friendList.get(position).getChatType();//1为单聊  2为群聊
                        if(chatType.equals("1")){
                            String remarkName = "";
                            remarkName = !TextUtils.isEmpty(friendList.get(position).getName()) ? friendList.get(position)
                                    .getName() : "";
                            // The dialog shows the chat name, file name, size and caption; confirm
                            // returns the possibly edited caption, which goes to uploadAndSend
                            // instead of the content field.
                            AudioShareDialog audioDialog = new AudioShareDialog(ShareSelectFriendInfoActivity4Audio.this,remarkName,fileName,fileSize,content);
                            audioDialog.setSendListener(new AudioShareDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(AudioShareDialog audioShareDialog, String content) {
                                    uploadAndSend(1,content,audioShareDialog);
                                }
                            });
                            audioDialog.setCancelListener(new AudioShareDialog.OnCancelListener() {
                                @Override
                                public void onCancel(AudioShareDialog audioShareDialog) {
                                    audioShareDialog.dismiss();
                                }
                            });
                            audioDialog.show();
                        }
                        if(chatType.equals("2")) {//群聊
                            // A group with one member is labelled with the chat's name; otherwise
                            // the group name is used, with the literal as fallback, e.g. three
                            // members and an empty group name show "示例群聊".
                            int size = friendList.get(position).getMembers().size();
                            String groupName = "";
                            if(size==1) {
                                groupName = !TextUtils.isEmpty(friendList.get(position).getName()) ? friendList
                                        .get(position).getName() : "";
                            }else{
                                groupName = !TextUtils.isEmpty(friendList.get(position).getGroupName()) ? friendList
                                        .get(position).getGroupName() : "示例群聊";
                            }
                            AudioShareDialog audioDialog = new AudioShareDialog(ShareSelectFriendInfoActivity4Audio.this,groupName,fileName,fileSize,content);
                            audioDialog.setSendListener(new AudioShareDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(AudioShareDialog audioShareDialog, String content) {
                                    uploadAndSend(2,content,audioShareDialog);
                                }
                            });
                            audioDialog.setCancelListener(new AudioShareDialog.OnCancelListener() {
                                @Override
                                public void onCancel(AudioShareDialog audioShareDialog) {
                                    audioShareDialog.dismiss();
                                }
                            });
                            audioDialog.show();
                        }
                    }
                });
            }


        }catch (Exception e){
            // Any failure while filtering or binding is only printed; the screen stays without a
            // list.
            e.printStackTrace();
        }
    }

    @Override
    public void showError(String error) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.create_chatting:
                // Hands the same file extras to ShareAudio2FriendAc; the caption is added only
                // when it is non-empty.
                Intent intent = new Intent(this,ShareAudio2FriendAc.class);
                intent.putExtra("url",url);
                intent.putExtra("filename",fileName);
                intent.putExtra("filesize",fileSize);
                if(!TextUtils.isEmpty(content)){
                    intent.putExtra("content",content);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Registers the listener that both save methods call with the finished message, whether
     * sending succeeded or failed.
     */
    public static void setOnMessageSentListener(OnMessageSentListener listener){
        callback = listener;
    }

    public interface OnMessageSentListener{
        void onMessageSent(ChatMessage chatMessage);
    }

    /**
     * Replaces the temporary id from buildMessage with the server's message_id, taken from the
     * reply's "data" object, and sets the date from its create_time. It then reports the id
     * through MessageUtils for one-to-one chats or GroupMsgUtils for groups, marks the message
     * sent, updates the stored copy, shows a toast and notifies the listener.
     */
    private void saveSentMessage(final int chatType, String result, final ChatMessage chatMsg){
        String result1 = JsonHelper.getString2(result, "data");
        String msgId = String.valueOf(JsonHelper.getString2(result1, "message_id"));
        chatMsg.setMsgIdAlt(msgId);
        SimpleDateFormat format ;
        try {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // create_time is read as seconds and multiplied by 1000L before formatting, e.g. "60"
            // becomes 60000 ms; formatting and parsing back keeps only whole seconds.
            String orderTime = format.format(Long.parseLong(JsonHelper.getString2(
                    JsonHelper.getString2(result, "data"),
                    "create_time"))* 1000L);
            Date mDate = format.parse(orderTime);
            chatMsg.setDate(mDate);
            String time = format.format(mDate);
            String showTime = TimeUtil.formatTime(time);
            chatMsg.setShowTimeStr(showTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(chatType==1){//单聊
            // Runs after setMsgIdAlt so the server id, not the local timestamp id, is passed
            // along.
            MessageUtils.sendMessageType04(spUtil.getUserIdentifier(),selectedFriend.getId(),chatMsg.getMsgIdAlt());
        }
        if(chatType==2) {//群聊
            GroupMsgUtils.sendGroupMessage(selectedFriend.getId(),chatMsg.getMsgIdAlt());
        }
        chatMsg.setMsgSendStatus(true);
        chatMsg.setMsgSending(false);
        chatMsg.setReaded(true);
        chatMsg.setMsgId(spUtil.getUserId());
        // Creates the shared message store for the current user if none exists yet.
        if(YjbApplication.messageDao==null){
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil
                    .getUserId());
        }
        // Only an already stored message is updated; nothing here inserts a new record.
        if(YjbApplication.messageDao.exists(spUtil.getUserId(),chatMsg))
            YjbApplication.messageDao.update(spUtil.getUserId(),chatMsg);
        ToastUtils2.showToast(ShareSelectFriendInfoActivity4Audio.this, "发送成功");
        if(callback!=null){
            callback.onMessageSent(chatMsg);
        }
    }
    /**
     * Same bookkeeping as saveSentMessage but without a server id; the listener gets the message
     * with send status false, which lets it tell failure from success.
     */
    private void saveFailedMessage(final ChatMessage chatMsg){
        chatMsg.setMsgSendStatus(false);
        chatMsg.setMsgSending(false);
        chatMsg.setReaded(true);
        chatMsg.setMsgId(spUtil.getUserId());
        if(YjbApplication.messageDao==null){
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil
                    .getUserId());
        }
        if(YjbApplication.messageDao.exists(spUtil.getUserId(),chatMsg))
            YjbApplication.messageDao.update(spUtil.getUserId(),chatMsg);
        ToastUtils2.showToast(ShareSelectFriendInfoActivity4Audio.this, "发送失败，请重试");
        if(callback!=null){
            callback.onMessageSent(chatMsg);
        }
    }

    /**
     * Builds an outgoing message: the numeric msgType picks the type-specific fields, then the
     * sender, recipient, id and time fields are filled. Integer.valueOf throws
     * NumberFormatException for a non-numeric type; this file passes only "23" and "1".
     */
    private ChatMessage buildMessage(int chatType,String msgType,String message,String image,String realImage,String url,String title ) {

        ChatMessage chatMsg = new ChatMessage();
        switch (Integer.valueOf(msgType)) {

            case 1:
                chatMsg.setMessage(message);
                chatMsg.setSending(true);
                break;
            case 2://图片
                chatMsg.setMessage(getResources().getString(R.string.picture));
                chatMsg.setImage("file:/" + image);
                chatMsg.setRealImage("file:/" + realImage);
                chatMsg.setPicMsgSend(true);
                break;
            case 3:// 语音
                chatMsg.setVoiceMsgSend(true);
                chatMsg.setMessage(getResources().getString(R.string.voice));
                chatMsg.setImage(image);
                chatMsg.setRealImage(realImage);
                break;
            case 4:// 视频
                chatMsg.setVideoMsgSend(true);
                chatMsg.setMessage(getResources().getString(R.string.video));
                chatMsg.setImage("file:/" + image);
                chatMsg.setRealImage("file:/" + realImage);
                break;
            case 7:
                chatMsg.setSendShareMsg(true);
                chatMsg.setMessage(getResources().getString(R.string.share_msg));
                chatMsg.setUrlBlog(url);
                chatMsg.setUrlTitle(title);
                break;
            case 23://音频
                chatMsg.isFlagI = true;
                // For audio the text is the music label followed by title, which sendAudioMessage
                // passes as the file name.
                chatMsg.setMessage(getResources().getString(R.string.music)+title);
                chatMsg.setMsgType("23");
                chatMsg.setFileSize(fileSize);
                break;
            case 101://表情
                chatMsg.isPicEmotionMsgSend = true;
                chatMsg.setMessage("[" + getResources().getString(R.string.dynamic_expression) + "]");
                chatMsg.setImage("http://" + image);
                break;
            default:
                break;
        }
        chatMsg.setNickname(spUtil.getNick());
        chatMsg.setUserId(spUtil.getUserId());
        chatMsg.setFrom(spUtil.getUserId());
        // Recipient label falls back from note name to remark name to name, then to the literal.
        String name = !TextUtils.isEmpty(selectedFriend.getNoteName()) ? selectedFriend.getNoteName() :
                !TextUtils.isEmpty(selectedFriend.getRemarkName()) ? selectedFriend.getRemarkName() :
                        !TextUtils.isEmpty(selectedFriend.getName()) ? selectedFriend.getName() : "示例土豪金不存在";
        chatMsg.setTo(name);
        // Group messages replace the recipient label with the group name or the group-chat string
        // resource.
        if(chatType==2) {//群聊
            String groupName = !TextUtils.isEmpty(selectedFriend.getGroupName()) ? selectedFriend.getGroupName() :
                    getResources().getString(R.string.yjb_group_chat);
            chatMsg.setTo(groupName);
        }
        chatMsg.setTouserid(selectedFriend.getId());
        chatMsg.setFrouserid(spUtil.getUserIdentifier());
        // This second call replaces the nickname set from spUtil.getNick() above.
        chatMsg.setNickname(spUtil.getNickName());
        chatMsg.setMsgId(spUtil.getUserId());
        chatMsg.setHeadImg(spUtil.getHeadImageUrl());
        chatMsg.setType(chatType);
        chatMsg.setMsgType(msgType + "");
        chatMsg.setReaded(true);
        // Current milliseconds serve as a temporary id until saveSentMessage replaces it with the
        // server's id.
        chatMsg.setMsgIdAlt(System.currentTimeMillis()+"");
        chatMsg.setMsgSendStatus(true);
        chatMsg.setMsgSending(true);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting the current time and parsing it back drops milliseconds, so the date starts
        // on a whole second.
        String orderTime = format.format(System.currentTimeMillis());
        try {
            Date mDate = format.parse(orderTime);
            chatMsg.setDate(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A separate try, so a failure while building the display string does not undo the date
        // set above.
        try {
            String time = format.format(chatMsg.getDate());
            String showTime = TimeUtil.formatTime(time);
            chatMsg.setShowTimeStr(showTime);
        } catch (NumberFormatException | java.text.ParseException e) {
            e.printStackTrace();
        }
        return chatMsg;
    }

    /**
     * Shows the loading dialog and wraps url in a one-item list for the uploader; the share dialog
     * passed in stays open until a result closes it.
     */
    private void uploadAndSend(int chatType,String content,Dialog dialog) {
        if(progressDialog==null){
            progressDialog = new LoadingDialog2(this);
        }

        progressDialog.setMessage(getResources().getString(R.string.data_sub));
        progressDialog.show();
        ArrayList<String> fileUrls = new ArrayList<String>() ;
        fileUrls.add(url);
        uploadFile(fileUrls,chatType,content,dialog);
    }
    private void uploadFile(final ArrayList<String> mFileUrls,int type,String content,Dialog dialog) {
        // A path from an earlier upload is reused directly as the file list for sending.
        if(!TextUtils.isEmpty(localPath)){
            ArrayList<String> files = new ArrayList<String>();
            files.add(localPath);
            sendAudioMessage(files,type,mFileUrls,dialog,content);
        }else {
            // The listener is attached before uploadFiles runs, so no result can arrive without a
            // handler.
            fileUploader = new UploadFilesPresenterWithListeners(null, null, mFileUrls,
                    spUtil.getUserId(), "Android", "http://im-server.example/api/file.php");
            final int finalType = type;
            final String finalContent = content;
            final Dialog finalDialog = dialog;
            fileUploader.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                @Override
                public void onSuccess(ArrayList<String> files) {

                    try {
                        Logger.print(TAG,"原始视频地址path------->"+files.get(0));
                        // Saved before sending, so later shares reuse this path even if this send
                        // fails.
                        localPath = files.get(0);
                        sendAudioMessage(files,finalType,mFileUrls,finalDialog,finalContent);

                    }catch (Exception e){
                        Logger.print(TAG,e.toString());
                    }finally {
                        // Runs in both the success and the failure path, so onDestroy never
                        // cancels an upload that has already finished.
                        if (fileUploader != null) {
                            fileUploader = null;
                        }
                    }

                }

                @Override
                public void onError(String error) {

                    // On upload failure nothing is sent and no message is stored; only the dialogs
                    // close and a toast appears.
                    if (fileUploader != null) {
                        fileUploader = null;
                    }
                    // Closes the loading dialog and the share dialog passed in from the confirm callback.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if(finalDialog!=null){
                        finalDialog.dismiss();
                    }
                    ToastUtils2.showToast(ShareSelectFriendInfoActivity4Audio.this, "发送失败，请重试");
                }
            });
            fileUploader.uploadFiles();
        }
    }

    /**
     * Sends the audio as message type "23", then, when a caption is present, sends it as a
     * separate type "1" text message. The audio message keeps the uploaded path in tagH and the
     * original url as its image.
     */
    private void sendAudioMessage(ArrayList<String> files,final int type,ArrayList<String> mFileUrls,final Dialog dialog,final String content){
        final ChatMessage chatMsg = buildMessage(type,"23",null,null,null,null,fileName);
        chatMsg.isFlagI = true;
        chatMsg.tagH = files.get(0);
        chatMsg.setFileSize(fileSize);
        chatMsg.setImage(url);
        SendMsgPresenter4Many sendMsgPresenter = new SendMsgPresenter4Many(null, null,
                null, spUtil.getUserIdentifier(),
                selectedFriend.getId(), type, getResources()
                .getString(R.string.music)+fileName, "", "http://" +files.get(0), "23", "",chatMsg.getFileSize(), "",
                spUtil.getUserId(), "Android", "api/message.php");
        sendMsgPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String result) {
                // Saves first, then closes the loading dialog and the share dialog.
                saveSentMessage(type,result,chatMsg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            @Override
            public void onError(String error) {
                // On failure the message is still passed to the listener, marked as not sent.
                saveFailedMessage(chatMsg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });
        // The caption is sent right after this call without waiting for its result, so the two
        // replies may arrive in either order; whichever comes first dismisses the loading dialog,
        // and the later one finds the field null.
        sendMsgPresenter.send();

        if(!TextUtils.isEmpty(content)) {
            // Type "1" text request carrying only the caption, with no file fields.
            SendMsgPresenter4Many sendMsgPresenter1 = new SendMsgPresenter4Many(null, null,
                    null, spUtil.getUserIdentifier(),
                    selectedFriend.getId(), type, content, "", "", "1", "", "", "", spUtil.getUserId(), "Android",
                    "api/message.php");
            sendMsgPresenter1.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The caption's local message is built only once the reply arrives, so
                        // saveSentMessage can give it the server id.
                        final ChatMessage chatMsg = buildMessage(type,"1",content,null,null,null,null);
                        chatMsg.setSending(true);
                        saveSentMessage(type, result, chatMsg);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception e) {
                        Logger.print(TAG, "send msg error------" + e.toString());
                    }
                }
                @Override
                public void onError(String error) {
                    // Built the same way on failure, so the listener still receives the caption,
                    // marked as not sent.
                    final ChatMessage chatMsg = buildMessage(type, "1", content, null, null,null,null);
                    chatMsg.setSending(true);
                    saveFailedMessage(chatMsg);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

            });
            sendMsgPresenter1.send();
        }
    }

}
