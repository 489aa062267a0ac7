/*
 * Forwards one audio item, described by intent extras, to a recent one-to-one or group
 * conversation. The activity starts a recent-contacts fetch and gets the result back in
 * showLastFriends. That method filters the rows into friendList, and tapping a row stores
 * selectedFriend and opens a confirmation dialog. Confirming calls sendForward, which reuses
 * realAudioPath or uploads url first, and then sendAudioMessage sends a type "23" message plus an
 * optional separate text message. Each reply goes to handleSendSuccess or handleSendFailure, which
 * save the message locally and notify the static callback, so a row must be chosen before any send
 * starts.
 */
package com.syvevel.im.Presenter.Im.forward;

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
 * 音乐转发选好友界面
 */
public class ForwardSelectFriendInfoActivity4Audio extends AppCompatActivity implements RecentListView, View.OnClickListener {

    private static final String TAG = "ForwardSelectFriendInfoActivity4Audio";
    /**
     * Static, so it is shared by every instance and outlives the activity until setForwardCallback
     * replaces it; it is called once per finished request, on success and on failure alike.
     */
    private static ForwardCallback listener;

    private ImageView backButton;
    private TextView chatButton;
    private RecyclerView recentRecyclerView;
    private GroupRecentInfoAdapter adapter;
    private SharePreferenceUtil spUtil;
    private LastFriendPresenter presenter;
    private LoadingDialog2 loadingDialog;

    private String filename;
    private String url;       // 音频 URL
    private String filesize;
    private String content;
    /**
     * When non-empty, the upload step is skipped; a successful upload also fills it, so a second
     * send from the same screen reuses the uploaded address.
     */
    private String realAudioPath; // 已上传的真实 URL（可能为空）
    private ChatMessage message;

    private ArrayList<GroupMember> friendList = new ArrayList<>();
    /**
     * Set when a row is tapped and read later by buildMessage, sendAudioMessage and
     * handleSendSuccess; it is null until then.
     */
    private GroupMember selectedFriend;
    /**
     * Non-null only while an upload is running; onDestroy cancels it and the upload callbacks
     * clear it.
     */
    private UploadFilesPresenterWithListeners uploadTask;

    public interface ForwardCallback {
        void onMessageForwarded(ChatMessage message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, changing the orientation only if it is not already
        // portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Keeps the display on while this screen is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_recent_friend);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        chatButton = (TextView) findViewById(R.id.create_chatting);
        recentRecyclerView = (RecyclerView) findViewById(R.id.rencent_info);
        backButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);

        spUtil = YjbApplication.getInstance().getSpUtil();
        // The presenter gets this activity as its RecentListView, so the fetched contacts come
        // back through showLastFriends and failures through showError.
        presenter = new LastFriendPresenter(this,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getAccount(),
                "Android", "api/message.php");
        presenter.fetch();

        // url is the local or source audio address used for upload and as the card image;
        // realAudioPath is set only when the audio was already uploaded; msg is passed on
        // unchanged to the new-chat screen.
        Intent intent = getIntent();
        filename = intent.getStringExtra("filename");
        url = intent.getStringExtra("url");               // 音频 URL
        filesize = intent.getStringExtra("filesize");
        content = intent.getStringExtra("content");
        realAudioPath = intent.getStringExtra("realAudioPath"); // 已上传的 URL
        LogUtils.e(TAG, "mAudioPath====" + url);
        LogUtils.e(TAG, "mRealAudioHttp====" + realAudioPath);
        message = intent.getParcelableExtra("msg");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running upload and drops the reference so no further upload work is tied to
        // this destroyed screen.
        realAudioPath = null;
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
    }

    @Override
    public void showLastFriends(ArrayList<GroupMember> linkman) {
        // Any exception, for example a row with a null chat type or target id, is only printed,
        // and the list is left unbound.
        try {
            // Cleared first so that repeated deliveries replace the rows instead of adding
            // duplicates.
            friendList.clear();
            for (GroupMember g : linkman) {
                // Keeps only chat type "1" (one-to-one) and "2" (group) rows and drops the row
                // whose target id is "6".
                if (g.getChatType().equals("1") || g.getChatType().equals("2")) {
                    if (!g.getTargetId().equals("6")) {
                        friendList.add(g);
                    }
                }
            }
            // When no row survives the filter, no adapter is attached here.
            if (friendList.size() > 0) {
                LogUtils.e(TAG, "data===" + friendList);
                adapter = new GroupRecentInfoAdapter(this, friendList);
                recentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                recentRecyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        LogUtils.e(TAG, "position==" + position);
                        // Stored before the dialog opens because sendForward and the helpers it
                        // calls read the target from this field, not from the position.
                        selectedFriend = friendList.get(position);
                        String chatType = friendList.get(position).getChatType();

                        if (chatType.equals("1")) {
                            // A one-to-one row shows the contact's user name in the dialog, or an
                            // empty title if it has none.
                            String nick = !TextUtils.isEmpty(friendList.get(position).getUserName())
                                    ? friendList.get(position).getUserName() : "";
                            AudioShareDialog dialog = new AudioShareDialog(
                                    ForwardSelectFriendInfoActivity4Audio.this,
                                    nick, filename, filesize, content);
                            dialog.setSendListener(new AudioShareDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(AudioShareDialog d, String msg) {
                                    // The 1 matches this row's chat type; msg is the text typed in
                                    // the dialog and is later sent as a separate text message.
                                    sendForward(1, msg, d);
                                }
                            });
                            dialog.setCancelListener(new AudioShareDialog.OnCancelListener() {
                                @Override
                                public void onCancel(AudioShareDialog d) {
                                    // Cancelling only closes the dialog; selectedFriend keeps the
                                    // tapped row.
                                    d.dismiss();
                                }
                            });
                            dialog.show();
                        }

                        if (chatType.equals("2")) {
                            String nick = "";
                            // A group with exactly one member is titled by that member's user
                            // name; larger groups use the group name or a placeholder.
                            if (friendList.get(position).getMembers().size() == 1) {
                                nick = !TextUtils.isEmpty(friendList.get(position).getUserName())
                                        ? friendList.get(position).getUserName() : "";
                            } else {
                                nick = !TextUtils.isEmpty(friendList.get(position).getGroupName())
                                        ? friendList.get(position).getGroupName() : "演示群聊";
                            }
                            AudioShareDialog dialog = new AudioShareDialog(
                                    ForwardSelectFriendInfoActivity4Audio.this,
                                    nick, filename, filesize, content);
                            dialog.setSendListener(new AudioShareDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(AudioShareDialog d, String msg) {
                                    // Same send path as the one-to-one case, but chat type 2 makes
                                    // the later notify and recipient-name steps take their group
                                    // branches.
                                    sendForward(2, msg, d);
                                }
                            });
                            dialog.setCancelListener(new AudioShareDialog.OnCancelListener() {
                                @Override
                                public void onCancel(AudioShareDialog d) {
                                    d.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch errors are ignored, so the list keeps whatever it showed before.
     */
    @Override
    public void showError(String string) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.create_chatting:
                // Passes the same audio extras to the new-chat screen; content is added only when
                // non-empty, and realAudioPath is not passed.
                Intent intent = new Intent(this, ShareAudio2FriendAc.class);
                intent.putExtra("url", url);
                intent.putExtra("filename", filename);
                intent.putExtra("filesize", filesize);
                if (!TextUtils.isEmpty(content)) intent.putExtra("content", content);
                intent.putExtra("msg", message);
                startActivity(intent);
                break;
        }
    }

    /**
     * Static setter, so the callback applies to whichever instance sends next.
     */
    public static void setForwardCallback(ForwardCallback cb) {
        listener = cb;
    }

    /**
     * The loading dialog is created lazily; the completion handlers set it back to null, so each
     * later send builds a fresh one.
     */
    private void sendForward(int chatType, String content, Dialog dialog) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.setMessage("数据提交中,请稍后...");
        loadingDialog.show();

        // The list holds only url, which is the file to upload when no uploaded address is known
        // yet.
        ArrayList<String> audiourlpaths = new ArrayList<>();
        audiourlpaths.add(url); // 音频 URL

        // 若已有真实 URL（已上传），直接发送；否则先上传音频，再发送
        uploadAudioThenSend(audiourlpaths, chatType, content, dialog);
    }

    /**
     * 上传音频到服务器，再用返回的真实 URL 发送消息
     */
    private void uploadAudioThenSend(final ArrayList<String> filepaths, final int chatType, final String content, final Dialog dialog) {
        // With a known uploaded address, that address becomes the send list, and the original url
        // list is passed along as originalPaths.
        if (!TextUtils.isEmpty(realAudioPath)) {
            // 已上传，直接发送
            ArrayList<String> realPaths = new ArrayList<>();
            realPaths.add(realAudioPath);
            sendAudioMessage(realPaths, chatType, filepaths, dialog, content);
        } else {
            // 需要先上传
            uploadTask = new UploadFilesPresenterWithListeners(null, null, filepaths,
                    spUtil.getAccount(), "Android", "http://files.example/api/file.php");
            uploadTask.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                @Override
                public void onSuccess(ArrayList<String> list) {
                    try {
                        Logger.log(TAG, "原始视频地址path------->" + list.get(0));
                        // Only the first returned address is used, and it is remembered so a retry
                        // skips the upload.
                        realAudioPath = list.get(0);
                        sendAudioMessage(list, chatType, filepaths, dialog, content);
                    } catch (final Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        // Clears the task whether or not the send step threw.
                        if (uploadTask != null) uploadTask = null;
                    }
                }

                @Override
                public void onError(String error) {
                    // An upload error only clears the task and closes the loading and share dialogs;
                    // no message is built or saved.
                    if (uploadTask != null) uploadTask = null;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (dialog != null) dialog.dismiss();
                }
            });
            // Starts the upload; sending continues only inside the listener above.
            uploadTask.uploadFiles();
        }
    }

    /**
     * 发送音频消息：msgtype=23，url=音频真实URL，filename=歌名，filesize=文件大小
     */
    private void sendAudioMessage(final ArrayList<String> filepaths, final int chatType,
                                  final ArrayList<String> originalPaths, final Dialog dialog, final String content) {
        // Either the remembered realAudioPath or the first address the upload returned.
        final String mp3Url = filepaths.get(0);

        // 构建本地消息（展示用）
        final ChatMessage chatMessage = buildMessage(chatType, "23", null, null, null, null, filename);
        chatMessage.isMusicMsgSend = true;
        chatMessage.audioAddr = mp3Url;          // 真实音频地址
        chatMessage.setFileSize(filesize);
        // The local card keeps the original url as its image, while audioAddr holds the uploaded
        // address.
        chatMessage.setImage(url);

        SendMsgPresenter4Many presenter_send = new SendMsgPresenter4Many(null, null, null,
                spUtil.getUserId(),
                selectedFriend.getTargetId(),
                chatType,
                "[音乐]" + filename,
                "",
                (mp3Url.startsWith("http://") || mp3Url.startsWith("https://")) ? mp3Url : "http://" + mp3Url,
                "23",  // msgtype=23 音频
                "", chatMessage.getFileSize(), "",
                spUtil.getAccount(), "Android", "api/message.php");

        // Both outcomes close the loading and share dialogs and null loadingDialog so the next
        // send creates a new one.
        presenter_send.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String result) {
                handleSendSuccess(chatType, result, chatMessage);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (dialog != null) dialog.dismiss();
            }

            @Override
            public void onError(String result) {
                handleSendFailure(chatMessage);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (dialog != null) dialog.dismiss();
            }
        });
        // The text request below is issued right after this call, without waiting for this
        // callback.
        presenter_send.send();

        // 文字说明另外发送（如有）
        if (!TextUtils.isEmpty(content)) {
            // Sent as message type "1" (plain text) to the same target and chat type as the audio.
            SendMsgPresenter4Many textSend = new SendMsgPresenter4Many(null, null, null,
                    spUtil.getUserId(), selectedFriend.getTargetId(), chatType, content,
                    "", "", "1", "", "", "",
                    spUtil.getAccount(), "Android", "api/message.php");
            textSend.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The local copy of the text message is built only after the server
                        // answers, so its date and provisional id come from that moment.
                        final ChatMessage cm = buildMessage(chatType, "1", content, null, null, null, null);
                        cm.setSending(true);
                        handleSendSuccess(chatType, result, cm);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    } catch (Exception e) {
                        // Exceptions on this path are only logged; if one occurs before the
                        // dismiss, the loading dialog stays open.
                        Logger.log(TAG, "send msg error------" + e.toString());
                    }
                }

                @Override
                public void onError(String result) {
                    final ChatMessage cm = buildMessage(chatType, "1", content, null, null, null, null);
                    cm.setSending(true);
                    handleSendFailure(cm);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            });
            textSend.send();
        }
    }

    private void handleSendSuccess(int chatType, String result, ChatMessage chatMessage) {
        // Reads data.message_id from the JSON reply and puts it in place of the provisional
        // time-based id that buildMessage set.
        String msgdata = JsonHelper.getString2(result, "data");
        String alt_message_id = JsonHelper.getString2(msgdata, "message_id");
        chatMessage.setMsgIdAlt(String.valueOf(alt_message_id));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // create_time is taken as seconds and turned into milliseconds, so 1700 becomes
            // 1700000 ms. If the field is missing or not a number, the exception is printed and
            // the date from buildMessage stays.
            long timestamp = Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "create_time")) * 1000L;
            String timeStr = sdf.format(timestamp);
            Date date = sdf.parse(timeStr);
            chatMessage.setDate(date);
            chatMessage.setShowTimeStr(TimeUtil.formatShowTime(sdf.format(date)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only chat types 1 and 2 send a follow-up notification; any other value skips this step.
        if (chatType == 1) {
            MessageUtils.sendMessageType04(spUtil.getUserId(), selectedFriend.getTargetId(), chatMessage.getMsgIdAlt());
        }
        if (chatType == 2) {
            GroupMsgUtils.sendGroupMessage(selectedFriend.getTargetId(), chatMessage.getMsgIdAlt());
        }

        // Marks the message as sent and read, and resets msgId to the account, which buildMessage
        // already set.
        chatMessage.setMsgSendStatus(true);
        chatMessage.setMsgSending(false);
        chatMessage.setReaded(true);
        chatMessage.setMsgId(spUtil.getAccount());
        // Creates the shared message DAO for the current account if no code has created it yet.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getAccount());
        }
        // The conversation's last-message entry is updated only when the save reports success.
        if (YjbApplication.messageDao.saveMessage(spUtil.getAccount(), chatMessage)) {
            YjbApplication.messageDao.updateLastMessage(spUtil.getAccount(), chatMessage);
        }
        ToastUtils2.showToast(this, "发送成功");
        if (listener != null) {
            listener.onMessageForwarded(chatMessage);
        }
    }

    /**
     * Stores the message the same way as on success, but with the sent flag false, so a failed
     * send still shows up in local history and reaches the callback.
     */
    private void handleSendFailure(ChatMessage chatMessage) {
        chatMessage.setMsgSendStatus(false);
        chatMessage.setMsgSending(false);
        chatMessage.setReaded(true);
        chatMessage.setMsgId(spUtil.getAccount());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getAccount());
        }
        if (YjbApplication.messageDao.saveMessage(spUtil.getAccount(), chatMessage)) {
            YjbApplication.messageDao.updateLastMessage(spUtil.getAccount(), chatMessage);
        }
        ToastUtils2.showToast(this, "发送失败，请重试");
        if (listener != null) {
            listener.onMessageForwarded(chatMessage);
        }
    }

    /**
     * Switches on the numeric value of msgtype, and Integer.valueOf throws on non-numeric text.
     * Types not listed get only the common fields. This screen uses only "1" and "23", and
     * selectedFriend must already be set.
     */
    private ChatMessage buildMessage(int chatType, String msgtype, String msgContent,
                                     String imgurl, String realImgUrl,
                                     String shared_msgid, String shared_title) {
        ChatMessage chatMessage = new ChatMessage();
        switch (Integer.valueOf(msgtype)) {
            case 1:
                chatMessage.setMessage(msgContent);
                chatMessage.setSending(true);
                break;
            case 2:
                chatMessage.setMessage("[图片]");
                chatMessage.setImage("file:/" + imgurl);
                chatMessage.setRealImage("file:/" + realImgUrl);
                chatMessage.setPicMsgSend(true);
                break;
            case 3:
                chatMessage.setVoiceMsgSend(true);
                chatMessage.setMessage("[语音]");
                chatMessage.setImage(imgurl);
                chatMessage.setRealImage(realImgUrl);
                break;
            case 4:
                chatMessage.setVideoMsgSend(true);
                chatMessage.setMessage("[视频]");
                chatMessage.setImage("file:/" + imgurl);
                chatMessage.setRealImage("file:/" + realImgUrl);
                break;
            case 7:
                chatMessage.setSendShareMsg(true);
                chatMessage.setMessage("[分享消息]");
                chatMessage.setUrlBlog(shared_msgid);
                chatMessage.setUrlTitle(shared_title);
                break;
            case 23:
                // 音频卡片消息
                chatMessage.isMusicMsgSend = true;
                // Produces text like "[音乐]song" from the title; the file size comes from the
                // filesize field, not from a parameter.
                chatMessage.setMessage("[音乐]" + shared_title);
                chatMessage.setMsgType("23");
                chatMessage.setFileSize(filesize);
                break;
            case 101:
                chatMessage.isPicEmotionMsgSend = true;
                chatMessage.setMessage("[动态表情]");
                chatMessage.setImage("http://" + imgurl);
                break;
        }
        chatMessage.setNickname(spUtil.getUserName());
        chatMessage.setUserId(spUtil.getAccount());
        chatMessage.setFrom(spUtil.getAccount());
        // The recipient label falls back from remark name to nickname to user name to a
        // placeholder; for groups the next line overrides it with the group name.
        chatMessage.setTo(!TextUtils.isEmpty(selectedFriend.getRemarkName()) ? selectedFriend.getRemarkName() : !TextUtils.isEmpty(selectedFriend.getNickname()) ? selectedFriend.getNickname() : !TextUtils.isEmpty(selectedFriend.getUserName()) ? selectedFriend.getUserName() : "演示土豪金不存在");
        if (chatType == 2) {
            chatMessage.setTo(!TextUtils.isEmpty(selectedFriend.getGroupName()) ? selectedFriend.getGroupName() : "演示群聊");
        }
        chatMessage.setTouserid(selectedFriend.getTargetId());
        chatMessage.setFrouserid(spUtil.getUserId());
        // Overwrites the user name set above with the nickname, so the nickname wins.
        chatMessage.setNickname(spUtil.getNickname());
        chatMessage.setMsgId(spUtil.getAccount());
        chatMessage.setHeadImg(spUtil.getHeadImg());
        chatMessage.setType(chatType);
        chatMessage.setMsgType(msgtype);
        chatMessage.setReaded(true);
        // A provisional id taken from the current time; handleSendSuccess replaces it with the
        // server's message_id.
        chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        chatMessage.setMsgSendStatus(true);
        chatMessage.setMsgSending(true);
        // Formatting and parsing back drops the milliseconds, so 12:00:00.750 is stored as
        // 12:00:00.000.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            String s = sdf.format(System.currentTimeMillis());
            Date date = sdf.parse(s);
            chatMessage.setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // The display string is derived from the date stored just above, and format or parse
            // errors are only printed.
            chatMessage.setShowTimeStr(TimeUtil.formatShowTime(sdf.format(chatMessage.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return chatMessage;
    }
}
