/*
 * Forwards a video chat message to a recent chat partner or group, or hands off to a separate
 * screen to start a new chat. initViews reads the video, thumbnail, text and message from the
 * launching intent and asks LastFriendPresenter for recent conversations, which come back through
 * showLastFriends. Tapping a row stores it in selectedInfo and opens a ShareItemDialog. Its send
 * action runs sendForward, which compresses and uploads the local files when needed, then
 * sendVideoMessage posts the video and any extra text. Every send result is saved through
 * saveSentMessage or saveFailedMessage, which also notify the static forward listener.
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
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.Presenter.Im.view.RecentListView;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.adapter.GroupRecentInfoAdapter;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.task.video.VideoCompressTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as its own click handler, share callback and recent-list view, so presenters report back
 * by calling methods on this activity directly.
 */
public class ForwardVideoSelectGroupInfoActivity extends AppCompatActivity implements View.OnClickListener, ShareCallback,RecentListView {
    private final static String TAG = "ForwardVideoSelectGroupInfoActivity";
    private ImageView backButton;
    private TextView createChatButton;
    private RecyclerView recentList;
    private LastFriendPresenter presenter;
    /**
     * Filtered conversations backing the adapter; adapter positions index straight into this list,
     * so it must only change inside showLastFriends.
     */
    private ArrayList<GroupMember> recentInfos = new ArrayList<GroupMember>();
    private GroupRecentInfoAdapter adapter;

    private ExtractUrlPresenter sendTask;
    private UploadFilesPresenterWithListeners uploadTask; //多文件上传网络请求类
    /**
     * Once this and smallVideoUrl both hold remote addresses, sendForward skips compression and
     * upload. They are filled from the forwarded message in initViews or after a successful
     * upload, so a second send from the same screen reuses the uploaded files.
     */
    private String realVideoUrl;//视频实际播放地址
    private String smallVideoUrl;//视频缩略图地址
    private static final String  VIDEO_SHARE= "video";
    private static final String IMAGE_SHARE = "image_share";
    private static final String LINK_SHARE = "link_share";
    private LoadingDialog2 loadingDialog;//发送数据提示
    private String content;//分享内容；
    private String videoUrl;//视频播地址
    private String smallUrl;//视频缩略图地址
    private String fileSize;//文件大小
    /**
     * Every send path reads the target id and names from this, so it must be set by a row tap
     * before sendForward, buildMessage or onExtractUrlSuccess run.
     */
    private GroupMember selectedInfo;//选中分享信息
    /**
     * Static, so a listener set before the screen opens stays in place across instances until it
     * is replaced; it receives both sent and failed messages.
     */
    private static ForwardMessageListener forwardListener;

    /**
     * The message being forwarded; initViews reads its remote video fields and onClick passes it
     * on unchanged.
     */
    private ChatMessage message;
    private VideoCompressTask compressTask;//压缩任务
    /**
     * Holds the share dialog between prepareShare and the link-extraction callbacks, which dismiss
     * and clear it.
     */
    private Dialog progressDialog; //分享dialog
    /**
     * Extra text typed in the dialog, kept for onExtractUrlSuccess to send as a separate text
     * message after the link message.
     */
    private String pendingPath;//等待分享的文本
    private SharePreferenceUtil spUtil;  //配置文件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces portrait only when not already portrait; setting it unconditionally could restart
        // the activity on some devices.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Keeps the screen on so compression and upload are not interrupted by the display
        // sleeping.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_recent_friend);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        createChatButton = (TextView) findViewById(R.id.create_chatting);
        recentList = (RecyclerView) findViewById(R.id.rencent_info);
        backButton.setOnClickListener(this);
        createChatButton.setOnClickListener(this);
        // Stored because buildMessage and both save paths read the user id, nickname and
        // identifier from it.
        spUtil=YjbApplication.getInstance().getSpUtil();
        // The list is expected back through showLastFriends or showError.
        presenter = new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
        // The fetch result arrives asynchronously; selectedInfo stays null until the user taps a
        // row.
        presenter.fetch();

        // These are local paths for the video and thumbnail; they are uploaded only if the
        // forwarded message lacks remote addresses.
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("url");
        content = intent.getStringExtra("content");
        smallUrl = intent.getStringExtra("smallurl");
        fileSize = intent.getStringExtra("filesize");
        message = intent.getParcelableExtra("msg");
        // The msg extra is dereferenced without a null check, so callers must always supply it.
        // Both remote addresses must be present; one alone leaves the fields null and forces a
        // fresh upload.
        if(!TextUtils.isEmpty(message.mVideoThumbnail) && !TextUtils.isEmpty(message.mVideoAddr)){
            smallVideoUrl = message.mVideoThumbnail;
            realVideoUrl = message.mVideoAddr;
            LogUtils.e(TAG, "mSmallVideoImgHttp===" + smallVideoUrl);
            LogUtils.e(TAG, "mRealVideoHttp===" + realVideoUrl);
        }

    }

    /**
     * Stops any compression, upload or link extraction still running and drops the cached remote
     * addresses when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(smallVideoUrl!=null){
            smallVideoUrl=null;
        }
        if(realVideoUrl!=null){
            realVideoUrl=null;
        }
        if (uploadTask!= null){
            uploadTask.cancel();
            uploadTask = null;
        }
        if(compressTask!= null){
            compressTask.cancelCompress();
            compressTask= null;
        }
        if (sendTask!= null){
            sendTask.cancel();
            sendTask= null;
        }
    }

    /**
     * Rebuilds the visible list from the presenter's data, keeping only guest types "1" and "2"
     * and dropping target id "6". Any exception, such as a null guest type, is printed and leaves
     * the list as it was.
     */
    @Override
    public void showLastFriends(ArrayList<GroupMember> data) {
        try {
            // Clears first so repeated fetches do not duplicate rows.
            recentInfos.clear();
            for (GroupMember info : data) {
                // Calling equals on the guest type value means a row with a null type throws and
                // aborts the whole filter through the catch below.
                if (info.getGuestType().equals("1") || info.getGuestType().equals("2") ) {
                    if(!info.getTargetId().equals("6")){
                        recentInfos.add(info);
                    }
                }
            }
            // With no matching rows no adapter is attached, so the list stays blank and no row can
            // be tapped.
            if (recentInfos.size() > 0) {
                LogUtils.e(TAG, "data===" + recentInfos);
                adapter = new GroupRecentInfoAdapter(ForwardVideoSelectGroupInfoActivity.this, recentInfos);
                recentList.setLayoutManager(new LinearLayoutManager(ForwardVideoSelectGroupInfoActivity.this));
                recentList.setAdapter(adapter);
                adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        LogUtils.e(TAG, "position==" + position);
                        // Stored before the dialog opens because the dialog's send callback runs
                        // later and every send method reads selectedInfo.
                        selectedInfo = recentInfos.get(position);
                        String Type = recentInfos.get(position).getGuestType();
                        // Type "1" rows use the member's own name as the dialog title, or an empty
                        // title when none is set.
                        if (Type.equals("1")) {
                            String name = "";
                            if (!TextUtils.isEmpty(recentInfos.get(position).getName())){
                                name = recentInfos.get(position).getName();
                            }
                            // The boolean tells the dialog whether intent text exists; the
                            // thumbnail path is shown as the preview.
                            ShareItemDialog dialog = new ShareItemDialog(ForwardVideoSelectGroupInfoActivity.this, 2, !TextUtils.isEmpty(content), smallUrl, name, content);
                            dialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                @Override
                                public void onSend(ShareItemDialog share, String content) {
                                    // Sends the text from the dialog, which may differ from the
                                    // intent's content, as the type 1 send.
                                    sendForward(1, content, share);
                                }

                            });
                            // The group action only closes the dialog; no send happens on this
                            // path.
                            dialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                @Override
                                public void onGroupSelect(ShareItemDialog share) {
                                    share.dismiss();
                                }

                            });
                            dialog.show();
                        }

                        // Type "2" rows are sent as group messages with type 2.
                        if (Type.equals("2")) {
                            String name = "";
                            // A conversation with exactly one member is titled by its name; larger
                            // ones use the group name or a fixed fallback label. For example,
                            // three members and an empty group name give the fallback.
                            if (recentInfos.get(position).getMembers().size() ==1){
                                if (!TextUtils.isEmpty(recentInfos.get(position).getName())){
                                    name = recentInfos.get(position).getName();
                                }
                            }else{
                                if (!TextUtils.isEmpty(recentInfos.get(position).getGroupName())){
                                    name = recentInfos.get(position).getGroupName();
                                }else{
                                    name = "星河群聊";
                                }
                            }
                            ShareItemDialog dialog = new ShareItemDialog(ForwardVideoSelectGroupInfoActivity.this, 2, !TextUtils.isEmpty(content), smallUrl, name, content);
                            dialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                @Override
                                public void onSend(ShareItemDialog share, String content) {
                                    sendForward(2, content, share);
                                }

                            });
                            dialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                @Override
                                public void onGroupSelect(ShareItemDialog share) {
                                    share.dismiss();
                                }

                            });
                            dialog.show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Errors in filtering or binding are only printed, so the screen stays up with
            // whatever list was shown before.
            e.printStackTrace();
        }
    }

    /**
     * Fetch failures are ignored, leaving the list empty with no message to the user.
     */
    @Override
    public void showError(String info) {
    }

    /**
     * Back closes the screen; create chat hands the same extras to ShareVideo2GroupAc.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.create_chatting:
                Intent intent = new Intent(ForwardVideoSelectGroupInfoActivity.this, ShareVideo2GroupAc.class);
                // Text is forwarded only when non-empty, so the next screen sees a missing extra
                // rather than an empty one.
                if(!TextUtils.isEmpty(content)){
                    intent.putExtra("content", content);
                }
                intent.putExtra("url", videoUrl);
                intent.putExtra("smallurl", smallUrl);
                intent.putExtra("filesize", fileSize);
                intent.putExtra("msg",message);
                startActivity(intent);
                break;
        }
    }

    /**
     * Static setter; the listener is shared by all instances and is never cleared here.
     */
    public static void setForwardListener(ForwardMessageListener listener){
        forwardListener = listener;
    }
    public interface ForwardMessageListener{
        void onMessageSent(ChatMessage message);
    }

    /**
     * Finalises a message the server accepted: it takes message_id and create_time from the
     * result's data object, announces the message to the peer or group, marks it sent and stores
     * it if new, then notifies the listener.
     */
    private void saveSentMessage(int type, String result, ChatMessage message){
        // Replaces the temporary millisecond id that buildMessage assigned with the server's id,
        // so later lookups use the server id.
        String msgIdAlt = JsonHelper.getString2(JsonHelper.getString2(result,"data"), "message_id");
        message.setMsgIdAlt(String.valueOf(msgIdAlt));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // create_time is in seconds and is multiplied by 1000 for milliseconds; for example
            // 100 becomes 100000 ms. If parsing fails, the message keeps the local time set in
            // buildMessage.
            String date = df.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "create_time")) * 1000);
            Date input = df.parse(date);
            message.setDate(input);
            message.setShowTimeStr(TimeUtil.formatShowTime(df.format(input)));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Type 1 notifies a single user through MessageUtils, and type 2 notifies a group through
        // GroupMsgUtils; other types skip notification but are still saved.
        if (type == 1) {
            MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), selectedInfo.getTargetId(), message.getMsgIdAlt());
        }
        if (type == 2) {
            GroupMsgUtils.sendGroupMessage(selectedInfo.getTargetId(), message.getMsgIdAlt());
        }
        // These flags move the message out of its sending state so chat views show it as
        // delivered.
        message.setMsgSendStatus(true);
        message.setMsgSending(false);
        message.setReaded(true);
        message.setMsgId(spUtil.getUserId());
        // The DAO is a shared static on the application; it is created here on demand for the
        // current user if nothing has created it yet.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        // isNewMessage guards against storing the same message twice if a result is handled more
        // than once.
        if (YjbApplication.messageDao.isNewMessage(spUtil.getUserId(), message)) {
            YjbApplication.messageDao.saveMessage(spUtil.getUserId(), message);
        }
        ToastUtils2.showToast(ForwardVideoSelectGroupInfoActivity.this, "发送成功");
        if(forwardListener != null){
            forwardListener.onMessageSent(message);
        }

    }

    /**
     * Records a failed send: it keeps the locally built message with a failed status, stores it if
     * new, shows a retry toast and still passes it to the listener so the chat can show the
     * failure.
     */
    private void saveFailedMessage(ChatMessage message){
        message.setMsgSendStatus(false);
        message.setMsgSending(false);
        message.setReaded(true);
        message.setMsgId(spUtil.getUserId());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        if (YjbApplication.messageDao.isNewMessage(spUtil.getUserId(), message)) {
            YjbApplication.messageDao.saveMessage(spUtil.getUserId(), message);
        }
        ToastUtils2.showToast(ForwardVideoSelectGroupInfoActivity.this, "发送失败，请重试");
        // The listener is called on failure as well as success, so listeners must check the send
        // status to tell them apart.
        if(forwardListener != null){
            forwardListener.onMessageSent(message);
        }
    }

    /**
     * Builds the local copy of an outgoing message. msgType is parsed as an integer to pick the
     * content layout, so a non-numeric value throws NumberFormatException. The sender comes from
     * stored preferences, and the recipient and target id come from selectedInfo.
     */
    private ChatMessage buildMessage(int type, String msgType, String content, String smallImg, String bigImg, String urlBlog, String urlTitle){
        ChatMessage msg = new ChatMessage();
        // An unknown type such as "5" matches no case and gets only the common fields below, with
        // no body text.
        switch (Integer.valueOf(msgType)) {
            case 1: {
                msg.setMessage(content);
                msg.setSending(true);
            }
            break;
            case 2: {
                msg.setMessage("[图片]");
                if (!smallImg.startsWith("http://")) {
                    smallImg = "file:/" + smallImg;
                }
                msg.setImage(smallImg);
                if (!bigImg.startsWith("http://")) {
                    bigImg = "file:/" + bigImg;
                }
                msg.setRealImage(bigImg);
                msg.setPicMsgSend(true);
            }
            break;
            case 4: {
                msg.setVideoMsgSend(true);
                msg.setMessage("[视频]");
                if (!smallImg.startsWith("http://")) {
                    smallImg = "file:/" + smallImg;
                }
                msg.setImage(smallImg);
                if (!bigImg.startsWith("http://")) {
                    bigImg = "file:/" + bigImg;
                }
                msg.setRealImage(bigImg);
            }
            break;
            // Voice paths are stored as given, with no prefix added.
            case 3:
                msg.setVoiceMsgSend(true);
                msg.setMessage("[语音]");
                msg.setImage(smallImg);
                msg.setRealImage(bigImg);
                break;
            case 101: {
                msg.isPicEmotionMsgSend = true;
                msg.setMessage("[动态表情]");
                msg.setImage("http://" + smallImg);
            }
            break;
            case 7: {// 分享
                msg.setSendShareMsg(true);
                msg.setMessage("[分享消息]");
                msg.setUrlBlog(urlBlog);
                msg.setUrlTitle(urlTitle);
            }
            break;
        }
        // Nickname is set here from getNick and again below from getNickName; the later call wins.
        msg.setNickname(spUtil.getNick());
        msg.setUserId(spUtil.getUserId());
        msg.setFrom(spUtil.getUserId());
        // Display target falls back from remark to nickname to name, then to a fixed label when
        // all are empty.
        msg.setTo(!TextUtils.isEmpty(selectedInfo.getRemark()) ? selectedInfo.getRemark()
                :!TextUtils.isEmpty(selectedInfo.getNickname()) ? selectedInfo.getNickname()
                :!TextUtils.isEmpty(selectedInfo.getName()) ? selectedInfo.getName():"星河土豪金不存在");
        // Group sends override the single-user target with the group name or a fixed group label.
        if (type == 2) {//群聊
            msg.setTo(!TextUtils.isEmpty(selectedInfo.getGroupName()) ? selectedInfo.getGroupName(): "星河群聊");
        }
        msg.setTouserid(selectedInfo.getTargetId());
        msg.setFrouserid(spUtil.getUserIdentifier());
        // This overwrites the nickname set above, so getNickName decides what is stored.
        msg.setNickname(spUtil.getNickName());
        msg.setMsgId(spUtil.getUserId());
        msg.setHeadImg(spUtil.getHeadImageUrl());
        msg.setType(type);
        msg.setMsgType(msgType);
        msg.setReaded(true);
        // Temporary local id, unique per millisecond; saveSentMessage replaces it with the server
        // id after success.
        msg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        msg.setMsgSendStatus(true);
        msg.setMsgSending(true);
        // Formatting then parsing drops the milliseconds, so stored dates match the second-level
        // precision of server times.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = df.parse(df.format(System.currentTimeMillis()));
            msg.setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // The display string is derived from the same second-precision date; parse errors
            // leave it unset.
            String time = df.format(msg.getDate());
            msg.setShowTimeStr(TimeUtil.formatShowTime(time));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return msg;

    }
    /**
     * Entry point for the dialog's send. If the forwarded message already carried remote addresses
     * it goes straight to sendVideoMessage. Otherwise it compresses when needed, uploads, then
     * sends. The loading dialog is reused across sends and cleared by whichever callback finishes
     * first.
     */
    private void sendForward(final int type, final String content, final Dialog share) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.setMessage("数据提交中,请稍后...");
        loadingDialog.show();
        // Order matters: index 0 is the video and index 1 is the thumbnail, and the upload result
        // and sendVideoMessage read them by those positions.
        final ArrayList<String> files = new ArrayList<String>();
        files.add(videoUrl);
        files.add(smallUrl);
        // One missing remote address is enough to force the local upload path.
        if(TextUtils.isEmpty(realVideoUrl)||TextUtils.isEmpty(smallVideoUrl)){
            Double videoSize = new Double(FileSizeUtils.getSizeIn(videoUrl,3));
            // Compresses only when getSizeIn(videoUrl, 3) exceeds 2.5; a result of exactly 2.5
            // uploads the original.
            if (videoSize.compareTo(new Double("2.5"))> 0){//大于2.5M 压缩
                Logger.log(TAG, "视频大于2.5M需要压缩");
                compressTask = new VideoCompressTask(this,videoUrl);
                compressTask.setSuccessListener(new VideoCompressTask.SuccessCallback() {
                    @Override
                    public void onSuccess(String toFile) {
                        // Replaces the original video with the compressed file; the thumbnail
                        // stays at index 1.
                        files.set(0, toFile);
                        uploadVideoFiles(files,type,content, share);
                    }
                });
                compressTask.setFailureListener(new VideoCompressTask.FailureCallback() {
                    @Override
                    public void onFailure(String message) {
                        // Compression failure is not fatal; the original file is uploaded instead.
                        uploadVideoFiles(files,type,content, share);
                    }
                });
                compressTask.execute();
            }else{//不需要压缩
                Logger.log(TAG, "视频小于2.5M" + " 不 需要压缩");
                uploadVideoFiles(files,type,content, share);
            }
        }else {
            // The remote addresses are passed as paths, while files keeps the local copies for the
            // stored message's preview.
            ArrayList<String> fileUrl = new ArrayList<>();
            fileUrl.add(realVideoUrl);//视频实际播放地址
            fileUrl.add(smallVideoUrl);//视频缩略图地址
            sendVideoMessage(fileUrl,type,files,share,content);
        }


    }


    /*上传视频*/
    private void uploadVideoFiles(final ArrayList<String> paths, final int type , final String content, final Dialog share) {
        // Uploads the local video and thumbnail as one batch; the result list must keep the same
        // order, video first and thumbnail second.
        uploadTask = new UploadFilesPresenterWithListeners(null, null, paths, spUtil.getUserId(), "Android", "http://im-server.example/api/file.php");
        uploadTask.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
            @Override
            public void onSuccess(ArrayList<String> path) {
                try {
                    Logger.log(TAG, "原始视频地址path------->" + path.get(0));
                    Logger.log(TAG, "视频缩略图地址path------->" + path.get(1));
                    // Caching the uploaded addresses lets later sends from this screen skip the
                    // upload.
                    realVideoUrl = path.get(0);
                    smallVideoUrl = path.get(1);
                    // Local paths go along as files so the saved message can preview from disk
                    // while the server gets the remote addresses.
                    sendVideoMessage(path,type,paths,share,content);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // uploadTask is cleared here in finally, so onDestroy has nothing to cancel
                    // once the upload has finished.
                    if (uploadTask != null) {
                        uploadTask = null;
                    }
                }

            }

            @Override
            public void onError(String message) {
                // Upload failure closes the dialogs but does not save a failed message or show a
                // toast, so nothing is recorded in the chat.
                if(uploadTask!= null){
                    uploadTask= null;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (share!=null){
                    share.dismiss();
                }
            }
        });
        uploadTask.uploadFiles();
    }

    /*发送视频消息*/
    private void sendVideoMessage(final ArrayList<String> paths, final int type, final ArrayList<String> files, final Dialog share, final String content){
        // Type "4" builds a video message whose preview uses the local thumbnail at files index 1
        // and whose real image uses the local video at index 0.
        final ChatMessage message = buildMessage(type,"4",null,files.get(1),files.get(0),null,null);
        message.setVideoMsgSend(true);
        // The remote addresses are set after buildMessage so the stored message can be replayed
        // from the server later.
        message.mVideoAddr = paths.get(0);//视频地址
        message.mVideoThumbnail = paths.get(1);//视频缩略图
        message.setFileSize(fileSize);
        SendMsgPresenter4Many send = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), selectedInfo.getTargetId(), type, message.getMessage(), paths.get(1).startsWith("http://") || paths.get(1).startsWith("https://") ? paths.get(1) : "http://" + paths.get(1), paths.get(0).startsWith("http://") || paths.get(0).startsWith("https://") ? paths.get(0) : "http://" + paths.get(0), "4", "", "", message.getFileSize(), spUtil.getUserId(),"Android","api/message.php");
        send.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String result) {
                // Saving runs before the dialogs close, so the success toast appears while the
                // share dialog is still dismissing.
                saveSentMessage(type,result,message);
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (share!=null){
                    share.dismiss();
                }
            }


            @Override
            public void onError(String error) {
                // A failed video send is stored with a failed status so the chat can offer a
                // retry.
                saveFailedMessage(message);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (share!=null){
                    share.dismiss();
                }
            }

        });
        // The video and the optional text are sent independently and may finish in either order;
        // whichever finishes first closes the loading dialog.
        send.send();
        // Only non-empty text is sent; it goes as a separate type "1" message to the same target.
        if (!TextUtils.isEmpty(content)){
            SendMsgPresenter4Many sendText = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), selectedInfo.getTargetId(), type, content, "", "", "1", "", "", "", spUtil.getUserId(),"Android","api/message.php");
            sendText.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String result) {
                    try{
                        // The text message is built only when the reply arrives, so its local time
                        // is the reply time rather than the send time.
                        ChatMessage msg = buildMessage(type,"1",content,null,null,null,null);
                        msg.setSending(true);
                        saveSentMessage(type,result,msg);
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }catch (Exception e){
                        Logger.log(TAG, "send msg error------" + e.toString());
                    }
                }

                @Override
                public void onError(String message) {
                    ChatMessage msg = buildMessage(type,"1",content,null,null,null,null);
                    msg.setSending(true);
                    saveFailedMessage(msg);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                }
            });
            sendText.send();
        }

    }


    /**
     * Keeps the dialog and text in fields because the result comes back later through
     * onExtractUrlSuccess or onExtractUrlError.
     */
    private void prepareShare(final int type, final String content, final Dialog share) {
        // The loading dialog is shared with the video path, so a single field tracks whichever one
        // is visible.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        progressDialog = share;
        pendingPath = content;
        loadingDialog.setMessage("数据提交中,请稍后...");
        loadingDialog.show();
        // Extracts link details for videoUrl; the result returns through onExtractUrlSuccess or
        // onExtractUrlError on this activity.
        sendTask = new ExtractUrlPresenter(this,videoUrl, YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/message.php");
        sendTask.extractUrl();

    }

    /**
     * Turns the extracted link details into a type "7" share message aimed at the selected
     * conversation, then sends any pending text. The guest type string is parsed as the chat type,
     * so a non-numeric value throws and only prints a stack trace.
     */
    @Override
    public void onExtractUrlSuccess(String info) {
        try {
            // Each field may be empty; the body and image fall back to fixed defaults below.
            String urlTitle = JsonHelper.getString2(info, "title");
            String urlContent = JsonHelper.getString2(info, "content");
            String urlImage = JsonHelper.getString2(info, "image");
            String share = "[星河分享]";
            if (!TextUtils.isEmpty(urlContent)) {
                share = JsonHelper.getString2(info, "content");
            }
            // The default image is a bundled asset, used when the extraction result has no image.
            String image = "assets://logo_icon";
            if (!TextUtils.isEmpty(urlImage)) {
                image = JsonHelper.getString2(info, "image");
            }
            // videoUrl is used as the shared link and the extracted title as its heading.
            final ChatMessage msg = buildMessage(Integer.valueOf(selectedInfo.getGuestType()), "7", null, null, null, videoUrl, urlTitle);
            msg.setMessage(share);
            msg.setImage(image);
            // The share is sent with message type "7" plus the title and link; image fields are
            // sent empty.
            SendMsgPresenter4Many send = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), selectedInfo.getTargetId(), Integer.valueOf(selectedInfo.getGuestType()), msg.getMessage(), "", "", "7", urlTitle, videoUrl, "", spUtil.getUserId(),"Android","api/message.php");
            send.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String result) {
                    // The guest type is parsed again here, so it must still hold the same
                    // selectedInfo when the reply arrives.
                    saveSentMessage(Integer.valueOf(selectedInfo.getGuestType()), result, msg);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }


                @Override
                public void onError(String arg0) {
                    saveFailedMessage(msg);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

            });

            // As in sendVideoMessage, the share and the text are sent in parallel, and only the
            // share callbacks close progressDialog.
            send.send();
            // pendingPath is read from the field at each use, so a second prepareShare before
            // these replies would change which text is saved.
            if (!TextUtils.isEmpty(pendingPath)) {
                SendMsgPresenter4Many sendText = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), selectedInfo.getTargetId(), Integer.valueOf(selectedInfo.getGuestType()), pendingPath, "", "", "1", "", "", "", spUtil.getUserId(),"Android","api/message.php");
                sendText.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                    @Override
                    public void onSuccess(String result) {
                        try{
                            ChatMessage msg = buildMessage(Integer.valueOf(selectedInfo.getGuestType()), "1", pendingPath, null, null, null, null);
                            msg.setSending(true);
                            saveSentMessage(Integer.valueOf(selectedInfo.getGuestType()), result, msg);
                            if(loadingDialog != null){
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }catch (Exception e){
                            Logger.log(TAG, "send msg error------" + e.toString());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        ChatMessage msg = buildMessage(Integer.valueOf(selectedInfo.getGuestType()), "1", pendingPath, null, null, null, null);
                        msg.setSending(true);
                        saveFailedMessage(msg);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                    }
                });
                sendText.send();
            }

        }catch(Exception e){
            e.printStackTrace();
        } finally{
            // sendTask is cleared whether or not building the message threw, so onDestroy will not
            // cancel an extraction that already reported back.
            if (sendTask != null){
                sendTask = null;
            }
        }

    }

    /**
     * Extraction failure only closes the dialogs and drops the task; no message is saved and no
     * toast is shown.
     */
    @Override
    public void onExtractUrlError(String string) {
        if (sendTask!=null){
            sendTask = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }

    }
}
