/*
 * Lets the user forward a shared link to a recent contact or group chat, with an optional typed
 * note. onCreate loads recent chats through LastFriendPresenter, and showLastFriends filters them
 * into a clickable list. Tapping an entry opens a ShareItemDialog, whose send button calls
 * submitForward. That method asks ExtractUrlPresenter to resolve the link. onExtractUrlSuccess
 * then sends a share message of type "7" and, if a note was typed, a separate text message of type
 * "1". Each result is written to the shared message DAO and reported to the static
 * ForwardCallback. The callbacks share selectedFriend, pendingContent, pendingDialog,
 * progressDialog and sendRequest, so these must be set before the extraction result arrives.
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
import com.syvevel.customView.ShareItemDialog;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.RecentListView;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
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

public class ForwardShareMsgSelectFriendInfoActivity extends AppCompatActivity implements View
        .OnClickListener, ShareCallback, RecentListView {

    private static final String TAG = "ForwardShareMsgSelectFriendInfoActivity";

    // 转发消息结果回调接口
    public interface ForwardCallback {
        void onForwardDone(ChatMessage chatMessage);
    }

    /**
     * Static, so it outlives any single activity instance and must be set before this screen
     * sends. It is told about both successful and failed sends; the message's send status tells
     * them apart.
     */
    private static ForwardCallback forwardCallback;

    public static void setForwardCallback(ForwardCallback callback) {
        forwardCallback = callback;
    }

    private ImageView backButton;
    private TextView createChattingButton;
    private GroupRecentInfoAdapter adapter;
    private RecyclerView recentInfoList;
    private LoadingDialog2 progressDialog;

    private String shareContent;
    private String shareUrl;

    private ArrayList<GroupMember> recentList = new ArrayList<>();//近期联系人数据
    private LastFriendPresenter recentRequest;

    /**
     * Read by buildMessage and saveSentMessage to choose the recipient, so it must be set before
     * either runs.
     */
    private GroupMember selectedFriend;// 用户在近期联系人列表中点击的好友
    private ExtractUrlPresenter sendRequest;

    private Dialog pendingDialog;
    private String pendingContent; // 对话框中输入的文字，等链接解析后再发送
    private SharePreferenceUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces portrait; the check skips the call when the orientation is already portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_recent_friend);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        createChattingButton = (TextView) findViewById(R.id.create_chatting);
        recentInfoList = (RecyclerView) findViewById(R.id.rencent_info);

        backButton.setOnClickListener(this);
        createChattingButton.setOnClickListener(this);

        spUtil = YjbApplication.getInstance().getSpUtil();
        // The fetch result comes back asynchronously through showLastFriends or showError.
        recentRequest = new LastFriendPresenter(this, YjbApplication.getInstance()
                .getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserName(), "Android",
                "api/message.php");
        recentRequest.fetch();

        Intent intent = getIntent();
        // The "url" extra is what gets extracted and sent; "content" is only shown in the dialog
        // and passed on to the create-chat screen.
        shareUrl = intent.getStringExtra("url");
        shareContent = intent.getStringExtra("content");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sendRequest != null) {
            sendRequest.cancel();
            sendRequest = null;
        }
        closeDialogs();
    }

    @Override
    public void showLastFriends(ArrayList<GroupMember> data) {
        try {
            // Cleared first so a repeated fetch replaces the list rather than appending
            // duplicates.
            recentList.clear();
            for (GroupMember ele : data) {
                // Keeps only chat types "1" (person) and "2" (group), and drops the entry whose
                // friend id is "6". An exception anywhere in this method is caught below and only
                // printed.
                if ((ele.getChatType().equals("1") || ele.getChatType().equals("2")) && !ele.getFriendId().equals
                        ("6")) {
                    recentList.add(ele);
                }
            }
            // With nothing left after filtering, no adapter is attached and the list stays blank.
            if (recentList.size() > 0) {
                LogUtils.e(TAG, "data===" + recentList);
                adapter = new GroupRecentInfoAdapter(this, recentList);
                recentInfoList.setLayoutManager(new LinearLayoutManager(this));
                recentInfoList.setAdapter(adapter);
                adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        LogUtils.e(TAG, "position==" + position);
                        // Stored before the dialog opens because the send path reads this field
                        // later, not the position.
                        selectedFriend = recentList.get(position);
                        final String recentType = recentList.get(position).getChatType();
                        // Two independent ifs; since the type is a single value, at most one
                        // branch runs. Other types were already filtered out.
                        if (recentType.equals("1")) {//最近联系人是个人
                            String friendName = "";
                            if (!TextUtils.isEmpty(recentList.get(position).getNickName())) {
                                friendName = recentList.get(position).getNickName();
                            }
                            final ShareItemDialog shareItemDialog = new ShareItemDialog(
                                    ForwardShareMsgSelectFriendInfoActivity.this,
                                    3, true,
                                    shareUrl, friendName, shareContent);
                            shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                @Override
                                public void onSend(ShareItemDialog dialog, String content) {
                                    submitForward(1, content, dialog); // 个人
                                }
                            });
                            shareItemDialog.setGroupListener(new ShareItemDialog
                                    .OnGroupSelectListener() {
                                @Override
                                public void onGroupSelect(ShareItemDialog dialog) {
                                    // Group selection just closes the dialog here; nothing is
                                    // sent.
                                    dialog.dismiss();
                                }
                            });
                            shareItemDialog.show();
                        }
                        if (recentType.equals("2")) {
                            String friendName = "";
                            // A group with exactly one member is labelled with that member's
                            // nickname (or blank); larger groups use the group name or a
                            // placeholder.
                            if (recentList.get(position).getMembers().size() == 1) {
                                friendName = !TextUtils.isEmpty(recentList.get(position)
                                        .getNickName()) ? recentList.get(position).getNickName() :
                                        "";
                            } else {
                                friendName = !TextUtils.isEmpty(recentList.get(position)
                                        .getGroupName()) ? recentList.get(position).getGroupName
                                        () : "示例群聊";
                            }
                            final ShareItemDialog shareItemDialog = new ShareItemDialog(
                                    ForwardShareMsgSelectFriendInfoActivity.this,
                                    3, true,
                                    shareUrl, friendName, shareContent);
                            shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                @Override
                                public void onSend(ShareItemDialog dialog, String content) {
                                    submitForward(2, content, dialog); // 群聊
                                }
                            });
                            shareItemDialog.setGroupListener(new ShareItemDialog
                                    .OnGroupSelectListener() {
                                @Override
                                public void onGroupSelect(ShareItemDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            shareItemDialog.show();
                        }
                    }
                });
            }
        } catch (Exception s) {
            s.printStackTrace();
        }
    }

    /**
     * Fetch errors are not shown; the list keeps whatever it held before.
     */
    @Override
    public void showError(String extraMsg) {}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.create_chatting:
                // 单独转发，选择好友
                Intent intent = new Intent(ForwardShareMsgSelectFriendInfoActivity.this,
                        ShareLinkToFriendAc2.class);
                // The note is passed on only when non-empty, while the url extra is always set,
                // even when null.
                if (!TextUtils.isEmpty(shareContent)) {
                    intent.putExtra("content", shareContent);
                }
                intent.putExtra("url", shareUrl);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /** 保存发送成功的消息到本地数据库 */
    private void saveSentMessage(int chatType, String sendResult, ChatMessage chatMessage) {
        // The server reply nests the id under "data": a reply of {"data":{"message_id":"42"}}
        // yields "42". This replaces the temporary millisecond id set in buildMessage.
        chatMessage.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2
                (sendResult, "data"), "message_id")));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // create_time is in seconds, hence the multiply by 1000: a value of 60 becomes 60000
            // ms. If parsing fails, the message keeps the local time set by buildMessage.
            long serverTime = Long.parseLong(JsonHelper.getString2(JsonHelper.getString2
                    (sendResult, "data"), "create_time")) * 1000L;
            String ServerDateStr = sdf.format(serverTime);
            // Formatting and reparsing drops the milliseconds, so the stored date has whole-second
            // precision.
            Date ServerDate = sdf.parse(ServerDateStr);
            chatMessage.setDate(ServerDate);
            chatMessage.setShowTimeStr(TimeUtil.formatShowTime(sdf.format(ServerDate)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Notifies the peer (type 1) or the group (type 2) using the server-assigned id, which is
        // why the id is set first.
        if (chatType == 1) {
            MessageUtils.sendMessageType04(spUtil.getUserId(), selectedFriend
                    .getFriendId(), chatMessage.getMsgIdAlt());
        }
        if (chatType == 2) {
            GroupMsgUtils.sendGroupMessage(selectedFriend.getFriendId(), chatMessage.getMsgIdAlt
                    ());
        }
        chatMessage.setMsgSendStatus(true);
        chatMessage.setMsgSending(false);
        chatMessage.setReaded(true);
        chatMessage.setMsgId(spUtil.getUserName());

        // The shared DAO is created lazily for the current user if no other code has created it
        // yet.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication
                    .getInstance(), spUtil.getUserName());
        }
        // A row that already exists is updated; a message not yet stored is inserted.
        if (YjbApplication.messageDao.exists(spUtil.getUserName(), chatMessage)) {
            YjbApplication.messageDao.update(spUtil.getUserName(), chatMessage);
        } else {
            YjbApplication.messageDao.InsertMsg(spUtil.getUserName(), chatMessage);
        }
        // This toast runs for each successful send, so a share plus a note shows it twice.
        ToastUtils2.showToast(this, "发送成功");
        // 通知监听方转发成功
        if (forwardCallback != null) {
            forwardCallback.onForwardDone(chatMessage);
        }
    }

    /** 消息发送失败处理 */
    private void onSendFailed(ChatMessage chatMessage) {
        // Failure marks the message unsent but no longer sending, so it is not shown as still in
        // progress.
        chatMessage.setMsgSendStatus(false);
        chatMessage.setMsgSending(false);
        chatMessage.setReaded(true);
        chatMessage.setMsgId(spUtil.getUserName());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication
                    .getInstance(), spUtil.getUserName());
        }
        // Only an existing row is updated; a message never stored is not inserted here, so the
        // failure is kept only in memory.
        if (YjbApplication.messageDao.exists(spUtil.getUserName(), chatMessage)) {
            YjbApplication.messageDao.update(spUtil.getUserName(), chatMessage);
        }
        ToastUtils2.showToast(this, "发送失败，请重试");
        // 通知监听方转发失败
        if (forwardCallback != null) {
            // Listeners get the same object as on success; its send status, set to false above,
            // tells them it failed.
            forwardCallback.onForwardDone(chatMessage);
        }
    }

    /** 构造ChatMessage对象 */
    private ChatMessage buildMessage(int chatType, String msgType,
                                     String textContent, String imgPath, String thumbPath,
                                     String urlBlog, String urlTitle) {
        ChatMessage cm = new ChatMessage();
        // Integer.valueOf throws NumberFormatException for a non-numeric type. Types without a
        // case (5, 6 and others) set only the common fields below.
        switch (Integer.valueOf(msgType)) {
            case 1:
                cm.setMessage(textContent);
                cm.setSending(true);
                break;
            case 2:
                cm.setMessage("[图片]");
                cm.setImage("file:/" + imgPath);
                cm.setRealImage("file:/" + thumbPath);
                cm.setPicMsgSend(true);
                break;
            case 3:
                cm.setVoiceMsgSend(true);
                cm.setMessage("[语音]");
                cm.setImage(imgPath);
                cm.setRealImage(thumbPath);
                break;
            case 4:
                cm.setVideoMsgSend(true);
                cm.setMessage("[视频]");
                cm.setImage("file:/" + imgPath);
                cm.setRealImage("file:/" + thumbPath);
                break;
            case 7:
                cm.setSendShareMsg(true);
                cm.setMessage("[分享消息]");
                cm.setUrlBlog(urlBlog);
                cm.setUrlTitle(urlTitle);
                break;
            case 101:
                cm.isPicEmotionMsgSend = true;
                cm.setMessage("[动态表情]");
                cm.setImage("http://" + imgPath);
                break;
        }
        cm.setNickname(spUtil.getNick());
        cm.setUserId(spUtil.getUserName());
        cm.setFrom(spUtil.getUserName());
        // The display recipient falls back from remark name to user name to nickname, then to a
        // placeholder. For groups this is overwritten just below with the group name.
        cm.setTo(!TextUtils.isEmpty(selectedFriend.getRemarkName())
                ? selectedFriend.getRemarkName()
                : !TextUtils.isEmpty(selectedFriend.getUserName())
                ? selectedFriend.getUserName()
                : !TextUtils.isEmpty(selectedFriend.getNickName())
                ? selectedFriend.getNickName() : "示例土豪金不存在");
        if (chatType == 2) {
            cm.setTo(!TextUtils.isEmpty(selectedFriend.getGroupName())
                    ? selectedFriend.getGroupName()
                    : "示例群聊");
        }
        cm.setTouserid(selectedFriend.getFriendId());
        cm.setFrouserid(spUtil.getUserId());
        // Overwrites the nickname set above, so the display name is what is stored.
        cm.setNickname(spUtil.getDisplayName());
        cm.setMsgId(spUtil.getUserName());
        cm.setHeadImg(spUtil.getHeadImg());
        cm.setType(chatType);
        cm.setMsgType(msgType);
        cm.setReaded(true);
        // A temporary id from the current time in ms; saveSentMessage replaces it with the server
        // id on success.
        cm.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        // Starts as sent and still sending; saveSentMessage or onSendFailed settle both flags once
        // the reply arrives.
        cm.setMsgSendStatus(true);
        cm.setMsgSending(true);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date myDate = new Date();
            String result = sdf.format(myDate);
            // Reparsing the formatted time truncates to whole seconds, matching the precision of
            // server times.
            myDate = sdf.parse(result);
            cm.setDate(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // TimeUtil errors are printed, leaving the show-time string unset.
            cm.setShowTimeStr(TimeUtil.formatShowTime(sdf
                    .format(cm.getDate())));
        } catch (NumberFormatException | ParseException e) {
            e.printStackTrace();
        }
        return cm;
    }

    private void submitForward(int chatType, String content, Dialog dialog) {
        // One progress dialog is reused across sends; closeDialogs nulls it so the next send
        // creates a new one.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(ForwardShareMsgSelectFriendInfoActivity
                    .this);
        }
        // The dialog and the typed text are kept until onExtractUrlSuccess. No message is sent until
        // the link has been extracted.
        pendingDialog = dialog;
        pendingContent = content;
        // The loading text reads "Submitting data, please wait...".
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();
        // A new presenter replaces any earlier reference, so onDestroy can cancel only the latest
        // extraction.
        sendRequest = new ExtractUrlPresenter(ForwardShareMsgSelectFriendInfoActivity.this,
                shareUrl, YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "api/message.php");
        // The result arrives in onExtractUrlSuccess or onExtractUrlError.
        sendRequest.extractUrl();
    }

    @Override
    public void onExtractUrlSuccess(String result) {
        try {
            // Missing content falls back to a placeholder label, and a missing image falls back to
            // the bundled logo asset.
            String title = JsonHelper.getString2(result, "title");
            String message = "[示例分享]";
            if (!TextUtils.isEmpty(JsonHelper.getString2(result, "content"))) {
                message = JsonHelper.getString2(result, "content");
            }
            String image = "assets://logo_icon";
            if (!TextUtils.isEmpty(JsonHelper.getString2(result, "image"))) {
                image = JsonHelper.getString2(result, "image");
            }

            // The chat type comes from selectedFriend, not from the value passed to submitForward.
            final ChatMessage message1 = buildMessage(
                    Integer.valueOf(selectedFriend.getChatType()), "7",
                    null, null, null, shareUrl, title);
            // Overrides the "[分享消息]" label set by buildMessage with the extracted content.
            message1.setMessage(message);
            message1.setImage(image);

            // The share is sent as type "7" with the extracted title and the original url.
            SendMsgPresenter4Many sendMsgPresenter = new SendMsgPresenter4Many(
                    null, null, null,
                    spUtil.getUserId(), selectedFriend.getFriendId(),
                    Integer.valueOf(selectedFriend.getChatType()),
                    message1.getMessage(),
                    "", "", "7", title, shareUrl, "",
                    spUtil.getUserName(), "Android", "api/message.php");
            sendMsgPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String s) {
                    saveSentMessage(Integer.valueOf(selectedFriend.getChatType()), s, message1);
                    // Closes both the progress dialog and the input dialog once the share
                    // finishes, whether it succeeded or failed.
                    closeDialogs();
                }

                @Override
                public void onError(String s) {
                    onSendFailed(message1);
                    closeDialogs();
                }
            });
            sendMsgPresenter.send();

            // The note goes out as a separate text message, started right after the share without
            // waiting for its reply. The two replies can arrive in either order.
            if (!TextUtils.isEmpty(pendingContent)) {
                // Captured now because the user may tap another entry before the reply arrives,
                // which would change selectedFriend.
                final GroupMember friend = selectedFriend;
                final String textContent = pendingContent;
                SendMsgPresenter4Many sendMsgPresenter4Many = new SendMsgPresenter4Many(
                        null, null, null,
                        spUtil.getUserId(), selectedFriend.getFriendId(),
                        Integer.valueOf(selectedFriend.getChatType()),
                        textContent, "", "", "1", "", "", "",
                        spUtil.getUserName(), "Android", "api/message.php");
                sendMsgPresenter4Many.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                    @Override
                    public void onSuccess(String s) {
                        // buildMessage and saveSentMessage read selectedFriend, so it is swapped
                        // to the captured friend for this call and restored in finally.
                        GroupMember current = selectedFriend;
                        selectedFriend = friend;
                        try {
                            ChatMessage chatMessage = buildMessage(
                                    Integer.valueOf(selectedFriend.getChatType()), "1",
                                    textContent, null, null, null, null);
                            chatMessage.setSending(true);
                            saveSentMessage(Integer.valueOf(selectedFriend.getChatType()),
                                    s, chatMessage);
                            // Only the progress dialog is closed here; the input dialog is left
                            // for the share callbacks to close.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, "send msg error------" + e.toString());
                        } finally {
                            selectedFriend = current;
                        }
                    }

                    @Override
                    public void onError(String s) {
                        // Same swap as on success, so the failed note is attributed to the
                        // original recipient.
                        GroupMember current = selectedFriend;
                        selectedFriend = friend;
                        try {
                            ChatMessage chatMessage = buildMessage(
                                    Integer.valueOf(selectedFriend.getChatType()), "1",
                                    textContent, null,
                                    null, null, null);
                            chatMessage.setSending(true);
                            onSendFailed(chatMessage);
                        } finally {
                            selectedFriend = current;
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
                sendMsgPresenter4Many.send();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared once both sends are started, so onDestroy has no extraction left to cancel.
            if (sendRequest != null) {
                sendRequest = null;
            }
        }
    }

    @Override
    public void onExtractUrlError(String result) {
        // Clears the same state as the send callbacks.
        if (sendRequest != null) {
            sendRequest = null;
        }
        closeDialogs();
    }

    /**
     * Closes the progress and input dialogs that are still open. Each dismiss is guarded against
     * null because an earlier callback may already have closed the dialog.
     */
    private void closeDialogs() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling it lets submitForward build a fresh dialog next time and keeps later
            // callbacks from dismissing it twice.
            progressDialog = null;
        }
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
    }
}
