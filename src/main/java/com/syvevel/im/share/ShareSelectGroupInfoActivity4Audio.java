/*
 * Lets the user share an audio file, passed in through the intent extras "filename", "url",
 * "filesize" and "content", to one of their recent single or group chats. LastFriendPresenter
 * fetches recent conversations and hands them back through showLastFriends, which filters them
 * into a list; tapping a row stores it in selectedItem and opens an AudioShareDialog. Confirming
 * the dialog runs sendAudio, then uploadThenSend, then sendToTargets: the file is uploaded once
 * (or the cached remote path is reused), a type "23" music message is posted, and a non-empty note
 * goes out as a separate type "1" text message. Every outcome is stored locally through
 * saveSentMessage or saveFailedMessage and reported to the static messageCallback.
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
import com.syvevel.im.Presenter.Im.forward.ShareAudio2GroupAc;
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
 * 分享音频 选择群聊
 */
public class ShareSelectGroupInfoActivity4Audio extends AppCompatActivity implements View.OnClickListener,RecentListView{
    private static final String TAG="ShareSelectGroupInfoActivity4Audio";
    private ImageView backButton;
    private TextView createChattingButton;
    private RecyclerView recentInfoList;
    private GroupRecentInfoAdapter adapter;
    /**
     * Holds only the filtered conversations, so adapter positions index straight into this list in
     * the click handler.
     */
    private ArrayList<GroupMember> groupList = new ArrayList<>();
    private LastFriendPresenter messagePresenter;
    /**
     * Set when a row is tapped and read later by buildMessage, sendToTargets and saveSentMessage,
     * so it must be non-null before any send starts.
     */
    private GroupMember selectedItem;
    /**
     * The four values below come from the launching intent and are reused for every send and
     * forwarded unchanged by the create_chatting button.
     */
    private  String fileName;
    private  String fileUrl;
    private  String fileSize;
    private  String content;
    private  SharePreferenceUtil spUtil;
    /**
     * Remote path of the first successful upload; while it is set, later sends from this screen
     * skip uploading and reuse it.
     */
    private  String uploadedPath;
    /**
     * The upload in progress, kept so onDestroy can cancel it; each upload callback clears it once
     * it finishes.
     */
    private UploadFilesPresenterWithListeners uploader;
    /**
     * Created lazily and set back to null after each dismiss, so the next send builds a fresh
     * dialog.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Static, so one callback serves every instance of this screen and stays registered after the
     * activity is destroyed.
     */
    private  static MessageCallback messageCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only calls setRequestedOrientation when the orientation is not already portrait, which
        // avoids an extra request when it already is.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Keeps the screen awake so an upload is not interrupted by the display timing out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_recent_friend);
        initView();
    }

    private void initView() {
        backButton=(ImageView)findViewById(R.id.back);
        createChattingButton=(TextView)findViewById(R.id.create_chatting);
        recentInfoList=(RecyclerView)findViewById(R.id.rencent_info);
        backButton.setOnClickListener(this);
        createChattingButton.setOnClickListener(this);
        spUtil = YjbApplication.getInstance().getSpUtil();
        // The presenter reports back through the RecentListView methods of this activity; fetch
        // starts loading before the extras are read, which is harmless because the extras are only
        // used once a row is tapped.
        messagePresenter = new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil().getMemberId(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
        messagePresenter.fetch();
        Intent intent = getIntent();
        fileName = intent.getStringExtra("filename");
        fileUrl = intent.getStringExtra("url");
        fileSize = intent.getStringExtra("filesize");
        content = intent.getStringExtra("content");

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //置空Uploader
        if(uploadedPath != null){
            uploadedPath = null;
        }
        // Cancelling stops a pending upload from calling back into this destroyed activity.
        if(uploader != null){
            uploader.cancel();
            uploader = null;
        }
    }

    @Override
    public void showLastFriends(ArrayList<GroupMember> banners) {
        // Any exception thrown while filtering or binding is only printed, which can leave the
        // list partly filled or unbound.
        try {
            // Clearing first keeps a repeated callback from appending duplicates.
            groupList.clear();
            for(GroupMember min:banners){
                // Only chat types "1" and "2" are kept; these are the same values later passed as
                // people, where 1 takes the single-chat notify path and 2 the group path.
                if(min.getChatType().equals("1") || min.getChatType().equals("2")){
                    //id为6的不加载
                    if(!min.getTargetId().equals("6")){
                        groupList.add(min);
                    }
                }
            }
            // With no matching conversations no adapter is attached, so the list stays empty.
            if(groupList.size()>0) {
                LogUtils.e(TAG,"data==="+groupList);
                //加载数据
                adapter = new GroupRecentInfoAdapter(this, groupList);
                recentInfoList.setLayoutManager(new LinearLayoutManager(this));
                recentInfoList.setAdapter(adapter);
                adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        LogUtils.e(TAG,"position=="+position);
                        // Stored before the dialog opens because the send path reads the target
                        // from this field, not from the position.
                        selectedItem = groupList.get(position);
                        String msgType = groupList.get(position).getChatType();
                        // For a single chat the dialog shows the user name, or an empty string
                        // when there is none.
                        if(msgType.equals("1")){
                            String name  = "";
                            if(!TextUtils.isEmpty(groupList.get(position).getUserName())) {
                                name =groupList.get(position).getUserName();
                                }
                            final AudioShareDialog dialog = new AudioShareDialog(ShareSelectGroupInfoActivity4Audio.this,name,fileName,fileSize,content);
                            dialog.setSendListener(new AudioShareDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(AudioShareDialog dialog,String msg) {
                                    // msg is the note typed into the dialog; the dialog is passed
                                    // along so the send callbacks can dismiss it.
                                    sendAudio(1,msg,dialog);
                                }
                            });
                            dialog.setCancelListener(new AudioShareDialog.OnCancelListener() {
                                @Override
                                public void onCancel(AudioShareDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        if(msgType.equals("2")){
                            String name  = "";
                            // A type "2" conversation with exactly one member is labelled with
                            // that user's name; larger groups use the group name, or the fixed
                            // fallback "星辰群聊" when it is empty.
                            if(groupList.get(position).getMembers().size() == 1){
                                if(!TextUtils.isEmpty(groupList.get(position).getUserName())) {
                                    name =groupList.get(position).getUserName();
                                }
                            }else{
                                if(!TextUtils.isEmpty(groupList.get(position).getGroupName())){
                                    name = groupList.get(position).getGroupName();
                                }else{
                                    name = "星辰群聊";
                                }
                            }
                            final AudioShareDialog dialog = new AudioShareDialog(ShareSelectGroupInfoActivity4Audio.this,name,fileName,fileSize,content);
                            dialog.setSendListener(new AudioShareDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(AudioShareDialog dialog,String msg) {
                                    // Same send path as a single chat, but people 2 selects the
                                    // group branches in buildMessage and saveSentMessage.
                                    sendAudio(2,msg,dialog);
                                }
                            });
                            dialog.setCancelListener(new AudioShareDialog.OnCancelListener() {
                                @Override
                                public void onCancel(AudioShareDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // Hands the same audio extras to ShareAudio2GroupAc; content is only added when
            // non-empty, so the next screen sees no extra for an empty note.
            case R.id.create_chatting:
                Intent intent = new Intent(ShareSelectGroupInfoActivity4Audio.this, ShareAudio2GroupAc.class);
                intent.putExtra("url",fileUrl);
                intent.putExtra("filename",fileName);
                intent.putExtra("filesize",fileSize);
                if(!TextUtils.isEmpty(content)){
                    intent.putExtra("content",content);
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Replaces any earlier callback; only one listener is kept at a time.
     */
    public static void setMessageCallback(MessageCallback messageCallback) {
        ShareSelectGroupInfoActivity4Audio.messageCallback = messageCallback;
    }

    /**
     * Turns a locally built message into a sent one using the server reply ret, whose "data"
     * object supplies message_id and create_time. The local timestamp id from buildMessage is
     * replaced by message_id.
     */
    private void saveSentMessage(int people, String ret, ChatMessage msg) {
        msg.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(ret, "data"), "message_id")));
        SimpleDateFormat df_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // create_time is in seconds and is multiplied by 1000 for milliseconds, for example
            // "5" becomes 5000; formatting and re-parsing keeps only whole seconds. If the field
            // is missing or not numeric, the exception is printed and the build-time date stays.
            Date msgdate = df_time.parse(df_time.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(ret, "data"), "create_time")) * 1000));
            msg.setDate(msgdate);
            String time = df_time.format(msgdate);
            msg.setShowTimeStr(TimeUtil.toShowTime(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Notifies the single-chat or group channel with the server message id; any other people
        // value skips notification but still saves.
        if (people == 1) {
            MessageUtils.sendMessageType04(spUtil.getMemberId(), selectedItem.getTargetId(), msg.getMsgIdAlt());
        }
        if (people == 2) {
            GroupMsgUtils.sendGroupMessage(selectedItem.getTargetId(), msg.getMsgIdAlt());
        }
        msg.setMsgSendStatus(true);
        msg.setMsgSending(false);
        msg.setReaded(true);
        msg.setMsgId(spUtil.getUserId());
        // The DAO is created lazily for the current user id, so the first save after startup
        // initialises it.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        // The conversation entry is only updated when the message row was actually saved.
        if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), msg)) {
            YjbApplication
                    .messageDao.updateConversation(spUtil.getUserId(),
                    msg);
        }
        ToastUtils2.showToast(this, "发送成功");
        if (messageCallback != null) {
            messageCallback.onMessageUpdated(msg);
        }
    }

    /**
     * Mirrors saveSentMessage but marks the message as failed and keeps the local timestamp id,
     * because there is no server reply to take an id from.
     */
    private void saveFailedMessage(ChatMessage msg) {
        msg.setMsgSendStatus(false);
        msg.setMsgSending(false);
        msg.setReaded(true);
        msg.setMsgId(spUtil.getUserId());
        if (YjbApplication.messageDao == null) {
            YjbApplication
                    .messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), msg)) {
            YjbApplication
                    .messageDao.updateConversation(spUtil.getUserId(), msg);
        }
        ToastUtils2.showToast(this, "发送失败，请重试");
        if (messageCallback != null) {
            messageCallback.onMessageUpdated(msg);
        }
    }
    public static interface MessageCallback {
        void onMessageUpdated(ChatMessage message);
    }

    /**
     * Builds the local copy of an outgoing message; msgType must be a numeric string, otherwise
     * Integer.valueOf throws, and only "23" and "1" are passed in this screen.
     */
    private ChatMessage buildMessage(int people, String msgType, String content, String photoPath, String from, String thumPath, String fileTitle) {
        ChatMessage msg = new ChatMessage();
        switch (Integer.valueOf(msgType).intValue()) {
            case 1:
                msg.setMessage(content);
                msg.setSending(true);
                break;
            case 101:
                msg.isPicEmotionMsgSend = true;
                msg.setMessage("[动态表情]");
                msg.setImage("http://" + photoPath);
                break;
            case 2:
                msg.setMessage("[图片]");
                msg.setImage("file:/" + photoPath);
                msg.setRealImage("file:/" + from);
                msg.setPicMsgSend(true);
                break;
            case 3:
                msg.setVoiceMsgSend(true);
                msg.setMessage("[语音]");
                msg.setImage(photoPath);
                msg.setRealImage(from);
                break;
            case 4:
                msg.setVideoMsgSend(true);
                msg.setMessage("[视频]");
                msg.setImage("file:/" + photoPath);
                msg.setRealImage("file:/" + from);
                break;
            case 7: //分享的消息
                msg.setSendShareMsg(true);
                msg.setMessage("[分享消息]");
                msg.setUrlBlog(thumPath);
                msg.setUrlTitle(fileTitle);
                break;
            case 23: //音乐
                msg.isMusicMsgSend = true;
                msg.setMessage("[音乐]" + fileTitle);
                msg.setMsgType("23");
                // Uses the fileSize field from the intent, not a parameter.
                msg.setFileSize(fileSize);
                break;
        }

        // The nickname is set again further down from getNickname, and that later value is the one
        // kept.
        msg.setNickname(spUtil.getUserName());
        msg.setUserId(spUtil.getUserId());
        msg.setFrom(spUtil.getUserId());
        // For a single chat the recipient label falls back through remark, nickname and user name,
        // and ends at a fixed placeholder when all three are empty.
        msg.setTo(!TextUtils.isEmpty(selectedItem.getRemark()) ? selectedItem.getRemark() : (!TextUtils.isEmpty(selectedItem.getNickname()) ? selectedItem.getNickname() : (!TextUtils.isEmpty(selectedItem.getUserName()) ? selectedItem.getUserName() : "星辰土豪金不存在")));
        // Groups override that label with the group name, or the fixed group fallback when the
        // name is empty.
        if (people == 2) {
            msg.setTo(!TextUtils.isEmpty(selectedItem.getGroupName()) ? selectedItem.getGroupName() : "星辰群聊");
        }
        msg.setTouserid(selectedItem.getTargetId());
        msg.setFrouserid(spUtil.getMemberId());
        msg.setNickname(spUtil.getNickname());
        msg.setMsgId(spUtil.getUserId());
        msg.setHeadImg(spUtil.getHeadImg());
        msg.setType(people);
        msg.setMsgType(msgType);
        msg.setReaded(true);
        // A temporary id from the current time; saveSentMessage replaces it with the server id
        // when the send succeeds.
        msg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        msg.setMsgSendStatus(true);
        // Starts in the sending state; the save methods clear it once the server replies.
        msg.setMsgSending(true);
        SimpleDateFormat df_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Formatting and re-parsing trims the current time to whole seconds, the same
            // precision saveSentMessage uses.
            Date msgdate = df_time.parse(df_time.format(Long.valueOf(System.currentTimeMillis())));
            msg.setDate(msgdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // Any parse or number error here only leaves the display time unset; the message is
            // still returned.
            String time = df_time.format(msg.getMsgTime());
            msg.setShowTimeStr(TimeUtil.toShowTime(time));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return msg;
    }
    //发送音乐文件为单聊或者群聊
    private void sendAudio(int people,String content, Dialog dialog){
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this);
        }
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();
        ArrayList<String> paths = new ArrayList();
        paths.add(fileUrl);
        uploadThenSend(paths,people,content, dialog);
    }
    //发送语音文件为私聊或者群聊
    private void uploadThenSend(ArrayList<String> paths, final int people, final String content, final Dialog dialog) {
        // When an earlier upload succeeded, the cached remote path stands in for the upload
        // result, so for example sharing to a second chat sends immediately.
        if (!TextUtils.isEmpty(uploadedPath)) {
            ArrayList<String> pathRes = new ArrayList();
            pathRes.add(uploadedPath);
            sendToTargets(pathRes, people, paths, dialog,content);
        } else {
            // The remote path arrives through the listener below; nothing is sent until onSuccess
            // fires.
            uploader = new UploadFilesPresenterWithListeners(null, null, paths, spUtil.getUserId(), "Android", "http://upload.example/api/file.php");
            uploader.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                @Override
                public void onSuccess(ArrayList<String> uploadedPaths) {
                    try {
                        Logger.log(TAG, "原始视频地址path------->" + (String) uploadedPaths.get(0));
                        // Caches the first uploaded path for later sends from this screen before
                        // sending.
                        ShareSelectGroupInfoActivity4Audio.this.uploadedPath = ((String) uploadedPaths.get(0));
                        //发送录音文件
                        ShareSelectGroupInfoActivity4Audio.this.sendToTargets(uploadedPaths, people, paths, dialog,content);
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                    finally {
                        // Clearing the reference in finally means onDestroy will not try to cancel
                        // an upload that has already finished, whether or not sending threw.
                        if (ShareSelectGroupInfoActivity4Audio.this.uploader != null) {
                            ShareSelectGroupInfoActivity4Audio.this.uploader = null;
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // When the upload fails, the progress and share dialogs are closed and no
                    // message record is saved.
                    if (ShareSelectGroupInfoActivity4Audio.this.uploader != null) {
                        ShareSelectGroupInfoActivity4Audio.this.uploader = null;
                    }
                    if (ShareSelectGroupInfoActivity4Audio.this.progressDialog != null) {
                        ShareSelectGroupInfoActivity4Audio.this.progressDialog.dismiss();
                        ShareSelectGroupInfoActivity4Audio.this.progressDialog = null;
                    }
                    ToastUtils2.showToast(ShareSelectGroupInfoActivity4Audio.this, "发送失败，请重试");
                    if ((dialog != null)) {
                        ((Dialog) dialog).dismiss();
                    }
                }
            });
            ((UploadFilesPresenterWithListeners) this.uploader).uploadFiles();
        }
    }

    //发送音乐消息,留言不为空时另发一条文字消息
    private void sendToTargets(final ArrayList<String> pathRes, final int people, ArrayList<String> paths, final Dialog dialog,String targetId) {
        // Built through the generic builder as type "23" and then given the uploaded address in
        // audioAddr, while the image field keeps the source path from the intent.
        final ChatMessage msg = buildMessage(people, "23", null, null, null, null,fileName);
            msg.isMusicMsgSend = true;
            msg.audioAddr = pathRes.get(0);
            msg.setFileSize(fileSize);
            msg.setImage(fileUrl);
        SendMsgPresenter4Many msgPresenter = new SendMsgPresenter4Many(null, null, null, spUtil.getMemberId(), selectedItem.getTargetId(), people, "[音乐]" + fileName, "", "http://" + pathRes.get(0), "23",
                "", msg.getFileSize(), "", spUtil.getUserId(),
                "Android", "api/message.php");

        msgPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String ret) {
                // The local record is saved before the dialogs close, so the success toast and
                // callback fire while the progress dialog is still showing.
                ShareSelectGroupInfoActivity4Audio.this.saveSentMessage(people, ret, msg);
                if (ShareSelectGroupInfoActivity4Audio.this.progressDialog != null) {
                    ShareSelectGroupInfoActivity4Audio.this.progressDialog.dismiss();
                    ShareSelectGroupInfoActivity4Audio.this.progressDialog = null;
                }
                if ((dialog != null)) {
                    ((Dialog) dialog).dismiss();
                }
            }

            @Override
            public void onError(String error) {
                ShareSelectGroupInfoActivity4Audio.this.saveFailedMessage(msg);
                if (ShareSelectGroupInfoActivity4Audio.this.progressDialog != null) {
                    ShareSelectGroupInfoActivity4Audio.this.progressDialog.dismiss();
                    ShareSelectGroupInfoActivity4Audio.this.progressDialog = null;
                }
                // The share dialog is closed only by the music request's callbacks, never by the
                // note request.
                if ((dialog != null)) {
                    ((Dialog) dialog).dismiss();
                }
            }
        });
        // The note request below starts right after this one without waiting for its reply.
        msgPresenter.send();
        //发送留言:如若留言不为空
        if(!TextUtils.isEmpty(targetId)) {
            // A plain type "1" text message carrying only the note, sent to the same target and
            // chat type.
            SendMsgPresenter4Many msgPresenter1 = new SendMsgPresenter4Many(null, null, null, spUtil.getMemberId(), selectedItem.getTargetId(), people,
                    targetId, "", "", "1", "", "", "", spUtil.getUserId(), "Android", "api/message.php");
            msgPresenter1.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String ret) {
                    try {
                        // The local text message is built only when the reply arrives, so its
                        // temporary time and id come from reply time before saveSentMessage
                        // overwrites the id.
                        ChatMessage msg = buildMessage(people, "1", targetId, null, null, null, null);
                        msg.setSending(true);
                        saveSentMessage(people, ret, msg);
                        // Both requests dismiss the shared progress dialog; whichever reply
                        // arrives second finds it null and skips it.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, "send msg error------" + e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    // A failed note is still stored locally, marked as failed, so it shows up in
                    // the conversation.
                    ChatMessage msg = buildMessage(people, "1", targetId, null, null, null, null);
                    msg.setSending(true);
                    saveFailedMessage(msg);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
            msgPresenter1.send();
        }
    }

}
