/*
 * Lists the user's recent one-to-one and group conversations and forwards an image, plus optional
 * typed text, to the one the user taps. initView starts LastFriendPresenter, whose result arrives
 * in showLastFriends; that method filters the list, binds the adapter and opens a ShareItemDialog
 * on tap. Sending runs sendPicture, then uploadAndSend, then sendMessages, then saveSentMessage or
 * saveFailedMessage, which store the message and notify the static forwardListener. Shared state:
 * selectedFriend must be set by the tap before any message is built. realImageUrl and
 * smallImageUrl cache remote URLs so that later sends skip the upload.
 */
package com.syvevel.im.Presenter.Im.forward;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import id.zelory.compressor.Compressor;

import com.syvevel.im.utils.LogUtils;
import com.tools.TimeUtil;
import com.syvevel.customView.ShareItemDialog;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.view.RecentListView;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenterWithListener;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.adapter.GroupRecentInfoAdapter;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.task.video.VideoCompressTask;
import com.json.JsonHelper;
import com.log.Logger;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ForwardPictureSelectFriendInfoActivity  extends AppCompatActivity
        implements View.OnClickListener,  RecentListView {
    private RecyclerView recentList;
    private LoadingDialog2 progressDialog;
    private TextView createChatButton;
    private ImageView backButton;

    private LastFriendPresenter presenter;

    private UploadFilesPresenterWithListeners chatHelper;
    private ExtractUrlPresenter messageHelper;

    private static final String TAG = "ForwardPictureSelectFriendInfoActivity";
    /**
     * Static, so one listener serves every instance; it is handed each message after a save
     * attempt, whether the send succeeded or failed.
     */
    private static ForwardListener forwardListener;
    private ArrayList<GroupMember> friendList = new ArrayList<GroupMember>();  //好友列表
    private GroupRecentInfoAdapter adapter;
    private  SharePreferenceUtil spUtil;
    /**
     * Filled in initView when the forwarded message already holds remote URLs, or after the first
     * successful upload. While it and realImageUrl are both non-empty, uploadAndSend skips
     * uploading.
     */
    private  String smallImageUrl;  //获取后台返回的小图地址
    private String realImageUrl;  //获取后台返回的大图地址

    private String title;
    /**
     * Set by the list item click before its dialog opens. buildMessage, sendMessages and
     * saveSentMessage all read it, so it is null until the user taps a conversation.
     */
    private GroupMember selectedFriend;

    private String shareUrl;
    private String shareContent;
    private String smallUrl;

    private ChatMessage shareMessage;

    private Dialog loadingDialog;
    private VideoCompressTask helper;
    private static final String VIDEO = "video";
    private static final String IMAGE_SHARE = "image_share";
    private static final String LINK_SHARE = "link_share";

    /**
     * Receives the stored ChatMessage after every send attempt; its send status tells the receiver
     * whether the send succeeded.
     */
    public interface ForwardListener {
        void onForwarded(ChatMessage msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait; the check skips the call when the requested orientation is
        // already portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this window is shown,
        // including during compression and upload.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_recent_friend);
        initView();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.back);
        createChatButton = (TextView) findViewById(R.id.create_chatting);
        recentList = (RecyclerView) findViewById(R.id.rencent_info);

        backButton.setOnClickListener(this);
        createChatButton.setOnClickListener(this);

        spUtil = YjbApplication.getInstance().getSpUtil();
        // Results arrive through showLastFriends or showError, because this activity is
        // the RecentListView.
        presenter = new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
        presenter.fetch();

        Intent intent = getIntent();
        shareUrl = intent.getStringExtra("url");  //得到图片路径
        shareContent = intent.getStringExtra("content");
        smallUrl = intent.getStringExtra("smallurl");
        // The caller must supply a "msg" extra, because the check below calls getImage on it
        // directly.
        shareMessage = intent.getParcelableExtra("msg");
        if(!TextUtils.isEmpty(shareMessage.getImage()) && shareMessage.getImage().startsWith("http://") && !TextUtils.isEmpty(shareMessage.getRealImage()) && shareMessage.getRealImage().startsWith("http://")){
            smallImageUrl = shareMessage.getImage();
            realImageUrl = shareMessage.getRealImage();

            LogUtils.e(TAG,"mSmallImgHttp===" + smallImageUrl);
            LogUtils.e(TAG,"mRealImgHttp===" + realImageUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(realImageUrl != null){
            realImageUrl = null;
        }
        if(smallImageUrl != null){
            smallImageUrl = null;
        }

    }

    @Override
    public void showLastFriends(ArrayList<GroupMember> members) {
        try {
            friendList.clear();
            // Keeps only chat type "1" (one-to-one) and "2" (group), and drops target id "6". A
            // null chat type or target id throws inside the loop; the catch below then ends the
            // method without setting an adapter.
            for (GroupMember friend : members) {
                //单聊和群聊
                 if(friend.getChatType().equals("1") || friend.getChatType().equals("2")){
                if (!friend.getTargetId().equals("6")) {  //排除 id 为 6 的会话
                    friendList.add(friend);
                }
            }
            }
            // An adapter is created only when at least one conversation survives the filter. Each
            // call builds a new adapter over the same friendList instance.
            if (friendList.size() > 0) {
                LogUtils.e(TAG, "data===" + friendList);
                adapter = new GroupRecentInfoAdapter(this, friendList);
                recentList.setLayoutManager(new LinearLayoutManager(this));
                recentList.setAdapter(adapter);
                adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        LogUtils.e(TAG,"position==" + position);
                        // Remembered for the send path; every message built after this point
                        // addresses this conversation.
                        selectedFriend = friendList.get(position);
                        String type = friendList.get(position).getChatType();

                        if (type.equals("1")) {   //单聊
                            String name1 = "";
                            if (!TextUtils.isEmpty(friendList.get(position).getNickName())) {
                                name1 = friendList.get(position).getNickName();
                            }
                            ShareItemDialog shareItemDialog = new ShareItemDialog(ForwardPictureSelectFriendInfoActivity.this
                                    , 1, !TextUtils.isEmpty(shareContent), shareUrl, name1, shareContent);
                            shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                @Override
                                public void onSend(ShareItemDialog dialog, String shareMessage) {
                                    sendPicture(1, shareMessage, dialog);
                                }
                            });
                            shareItemDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                @Override
                                public void onGroupSelect(ShareItemDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            shareItemDialog.show();
                        }
                        if (type.equals("2")) {  //群聊 如果群名为空则显示成员昵称或者默认群聊名
                            String name = "";
                            // Display name rule for groups. A single-member group shows the
                            // member's nickname (empty if none). Otherwise it shows the group
                            // name, falling back to "示例群聊". Example: 3 members and an empty group
                            // name gives "示例群聊".
                            if (friendList.get(position).getMembers().size() == 1) {
                                if (!TextUtils.isEmpty(friendList.get(position).getNickName())) {
                                    name = friendList.get(position).getNickName();
                                }
                            } else {
                                if (!TextUtils.isEmpty(friendList.get(position).getGroupName())) {
                                    name = friendList.get(position).getGroupName();
                                } else {
                                    name = "示例群聊";
                                }
                            }
                            ShareItemDialog shareItemDialog = new ShareItemDialog(ForwardPictureSelectFriendInfoActivity.this
                                    , 1, !TextUtils.isEmpty(shareContent), shareUrl, name, shareContent);
                            shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                @Override
                                public void onSend(ShareItemDialog dialog, String shareMessage) {
                                    sendPicture(2, shareMessage, dialog);
                                }
                            });
                            shareItemDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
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
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.create_chatting: {
                // Opens ShareLinkToFriendAc3 with the same url and smallurl extras, adding content
                // only when it is non-empty. This activity is not finished.
                Intent intent = new Intent(this, ShareLinkToFriendAc3.class);
                if (!TextUtils.isEmpty(shareContent))
                    intent.putExtra("content", shareContent);
                intent.putExtra("url", shareUrl);
                intent.putExtra("smallurl", smallUrl);
                startActivity(intent);
                break;
            }
        }
    }
    //分享图片
    private void sendPicture(int type, String message, Dialog dialog) {
        // Created lazily. Every completion path dismisses it and sets it to null, so the next send
        // builds a fresh one.
        if (progressDialog == null)
            progressDialog = new LoadingDialog2(this);
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();
        //图片处理
        if (shareUrl.startsWith("http://")) {//直接上传
            uploadAndSend(type, shareUrl, smallUrl, message, dialog);
        } else {
            Double fileSize = new Double(FileSizeUtils.getSizeIn(shareUrl, 2));
            // The size is measured with unit code 2 and compared with 600, which the log text
            // calls k. Larger files are compressed before sending.
            if (fileSize.compareTo(new Double("600.0")) > 0) {
                Logger.a(TAG, "图片大于600k 压缩");
                // The full image is limited to 720 by 1280 as a JPEG at quality 100 with
                // ARGB_8888, written under the app dir's /PIC/ folder.
                File file = new Compressor.Builder(this)
                        .setMaxWidth(720.0F).setMaxHeight(1280.0F)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setBitmapConfig(Bitmap.Config.ARGB_8888)
                        .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/")
                        .build().compressToFile(
                                new File(shareUrl));
                Logger.a(TAG, "压缩后的原图地址" + file.getAbsolutePath());

                // The thumbnail is cut from the already compressed file, not the original: 320 by
                // 480 max, JPEG quality 40, RGB_565, written under /PIC/thumb/.
                File thumbImg = new Compressor.Builder(this)
                        .setMaxWidth(320.0F).setMaxHeight(480.0F)
                        .setQuality(40)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setBitmapConfig(Bitmap.Config.RGB_565)
                        .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                        .build().compressToFile(file);
                Logger.a(TAG, "压缩后的缩略图地址" + thumbImg.getAbsolutePath());

                uploadAndSend(type, file.getAbsolutePath(), thumbImg.getAbsolutePath(), message, dialog);
            } else {
                Logger.a(TAG, "图片不大于600k   不压缩原图");
                // Small files are sent as they are; only a thumbnail is generated from them.
                File thumbImg = new Compressor.Builder(this)
                        .setMaxWidth(320.0F).setMaxHeight(480.0F)
                        .setQuality(40)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setBitmapConfig(Bitmap.Config.RGB_565)
                        .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                        .build().compressToFile(new File(shareUrl));
                Logger.a(TAG, "压缩后的缩略图地址" + thumbImg.getAbsolutePath());

                uploadAndSend(type, shareUrl, thumbImg.getAbsolutePath(), message, dialog);
            }

        }
    }
    /**
     * 异步上传并发送消息
     *
     * @param image_url
     */
    private void uploadAndSend(final int type, String image_url, final String smallImg, final String msg, final Dialog dialog) {
        try {
            // Built before any upload, so a failed upload can still be stored. With msgType "2",
            // local paths get the "file:/" prefix in buildMessage.
            ChatMessage message = buildMessage(type, "2", null, smallImg, image_url, null, null);  //msgType 2为图片
            message.setPicMsgSend(true);
            // Order matters: index 0 is the full image and index 1 the thumbnail. The upload
            // result is read in the same order, and sendMessages expects it too.
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(image_url);
            paths.add(smallImg);
            // When remote URLs are already cached, they are sent directly and the local files
            // prepared by sendPicture are not uploaded.
            if(!TextUtils.isEmpty(smallImageUrl) && !TextUtils.isEmpty(realImageUrl)){
                ArrayList<String> paths1 = new ArrayList<String>();
                paths1.add(realImageUrl);
                paths1.add(smallImageUrl);
                sendMessages(paths1,message, type, dialog, msg);
            }else{
                // A local helper that shadows the chatHelper field. It uploads both paths to the
                // fixed upload endpoint.
                UploadOneImagePresenterWithListener chatHelper =
                        new UploadOneImagePresenterWithListener(null, paths,
                                spUtil.getUserId(), "Android"
                                , "http://upload.example/api/upload_image.php");
                chatHelper.setListener(new UploadOneImagePresenterWithListener.UploadOneImageResultListener() {
                    @Override
                    public void onSuccess(ArrayList<String> result) {
                        try {

                            // Caching the returned URLs lets a later send from this activity, for
                            // example to another conversation, skip the upload.
                            realImageUrl = result.get(0);
                            smallImageUrl = result.get(1);

                            sendMessages(result, message, type, dialog, msg);
                        }catch (Exception e){
                            Logger.a(TAG, e.toString());
                        }
                    }
                    @Override
                    public void onError(String error) {
                      try {
                          // On upload failure, the locally built image message is stored as
                          // failed. The progress dialog is closed, and the share dialog is closed
                          // in finally even if storing throws.
                          saveFailedMessage(message);
                          if (progressDialog != null) {
                              progressDialog.dismiss();
                              progressDialog = null;
                          }
                      }catch (Exception e){
                          Logger.a(TAG, e.toString());
                      }finally {
                          if (dialog != null)
                              dialog.dismiss();
                      }
                    }
                });
                chatHelper.uploadOneImage();
            }


        } catch (Exception e) {
               // Any exception while building or starting the upload is only logged, and the
               // progress dialog is left showing.
               Logger.a(TAG, "保存图片异常--->" + e.toString());
        }

    }

    /**
     * Starts the image send and, when text was typed, a second text send right after it without
     * waiting. Each callback closes the progress dialog; only the image callbacks close the share
     * dialog.
     */
    private void sendMessages(ArrayList<String> path, final ChatMessage message, final int type, final Dialog dialog, final String msg) {
        Logger.a(TAG, "原始图片地址path------->" + path.get(0));
        Logger.a(TAG, "缩略图图片地址path------->" + path.get(1));
        // The message is marked as sent and not sending before the request starts; the callbacks
        // set the final state.
        message.setMsgSendStatus(true);
        message.setMsgSending(false);


        SendMsgPresenter4Many shareImgPresenter = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), selectedFriend.getTargetId(), type,
                message.getMessage(), path.get(1).startsWith("http://") || path.get(1).startsWith("https://") ? path.get(1) : "http://" + path.get(1),
                path.get(0).startsWith("http://") || path.get(0).startsWith("https://") ? path.get(0) : "http://" + path.get(0), "2", "", "", "", spUtil.getUserId(), "Android", "api/message.php");
        shareImgPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Fills in the server's id and time and stores the message. The share dialog
                    // is closed in finally, whether or not storing throws.
                    saveSentMessage(type, result, message);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    Logger.a(TAG, "send msg error------" + e.toString());
                }finally {
                    if (dialog != null)
                        dialog.dismiss();
                }
            }

            @Override
            public void onError(String json) {
                saveFailedMessage(message);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        shareImgPresenter.send();

        // Sends the typed text as a separate type "1" message with no image fields.
        if (!TextUtils.isEmpty(msg)) {
            SendMsgPresenter4Many presenter4Many = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), selectedFriend.getTargetId(), type,
                    msg, "", "", "1", "", "", "", spUtil.getUserId(), "Android", "api/message.php");
            presenter4Many.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String result) {

                    try {
                        // The text message is built only when the server answers, so its local
                        // temporary id and timestamp come from callback time.
                        ChatMessage textMsg = buildMessage(type, "1", msg, null, null, null, null);
                        textMsg.setSending(true);
                        saveSentMessage(type, result, textMsg);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception e) {
                        Logger.a(TAG, "send msg error------" + e.toString());
                    }
                }

                @Override
                public void onError(String json) {
                    // A fresh text message is built for the failure record, because none was built
                    // before the request.
                    ChatMessage textMsg = buildMessage(type, "1", msg, null, null, null, null);
                    textMsg.setSending(true);
                    saveFailedMessage(textMsg);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
            presenter4Many.send();
        }
    }

    /**
     * Only one listener is held; each call replaces the previous one, and sends finished before it
     * is set are not reported.
     */
    public static void setForwardListener(ForwardListener listener) {
        forwardListener = listener;
    }
    //发送成功后保存消息
    private void saveSentMessage(int msgType, String result, ChatMessage msg) {
        // Reads "message_id" and "create_time" from the "data" object of the server reply.
        // create_time is treated as seconds: for example, 120 becomes 120000 ms. Formatting then
        // parsing drops milliseconds. If parsing fails, the time set in buildMessage stays.
        msg.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "message_id")));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date2 = null;
        try {
            date2 = format.parse(format.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "create_time")) * 1000L));
            msg.setDate(date2);
            msg.setShowTimeStr(TimeUtil.getShowTime(format.format(date2)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Notifies the chat layer with the server id, choosing one-to-one or group by the chat
        // type.
        if (msgType == 1) {   //单聊
            MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), selectedFriend.getTargetId(), msg.getMsgIdAlt());
        }
        if (msgType == 2) { //群聊
            GroupMsgUtils.sendGroupMessage(selectedFriend.getTargetId(), msg.getMsgIdAlt());
        }
        msg.setMsgSendStatus(true);
        msg.setMsgSending(false);
        msg.setReaded(true);
        // msgId holds the sender's user id here, as buildMessage also sets; the server id lives in
        // msgIdAlt.
        msg.setMsgId(spUtil.getUserId());
        //存入本地数据库
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        // checkMessage gates the insert. When it returns false, nothing is stored, but the toast
        // and the listener still run.
        if (YjbApplication.messageDao.checkMessage(spUtil.getUserId(), msg)) {
            YjbApplication.messageDao.saveMessage(spUtil.getUserId(), msg);
        }

        ToastUtils2.showToast(this, "发送成功");

        // The listener receives the same object that was just stored, with send status true.
        if (forwardListener != null)
            forwardListener.onForwarded(msg);
    }
    //失败
    private void saveFailedMessage(ChatMessage message) {
        // Marks the message as failed and not sending; it is then stored under the same
        // checkMessage gate as a successful one.
        message.setMsgSendStatus(false);
        message.setMsgSending(false);
        message.setReaded(true);
        message.setMsgId(spUtil.getUserId());
        //存入本地数据库
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        if (YjbApplication.messageDao.checkMessage(spUtil.getUserId(), message)) {
            YjbApplication.messageDao.saveMessage(spUtil.getUserId(), message);
        }
        ToastUtils2.showToast(this, "发送失败，请重试");

        if (forwardListener != null)
            forwardListener.onForwarded(message);
    }

    /**
     * 构建一个消息
     * <p>
     * 1代表文本消息以及表情消息
     * 2代表图片消息
     * 3代表语音消息
     * 4代表视频消息
     * 7代表分享消息（转发分享消息）
     * 101代表动态表情
     */
    private ChatMessage buildMessage(int UserType, String msgType, String text, String image, String realImage, String shareUrl, String shareTitle) {
        ChatMessage chatMessage = new ChatMessage();
        // A non-numeric msgType throws NumberFormatException. An unlisted number skips every case
        // and yields a message with only the common fields below. This activity uses only "1" and
        // "2".
        switch (Integer.valueOf(msgType)) {
            case 1:   //文本
                chatMessage.setMessage(text);
                chatMessage.setSending(true);
                break;
            case 2:   //图片
                chatMessage.setMessage("[图片]");
                image = image.startsWith("http://") ? image : "file:/" + image;
                realImage = realImage.startsWith("http://") ? realImage : "file:/" + realImage;
                chatMessage.setImage(image);
                chatMessage.setRealImage(realImage);
                chatMessage.setPicMsgSend(true);
                break;
            case 3:  //语音
                chatMessage.setVoiceMsgSend(true);
                chatMessage.setMessage("[语音]");
                chatMessage.setImage(image);
                chatMessage.setRealImage(realImage);
                break;
            case 4:  //视频
                chatMessage.setVideoMsgSend(true);
                chatMessage.setMessage("[视频]");
                image = image.startsWith("http://") ? image : "file:/" + image;
                realImage = realImage.startsWith("http://") ? realImage : "file:/" + realImage;
                chatMessage.setImage(image);
                chatMessage.setRealImage(realImage);
                break;
            case 7: //分享
                chatMessage.setSendShareMsg(true);
                chatMessage.setMessage("[分享消息]");
                chatMessage.setUrlBlog(shareUrl);
                chatMessage.setUrlTitle(shareTitle);
                break;
            case 101:  //动态表情
                chatMessage.isPicEmotionMsgSend = true;
                chatMessage.setMessage("[动态表情]");
                chatMessage.setImage("http://" + image);
                break;
        }
        chatMessage.setNickname(spUtil.getNick());
        chatMessage.setUserId(spUtil.getUserId());
        chatMessage.setFrom(spUtil.getUserId());
        // Recipient label: remark, else user name, else nickname, else a fixed fallback. For
        // groups (UserType 2), the next line overrides it with the group name or "示例群聊".
        chatMessage.setTo(!TextUtils.isEmpty(selectedFriend.getRemark()) ? selectedFriend.getRemark() : (!TextUtils.isEmpty(selectedFriend.getUserName()) ? selectedFriend.getUserName() : (!TextUtils.isEmpty(selectedFriend.getNickName()) ? selectedFriend.getNickName() : "示例土豪金不存在")));
        if (UserType == 2) {
            chatMessage.setTo(!TextUtils.isEmpty(selectedFriend.getGroupName()) ? selectedFriend.getGroupName() : "示例群聊");
        }
        chatMessage.setTouserid(selectedFriend.getTargetId());
        chatMessage.setFrouserid(spUtil.getUserIdentifier());
        // Overwrites the nickname set from getNick above, so getNickName is the value kept.
        chatMessage.setNickname(spUtil.getNickName());
        chatMessage.setMsgId(spUtil.getUserId());
        chatMessage.setHeadImg(spUtil.getHeadImageUrl());
        chatMessage.setType(UserType);
        chatMessage.setMsgType(msgType);
        chatMessage.setReaded(true);
        // Temporary id from the current time; saveSentMessage replaces it with the server's
        // message_id.
        chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        chatMessage.setMsgSendStatus(true);
        chatMessage.setMsgSending(true);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date2 = null;
        try {
            // Formatting then parsing truncates to whole seconds: a time at 05.789 s is stored as
            // 05.000 s.
            date2 = format.parse(format.format(System.currentTimeMillis()));
            chatMessage.setDate(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // The display string is derived from the truncated date set just above.
            chatMessage.setShowTimeStr(TimeUtil.getShowTime(format.format(chatMessage.getDate())));

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return chatMessage;
    }


}
