/*
 * Lets the user pick a recent one-to-one or group conversation and forward a video to it,
 * optionally followed by a separate text message. LastFriendPresenter delivers the recent list to
 * showLastFriends, and tapping a row opens a ShareItemDialog whose send action calls sendVideo.
 * sendVideo either reuses server addresses it already knows, or compresses a local video above 2.5
 * MB, uploads video and thumbnail, and then hands over to sendForwardMessage. The server reply is
 * then stored through saveSentMessage or saveFailedMessage, which notify the static listener. A
 * link path, sendWithRelay, first asks ExtractUrlPresenter for page details and continues in
 * onExtractUrlSuccess; selectedFriend, progressDialog and the cached server addresses are fields
 * these asynchronous steps read and reset.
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
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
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
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.task.video.VideoCompressTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 选择最近好友转发视频，分享链接，分享图片专用
 */
public class ForwardVideoSelectFriendInfoActivity extends AppCompatActivity implements View.OnClickListener, ShareCallback, RecentListView {
    private static final String LOG_TAG = "ForwardVideoSelectFriendInfoActivity";
    private static final String VIDEO = "video";//视频状态
    private static final String LINK_SHARE = "link_share";//链接分享状态
    private static final String IMAGE_SHARE = "image_share";//图片分享状态
    private ImageView backButton;
    private TextView createChatButton;
    private RecyclerView recyclerView;

    /**
     * Holds only the filtered recent conversations; adapter positions index straight into this
     * list, so it must not change while the adapter shows it.
     */
    private ArrayList<GroupMember> friendList = new ArrayList<>();
    private GroupRecentInfoAdapter adapter;
    private LastFriendPresenter presenter;
    private SharePreferenceUtil spUtil;
    private String videoUrl;
    private String content;
    private String smallUrl;
    private String fileSize;
    /**
     * Set when a row is tapped and read later by buildMessage, sendForwardMessage, saveSentMessage
     * and onExtractUrlSuccess, so it must be set before any send starts.
     */
    private GroupMember selectedFriend;//选择要发送的好友

    /**
     * Created lazily and set back to null after each dismiss, so the next send builds a fresh
     * dialog.
     */
    private LoadingDialog2 progressDialog;
    private ChatMessage msg;//分享或者视频或者图片消息类型
    private UploadFilesPresenterWithListeners uploadTask;
    private VideoCompressTask compressTask;
    private Dialog sendDialog;

    private ExtractUrlPresenter forwardTask;//提取点击链接中的视频url地址
    private String targetUserId;//随分享一起发送的文字内容
    /**
     * Server address of the thumbnail; together with realVideoHttp, once both are non-empty
     * sendVideo sends at once without compressing or uploading.
     */
    private String smallVideoHttp;
    private String realVideoHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces portrait; the check avoids re-requesting an orientation already in effect.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Keeps the screen on while this activity is shown, which covers the time spent
        // compressing and uploading.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_recent_friend);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        createChatButton = (TextView) findViewById(R.id.create_chatting);
        recyclerView = (RecyclerView) findViewById(R.id.rencent_info);
        backButton.setOnClickListener(this);
        createChatButton.setOnClickListener(this);
        spUtil = YjbApplication.getInstance().getSpUtil();
        // Results come back through showLastFriends or showError.
        presenter = new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil().getUid(),
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
        presenter.fetch();
        //获取视频地址
        Intent intent = getIntent();
        // The extras hold local paths for the video and its thumbnail plus its size, and they are
        // passed on unchanged when the user opens a new chat.
        videoUrl = intent.getStringExtra("url");
        content = intent.getStringExtra("content");
        smallUrl = intent.getStringExtra("smallurl");
        fileSize = intent.getStringExtra("filesize");
        msg = intent.getParcelableExtra("msg");
        // If the forwarded message already carries server addresses for both thumbnail and video,
        // they are cached here so sendVideo skips compression and upload entirely.
        if (!TextUtils.isEmpty(msg.mVideoThumbnail) && !TextUtils.isEmpty(msg.mVideoAddr)) {
            smallVideoHttp = msg.mVideoThumbnail;
            realVideoHttp = msg.mVideoAddr;
            LogUtils.e(LOG_TAG, "mSmallVideoImgHttp===" + smallVideoHttp);
            LogUtils.e(LOG_TAG, "mRealVideoHttp===" + realVideoHttp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (smallVideoHttp != null) {
            smallVideoHttp = null;
        }
        if (realVideoHttp != null) {
            realVideoHttp = null;
        }
        // Cancels any upload, compression or link extraction still running and drops the
        // references, so their callbacks no longer reach this activity through these fields.
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        if (compressTask != null) {
            compressTask.cancelCompress();
            compressTask = null;
        }
        if (forwardTask != null) {
            forwardTask.cancel();
            forwardTask = null;
        }
    }

    @Override
    public void showLastFriends(ArrayList<GroupMember> data) {
        try {
            // Clears first so a repeated delivery replaces the list instead of appending to it.
            friendList.clear();
            for (GroupMember member : data) {
                // Keeps only chat types "1" (one-to-one) and "2" (group) and drops the entry whose
                // user id is "6"; e.g. entries of types "1", "3", "2" leave two rows. A null chat
                // type or user id throws, and the outer catch then leaves the list without an
                // adapter.
                if (member.getChatType().equals("1") || member.getChatType().equals("2"))
                    if (!member.getUserId().equals("6")) {
                        friendList.add(member);
                    }
            }

            // With no matching entries the RecyclerView gets no adapter and stays empty.
            if (friendList.size() > 0) {
                LogUtils.e(LOG_TAG, "data===" + friendList);
                adapter = new GroupRecentInfoAdapter(this, friendList);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        LogUtils.e(LOG_TAG, "position==" + position);
                        // Recorded before the dialog opens because the send path reads the
                        // recipient from this field, not from the position.
                        selectedFriend = friendList.get(position);
                        final String type = friendList.get(position).getChatType();
                        if (type.equals("1")) {
                            String nickName = "";
                            if (!TextUtils.isEmpty(friendList.get(position).getDisplayName())) {
                                nickName = friendList.get(position).getDisplayName();
                            }
                            // The text-present flag and the content let the dialog show any text
                            // passed in with the video; the user's text comes back through onSend
                            // as its second argument.
                            final ShareItemDialog dialog = new ShareItemDialog(ForwardVideoSelectFriendInfoActivity.this, 2, !TextUtils.isEmpty(content), smallUrl, nickName, content);
                            dialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                @Override
                                public void onSend(ShareItemDialog dialog, String userId) {
                                    // The second argument of onSend is the text the user typed,
                                    // not an id; sendVideo sends it as a separate text message
                                    // when it is non-empty.
                                    sendVideo(1, userId, dialog);
                                }
                            });
                            dialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                @Override
                                public void onGroupSelect(ShareItemDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }

                        if (type.equals("2")) {
                            String name = "";
                            // A group with exactly one member is titled by its display name;
                            // otherwise the group name is used, falling back to a fixed default
                            // label when it is empty.
                            if (friendList.get(position).getMembers().size() == 1) {
                                if (!TextUtils.isEmpty(friendList.get(position).getDisplayName())) {
                                    name = friendList.get(position).getDisplayName();
                                }
                            } else {
                                if (!TextUtils.isEmpty(friendList.get(position).getGroupName())) {
                                    name = friendList.get(position).getGroupName();
                                } else {
                                    name = "乐讯群聊";
                                }
                            }
                            final ShareItemDialog dialog = new ShareItemDialog(ForwardVideoSelectFriendInfoActivity.this, 2, !TextUtils.isEmpty(content), smallUrl, name, content);
                            dialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                @Override
                                public void onSend(ShareItemDialog dialog, String userId) {
                                    sendVideo(2, userId, dialog);
                                }
                            });
                            dialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                @Override
                                public void onGroupSelect(ShareItemDialog dialog) {
                                    dialog.dismiss();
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

    @Override
    public void showError(String data) {

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the create-chat button hands the same video extras to
        // ShareVideo2FriendAc so the user can pick recipients there instead.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.create_chatting:
                Intent intent = new Intent(this, ShareVideo2FriendAc.class);
                // Content is only added when non-empty, so the next screen sees a missing extra
                // rather than an empty string.
                if (!TextUtils.isEmpty(content)) {
                    intent.putExtra("content", content);
                }
                intent.putExtra("url", videoUrl);
                intent.putExtra("smallurl", smallUrl);
                intent.putExtra("filesize", fileSize);
                intent.putExtra("msg", msg);
                startActivity(intent);
                break;
            default:
        }
    }

    /**
     * 设置消息转发监听器
     */
    public static void setListener(ForwardListener listener) {
        // Stored in a static field, so the listener outlives this activity and every instance
        // notifies it until it is replaced.
        ForwardVideoSelectFriendInfoActivity.listener = listener;
    }

    //监听视频分享回调
    private static ForwardListener listener;

    /**
     * 消息转发后的相关监听器
     */
    public interface ForwardListener {

        /**
         * 转发消息发送完成（成功或失败）
         */
        void onMessageForwarded(ChatMessage msg);
    }

    /**
     * 保存发送的消息，然后更新客户端界面
     *
     * @param type 聊天类型（单聊或者群聊）
     * @param data 服务器返回数据
     * @param msg  发送的消息
     */
    private void saveSentMessage(int type, String data, ChatMessage msg) {
        // The server reply wraps its fields in a "data" object; message_id replaces the temporary
        // id that buildMessage set from the clock.
        String data1 = JsonHelper.getString2(data, "data");
        msg.setMsgIdAlt(String.valueOf(JsonHelper.getString2(data1, "message_id")));//服务器端消息id
        SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            String crete_time = JsonHelper.getString2(data1, "create_time");

            // create_time is in seconds, so it is multiplied by 1000; e.g. "60" becomes 60000 ms.
            // If it is missing or not numeric, parseLong throws, the catch swallows it, and the
            // message keeps the time set by buildMessage.
            Date date1 = new Date(Long.parseLong(crete_time)*1000);

            // Formatting and parsing again trims the date to whole seconds, matching the precision
            // of the displayed time string.
            Date dat = s2.parse(s2.format(date1));
            msg.setDate(dat);
            msg.setShowTimeStr(TimeUtil.formatTime(s2.format(dat)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Type 1 calls MessageUtils.sendMessageType04 with the sender uid, recipient id and server
        // message id; type 2 calls GroupMsgUtils.sendGroupTalk with the group id and server
        // message id.
        if (type == 1) {
            MessageUtils.sendMessageType04(spUtil.getUid(), selectedFriend.getUserId(), msg.getMsgIdAlt());
        }

        if (type == 2) {
            GroupMsgUtils.sendGroupTalk(selectedFriend.getUserId(), msg.getMsgIdAlt());
        }

        // Marks the message as sent and no longer sending so the chat view can stop its progress
        // indicator.
        msg.setMsgSendStatus(true);
        msg.setMsgSending(false);
        msg.setReaded(true);
        msg.setMsgId(spUtil.getUserId());
        // The shared message DAO is created on demand for the current user if the application has
        // not created it yet.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId() );
        }

        // The message is written only when exists returns true for it.
        if (YjbApplication.messageDao.exists(spUtil.getUserId(), msg)) {
            YjbApplication.messageDao.save(spUtil.getUserId(), msg);
        }
        ToastUtils2.showToast(this, "发送成功");
        // The listener hears about every stored message, so a video sent with text triggers it
        // twice: once for the video and once for the text.
        if (listener != null) {
            listener.onMessageForwarded(msg);
        }
    }

    /**
     * 保存发送失败的消息，然后更新客户端界面
     *
     * @param msg 发送失败的消息
     */
    private void saveFailedMessage(ChatMessage msg) {

        // Same bookkeeping as saveSentMessage, except that the message is flagged as not sent and
        // there is no server id or server time to apply.
        msg.setMsgSendStatus(false);
        msg.setMsgSending(false);
        msg.setReaded(true);
        msg.setMsgId(spUtil.getUserId());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId() );
        }

        if (YjbApplication.messageDao.exists(spUtil.getUserId(), msg)) {
            YjbApplication.messageDao.save(spUtil.getUserId(), msg);
        }
        ToastUtils2.showToast(this, "发送失败，请重试");
        if (listener != null) {
            listener.onMessageForwarded(msg);
        }
    }

    /**
     * 创建一条相关类型的消息对象
     *
     * @param type    聊天类型（单聊或者群聊）
     * @param msgType 消息类型（文字，图片，视频，语音，分享）
     * @param msgStr  文字内容
     * @param str1,str2,str3,str4  根据不同的消息类型，可能是小图和大图，也可能是分享链接和标题
     * @return 返回的相关类型的消息，缺少发送成功后的服务器消息id
     */
    private ChatMessage buildMessage(int type, String msgType, String msgStr, String str1, String str2, String str3, String str4) {
        ChatMessage message = new ChatMessage();
        // msgType is a numeric string; a non-numeric value throws NumberFormatException, and an
        // unlisted code skips the switch so only the common fields below are set.
        switch (Integer.valueOf(msgType)) {
            case 1://文字消息
                message.setMessage(msgStr);
                message.setSending(true);
                break;
            case 2://图片消息
                message.setMessage("[图片]");
                String smallImg = str1;
                if (!smallImg.startsWith("http://")) {
                    smallImg = "file:/" + smallImg;
                }
                message.setImage(smallImg);
                String bigImg = str2;
                if (!bigImg.startsWith("http://")) {
                    bigImg = "file:/" + bigImg;
                }
                message.setRealImage(bigImg);
                message.setPicMsgSend(true);
                break;
            case 3://语音消息
                message.setVoiceMsgSend(true);
                message.setMessage("[语音]");
                message.setImage(str1);
                message.setRealImage(str2);   //语音存储
                break;
            case 4://视频消息
                message.setVideoMsgSend(true);
                message.setMessage("[视频]");
                String smallVideo = str1;
                // For video, str1 is the thumbnail and str2 the video; callers pass localList
                // index 1 then index 0 to match.
                if (!smallVideo.startsWith("http://")) {
                    smallVideo = "file:/" + smallVideo;
                }
                message.setImage(smallVideo);
                String bigVideo = str2;
                if (!bigVideo.startsWith("http://")) {
                    bigVideo = "file:/" + bigVideo;
                }
                message.setRealImage(bigVideo);
                break;
            case 7://分享消息
                message.setSendShareMsg(true);
                message.setMessage("[分享消息]");
                // For shares only str3 and str4 are used, as the link and its title; msgStr is
                // ignored here.
                message.setUrlBlog(str3);
                message.setUrlTitle(str4);
                break;
            case 101://动态表情消息
                message.isPicEmotionMsgSend = true;
                message.setMessage("[动态表情]");
                message.setImage("http://" + str1);
                break;
        }
        message.setNickname(spUtil.getLoginName());
        message.setUserId(spUtil.getUserId());
        message.setFrom(spUtil.getUserId());

        // The one-to-one recipient name prefers mark name, then nickname, then display name, then
        // a fixed placeholder; e.g. an empty mark name and a nickname present yields the nickname.
        String to = (TextUtils.isEmpty(selectedFriend.getMarkName()) ? (TextUtils.isEmpty(selectedFriend.getNickName()) ? (TextUtils.isEmpty(selectedFriend.getDisplayName()) ? ("乐讯土豪金不存在") : selectedFriend.getDisplayName()) : selectedFriend.getNickName()) : selectedFriend.getMarkName());
        // For groups the group name, or a fixed default label, replaces the personal name.
        if (type == 2) {
            to = (TextUtils.isEmpty(selectedFriend.getGroupName()) ?
                    "乐讯群聊" : selectedFriend.getGroupName());
        }

        message.setTo(to);
        message.setTouserid(selectedFriend.getUserId());

        message.setFrouserid(spUtil.getUid());
        // This replaces the login name set above, so the final nickname is always
        // spUtil.getNickname().
        message.setNickname(spUtil.getNickname());
        message.setMsgId(spUtil.getUserId());
        message.setHeadImg(spUtil.getHeadImg());
        message.setType(type);
        message.setMsgType(msgType);
        message.setReaded(true);
        // Temporary id from the clock; saveSentMessage overwrites it with the server message_id
        // after a successful send.
        message.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));//发送成功接收到服务器返回数据更新该Id
        message.setMsgSendStatus(true);
        message.setMsgSending(true);
        SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;

        try {
            // Round-tripping through the formatter drops milliseconds; e.g. a time ending in .987
            // s is stored as .000 s.
            date1 = s2.parse(s2.format(System.currentTimeMillis()));
            message.setDate(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // If the date parse above failed, getDate may still be unset; the exceptions declared
            // by formatTime are caught and printed.
            message.setShowTimeStr(TimeUtil.formatTime(s2.format(message.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * 发送视频
     *
     * @param type   聊天类型（单聊或者群聊）
     * @param userId 随视频一起发送的文字内容
     * @param dialog 弹窗
     */
    private void sendVideo(final int type, final String userId, final Dialog dialog) {

        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this);
        }
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();
        // Index 0 is the local video and index 1 the local thumbnail; upload, compression and
        // message building all rely on this order.
        final ArrayList<String> localList = new ArrayList<>();
        localList.add(videoUrl);
        localList.add(smallUrl);

        // Known server addresses from an earlier upload or from the forwarded message let the send
        // go straight to the message step.
        if (!TextUtils.isEmpty(realVideoHttp) && !TextUtils.isEmpty(smallVideoHttp)) {
            //直接分享，发送
            final ArrayList<String> urlList = new ArrayList<>();
            urlList.add(realVideoHttp);
            urlList.add(smallVideoHttp);
            sendForwardMessage(urlList, type, localList, dialog, userId);
        } else if (new Double(FileSizeUtils.getSizeIn(videoUrl, 3)).compareTo(new Double("2.5")) > 0) {//3：按MB计算
            //大于2.5M的压缩视频
            Logger.log(LOG_TAG,"视频大于2.5M需要压缩");
            compressTask = new VideoCompressTask(this, videoUrl);
            compressTask.setSuccessListener(new VideoCompressTask.SuccessCallback() {
                @Override
                public void onSuccess(String unique) {//压缩成功回调
                    // The compressed file replaces only the video entry; the thumbnail path stays
                    // at index 1.
                    localList.set(0, unique);
                    uploadVideo(localList, type, userId, dialog);
                }
            });
            compressTask.setFailureListener(new VideoCompressTask.FailureCallback() {
                @Override
                public void onFailure(String unique) {//压缩失败回调,还是使用原先视频
                    // On compression failure the original uncompressed video is uploaded instead,
                    // so the send still goes ahead.
                    uploadVideo(localList, type, userId, dialog);
                }
            });
            compressTask.execute();
        } else {
            //小于2.5M的直接上传
            Logger.log(LOG_TAG,"视频小于2.5M 不 需要压缩");
            uploadVideo(localList, type, userId, dialog);
        }
    }

    /**
     * Uploads the two local files in localList order and, on success, passes the resulting server
     * addresses to sendForwardMessage.
     */
    private void uploadVideo(final ArrayList<String> localList, final int type, final String userId, final Dialog dialog) {
        //用于上传本地视频和图片到服务端
        uploadTask = new UploadFilesPresenterWithListeners(null, null, localList,
                spUtil.getUserId(), "Android", "http://files.example/api/file.php");
        uploadTask.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {

            @Override
            public void onSuccess(ArrayList<String> data) {//原始视频大图，视频小图
                try {
                    Logger.log(LOG_TAG, "原始视频地址path------->" + data.get(0));
                    Logger.log(LOG_TAG, "视频缩略图地址path------->" + data.get(1));
                    // Caching the uploaded addresses makes a later send from this screen skip the
                    // upload and go straight to the message step.
                    realVideoHttp = data.get(0);
                    smallVideoHttp = data.get(1);
                    sendForwardMessage(data, type, localList, dialog, userId);

                } catch (Exception e) {
                    Logger.log(LOG_TAG, e.toString());
                } finally {
                    // The reference is dropped once the upload has reported, so onDestroy does not
                    // cancel a finished task.
                    if (uploadTask != null) {
                        uploadTask = null;
                    }
                }
            }

            @Override
            public void onError(String url) {
                if (uploadTask != null) {
                    uploadTask = null;
                }
                // On upload failure a video message is still built from the local paths and stored
                // as failed, so it appears in the chat with a failed state.
                ChatMessage message = buildMessage(type, "4", null, localList.get(1), localList.get(0), null, null);
                message.setFileSize(fileSize);
                saveFailedMessage(message);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        uploadTask.uploadFiles();
    }


    /**
     * 上传视频之后再发送消息
     */
    private void sendForwardMessage(ArrayList<String> data, final int type, final ArrayList<String> localList, final Dialog dialog, final String userId) {
        // The message shows the local thumbnail and video paths, while mVideoAddr and
        // mVideoThumbnail carry the server addresses for the receiver.
        final ChatMessage message = buildMessage(type, "4", null, localList.get(1), localList.get(0), null, null);
        message.setVideoMsgSend(true);
        message.mVideoAddr = data.get(0);//服务器端地址
        message.mVideoThumbnail = data.get(1);
        message.setFileSize(fileSize);
        SendMsgPresenter4Many presenter = new SendMsgPresenter4Many(null, null, null, spUtil.getUid(), selectedFriend.getUserId(), type, message.getMessage(),
                data.get(1).startsWith("http://") || data.get(1).startsWith("https://") ? data.get(1) : "http://" + data.get(1),
                data.get(0).startsWith("http://") || data.get(0).startsWith("https://") ? data.get(0) : "http://" + data.get(0),
                "4", "", "", message.getFileSize(), spUtil.getUserId(), "Android", "api/message.php");

        presenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String data) {
                // Only this video callback dismisses the share dialog; the text callbacks below
                // dismiss just the progress dialog.
                saveSentMessage(type, data, message);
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
                saveFailedMessage(message);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        presenter.send();
        //发送文字消息
        if (!TextUtils.isEmpty(userId)) {
            SendMsgPresenter4Many presenter1 = new SendMsgPresenter4Many(null, null, null, spUtil.getUid(), selectedFriend.getUserId(), type, userId,
                    "", "", "1", "", "", "", spUtil.getUserId(), "Android", "api/message.php");
            presenter1.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String data) {
                    try {
                        // The text message is built only once the server answers, so its temporary
                        // id and time come from that moment before saveSentMessage applies the
                        // server values.
                        ChatMessage msg = buildMessage(type, "1", userId, null, null, null, null);
                        msg.setSending(true);
                        saveSentMessage(type, data, msg);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception e) {
                        Logger.log(LOG_TAG, "send msg error------" + e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    ChatMessage msg = buildMessage(type, "1", userId, null, null, null, null);
                    msg.setSending(true);
                    saveFailedMessage(msg);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
            presenter1.send();
        }
    }

    /**
     * 先转发，获取链接中的视频地址
     *
     * @param type   聊天类型（单聊或者群聊）
     * @param userId 随分享一起发送的文字内容
     * @param dialog 弹窗
     */
    private void sendWithRelay(int type, String userId, Dialog dialog) {
        // The dialog and text are kept in fields because the extraction result arrives later
        // through onExtractUrlSuccess or onExtractUrlError.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this);
        }
        // Without an extraction in progress these fields stay null, and onExtractUrlSuccess reads
        // them instead of parameters.
        sendDialog = dialog;
        targetUserId = userId;
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();

        forwardTask = new ExtractUrlPresenter(this, videoUrl,
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
        forwardTask.extractUrl();
    }

    @Override
    public void onExtractUrlSuccess(String data) {
        try {
            String data0 = data;
            // Title, text and image come from the extraction reply; empty text or image fall back
            // to a fixed share label and the bundled logo asset.
            String title = JsonHelper.getString2(data0, "title");
            String tshareContent = "[乐讯分享]";//默认分享文字
            if (!TextUtils.isEmpty(JsonHelper.getString2(data0, "content"))) {
                tshareContent = JsonHelper.getString2(data0, "content");
            }
            String image = "assets://logo_icon";//默认分享图标
            if (!TextUtils.isEmpty(JsonHelper.getString2(data0, "image"))) {
                image = JsonHelper.getString2(data0, "image");
            }
            // The chat type is parsed from the selected conversation's string type, so a value
            // other than a number throws and is caught below; str3 and str4 carry the link and
            // title.
            final ChatMessage message = buildMessage(Integer.valueOf(selectedFriend.getChatType()), "7", null,null, null, videoUrl, title);
            // The share text and image replace the label and the empty image that buildMessage set
            // for a share.
            message.setMessage(tshareContent);
            message.setImage(image);
            SendMsgPresenter4Many presenter = new SendMsgPresenter4Many(null, null, null, spUtil.getUid(), selectedFriend.getUserId(), Integer.valueOf(selectedFriend.getChatType()), message.getMessage(),
                    "", "", "7", title, videoUrl, "",spUtil.getUserId(), "Android", "api/message.php");
            presenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String data) {
                    saveSentMessage(Integer.valueOf(selectedFriend.getChatType()), data, message);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (sendDialog != null) {
                        sendDialog.dismiss();
                        sendDialog = null;
                    }
                }

                @Override
                public void onError(String error) {
                    saveFailedMessage(message);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (sendDialog != null) {
                        sendDialog.dismiss();
                        sendDialog = null;
                    }
                }
            });
            presenter.send();
            //发送文字消息
            if (!TextUtils.isEmpty(targetUserId)) {
                SendMsgPresenter4Many presenter1 = new SendMsgPresenter4Many(null, null, null, spUtil.getUid(), selectedFriend.getUserId(), Integer.valueOf(selectedFriend.getChatType()), targetUserId,
                        "", "", "1", "", "", "", spUtil.getUserId(), "Android", "api/message.php");
                presenter1.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            ChatMessage msg = buildMessage(Integer.valueOf(selectedFriend.getChatType()), "1", targetUserId, null, null, null, null);
                            msg.setSending(true);
                            saveSentMessage(Integer.valueOf(selectedFriend.getChatType()), data, msg);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception e) {
                            Logger.log(LOG_TAG, "send msg error------" + e.toString());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        ChatMessage msg = buildMessage(Integer.valueOf(selectedFriend.getChatType()), "1", targetUserId, null, null, null, null);
                        msg.setSending(true);
                        saveFailedMessage(msg);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
                presenter1.send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The extraction has reported, so the reference is dropped whether or not the send
            // could be started.
            if (forwardTask != null) {
                forwardTask = null;
            }
        }
    }


    @Override
    public void onExtractUrlError(String data) {
        // On extraction failure nothing is sent or stored; the dialogs are simply closed and the
        // pending state cleared.
        if (forwardTask != null) {
            forwardTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (sendDialog != null) {
            sendDialog.dismiss();
            sendDialog = null;
        }
    }
}
