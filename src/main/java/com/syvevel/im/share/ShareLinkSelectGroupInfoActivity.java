/*
 * Lets the user pick a recent single or group conversation and send it a shared image, link or
 * video, optionally followed by a separate text message. The presenter started in initViews
 * delivers the recent list to showLastFriends. Tapping a row opens a confirm dialog, and its send
 * callback goes to compressAndSendImage, shareByRequest or compressAndSendVideo, depending on the
 * intent's type extra. Media is compressed when large, uploaded, then sent through
 * SendMsgPresenter4Many. Each outcome is stored by saveSentMessage or saveFailedMessage, which
 * persist it to the message DAO and hand it to the static MessageListener. The asynchronous
 * callbacks read selectedItem, the shared loading dialog and the cached upload paths from fields,
 * so selectedItem must be set before any send starts.
 */
package com.syvevel.im.share;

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

import compress.image.core.ImageCompressor;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.LogUtils;
import com.tools.TimeUtil;
import com.syvevel.customView.ShareItemDialog;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenterWithListener;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.RecentListView;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.Presenter.Im.forward.ShareLinkToGroupAc3;
import com.syvevel.im.Presenter.Im.forward.ShareVideo2GroupAc;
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

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own click handler, as the RecentListView that receives the recent conversations and
 * as the ShareCallback that receives link extraction results, so every presenter it creates
 * reports back into this instance.
 */
public class ShareLinkSelectGroupInfoActivity extends AppCompatActivity implements View.OnClickListener, RecentListView, ShareCallback {

    private static final String TAG = "ShareLinkSelectGroupInfoActivity";
    private ImageView backButton;
    private TextView createChatButton;
    private RecyclerView recentList;
    /**
     * Filtered copy of the delivered conversations; adapter positions index directly into this
     * list, so it must only change together with a fresh adapter in showLastFriends.
     */
    private ArrayList<GroupMember> recentItems = new ArrayList<>();
    private GroupRecentInfoAdapter adapter;
    /**
     * Static, so it outlives any one activity instance and is shared by all of them; whatever
     * setListener stored last receives every message saved by saveSentMessage or
     * saveFailedMessage, successful or failed.
     */
    private static MessageListener listener;
    /**
     * Callback handed each ChatMessage once it has been persisted, with send status true after a
     * server reply and false after a failure.
     */
    public interface MessageListener{
        public void onMessageReady(ChatMessage message);
    }
    /**
     * Compared by equals against the three share constants below; it is dereferenced without a
     * null check, so the launching intent must supply the "type" extra.
     */
    private String shareType;
    private String shareUrl;
    /**
     * Text from the intent's "content" extra, shown in the confirm dialog and forwarded by
     * onClick; the text actually sent as a second message is the dialog's declare value, passed on
     * as a parameter that has the same name.
     */
    private String contentText;
    private LastFriendPresenter chatPresenter;
    private SharePreferenceUtil spUtil;
    private static final String IMAGE_SHARE = "image_share";
    private static final String LINK_SHARE = "link_share";
    /**
     * Unlike the other two constants, this value has no "_share" suffix, so callers must pass
     * exactly "video".
     */
    private static final String VIDEO_SHARE = "video";
    /**
     * Created lazily by each send entry point and dismissed and set to null by whichever callback
     * finishes first; the next send creates a new one, and later callbacks skip it because of
     * their null checks.
     */
    private LoadingDialog2 loadingDialog; // 进度条显示
    /**
     * Set when a row is tapped; buildMessage, the send methods and saveSentMessage read the target
     * id and names from it, so it must not be null when any send or its callback runs.
     */
    private GroupMember selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and lose the
        // selection and the callbacks still in flight.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Keeps the screen on so the device does not sleep during a compression or upload that may
        // be long.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_recent_friend);
        initViews();
    }

    private void initViews(){
        backButton = (ImageView)findViewById(R.id.back);
        createChatButton = (TextView)findViewById(R.id.create_chatting);
        recentList =(RecyclerView)findViewById(R.id.rencent_info);
        backButton.setOnClickListener(this);
        createChatButton.setOnClickListener(this);
        spUtil = YjbApplication.getInstance().getSpUtil();
        //最近聊天列表
        chatPresenter = new LastFriendPresenter(ShareLinkSelectGroupInfoActivity.this, YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getAccount(), "Android", "api/message.php");
        chatPresenter.fetch();
        //获得分享的内容
        Intent data = getIntent();
        // All share data comes from intent extras; shareUrl is a local file path for images and
        // video and the page address for links.
        shareType = data.getStringExtra("type");
        shareUrl = data.getStringExtra("url");
        contentText = data.getStringExtra("content");
        // smallUrl is the video thumbnail path used for the preview and uploaded with the video,
        // and fileSize is copied onto the video messages as a string.
        smallUrl = data.getStringExtra("smallurl");
        fileSize = data.getStringExtra("filesize");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cached upload results and cancels the running upload, compression and link
        // extraction tasks, each through its own cancel method.
        if (uploadedVideoThumb!=null){
            uploadedVideoThumb = null;
        }
        if (uploadedVideo!=null){
            uploadedVideo = null;
        }
        if (uploadedImage!=null){
            uploadedImage = null;
        }
        if (uploadedImageThumb!=null){
            uploadedImageThumb =  null;
        }
        if (videoUploadTask!=null){
            videoUploadTask.cancel();
            videoUploadTask = null;
        }

        if (videoCompressTask!=null){
            videoCompressTask.cancelCompress();
            videoCompressTask = null;
        }
        if (shareLinkTask!=null){
            shareLinkTask.cancel();
            shareLinkTask = null;
        }
    }

    @Override
    public void showLastFriends(ArrayList<GroupMember> items) {
        try {
            // Cleared first so that a second delivery replaces the rows instead of appending
            // duplicates.
            recentItems.clear();
            for (GroupMember item:items) {
                //只保留单聊和群聊，排除类型为6的会话
                if((item.getChatType().equals("1")||item.getChatType().equals("2"))&&!item.getTargetId().equals("6")){
                    recentItems.add(item);
                }
            }
            // If nothing passes the filter, no adapter is set, so a first empty delivery leaves
            // the list blank.
            if(recentItems.size()>0){
                LogUtils.e(TAG,"data==="+recentItems);
                // A new adapter and click listener are set on each non-empty delivery, so the
                // positions always match the rebuilt recentItems.
                adapter = new GroupRecentInfoAdapter(ShareLinkSelectGroupInfoActivity.this,recentItems);
                recentList.setLayoutManager(new LinearLayoutManager(ShareLinkSelectGroupInfoActivity.this));
                recentList.setAdapter(adapter);
                adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        LogUtils.e(TAG,"position=="+position);
                        LogUtils.e(TAG,"mType=="+shareType);
                        // Recorded before any dialog opens, because the send methods and their
                        // callbacks later take the target id and the recipient names from this
                        // field.
                        selectedItem = recentItems.get(position);
                        final String type = recentItems.get(position).getChatType();
                        // Chat type "1" is a single chat; the dialog title is the contact name, or
                        // an empty string when it has none.
                        if(type.equals("1")){
                            String contactName ="";
                            if(!TextUtils.isEmpty(recentItems.get(position).getName())){
                                contactName = recentItems.get(position).getName();
                            }

                            //图片分享
                            if(shareType.equals(IMAGE_SHARE)){
                                // In image mode the dialog previews shareUrl, and the third
                                // argument is true only when contentText is non-empty.
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareLinkSelectGroupInfoActivity.this , 1, !TextUtils.isEmpty(contentText), shareUrl, contactName,
                                        contentText);
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog shareItemDialog, String declare) {
                                        // The declare text entered in the dialog becomes the
                                        // optional follow-up text message, and 1 marks a single
                                        // chat for the send and save steps.
                                        compressAndSendImage(1,declare,shareItemDialog);
                                    }
                                });
                                shareItemDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog shareItemDialog) {
                                        // The group-select callback only closes the dialog; it
                                        // sends nothing.
                                        shareItemDialog.dismiss();
                                    }
                                });
                                shareItemDialog.show();
                            }
                            //链接分享
                            if(shareType.equals(LINK_SHARE)){
                                // In link mode the third argument is always true, whatever
                                // contentText holds.
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareLinkSelectGroupInfoActivity.this, 3, true, shareUrl, contactName,
                                        contentText );
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog shareItemDialog, String declare) {
                                        // A link is not uploaded; shareByRequest first asks the
                                        // server to extract the page's title, description and
                                        // image.
                                        shareByRequest(1,declare,shareItemDialog);
                                    }
                                });
                                shareItemDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog shareItemDialog) {
                                        shareItemDialog.dismiss();
                                    }
                                });
                                shareItemDialog.show();
                            }
                            //视频分享
                            if(shareType.equals(VIDEO_SHARE)){
                                // In video mode the dialog previews the thumbnail smallUrl instead
                                // of the video file itself.
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareLinkSelectGroupInfoActivity.this , 2, !TextUtils.isEmpty(contentText), smallUrl, contactName,
                                        contentText);
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog shareItemDialog, String declare) {
                                        compressAndSendVideo(1,declare,shareItemDialog);
                                    }
                                });
                                shareItemDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog shareItemDialog) {
                                        shareItemDialog.dismiss();
                                    }
                                });
                                shareItemDialog.show();
                            }

                        }
                        // 群消息选中群名称
                        if(type.equals("2")){

                            // A group with exactly one member uses that entry's name (or an empty
                            // string); for example, three members and an empty group name give the
                            // fixed fallback group label.
                            String groupName;
                            if (recentItems.get(position).getMembers().size() == 1) {
                                if (!TextUtils.isEmpty(recentItems.get(position).getName())) {
                                    groupName = recentItems.get(position).getName();
                                } else {
                                    groupName = "";
                                }
                            } else {//多人群聊取群名称
                                if (!TextUtils.isEmpty(recentItems.get(position).getGroupName())){
                                    groupName = recentItems.get(position).getGroupName();
                                }else{
                                    groupName ="星聊群聊";
                                }
                            }
                            //群图片分享
                            if(shareType.equals(IMAGE_SHARE)){
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareLinkSelectGroupInfoActivity.this , 1, !TextUtils.isEmpty(contentText), shareUrl, groupName,
                                        contentText);
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog shareItemDialog, String declare) {
                                        // Same three branches as the single chat, but with type 2,
                                        // so saveSentMessage notifies through GroupMsgUtils and
                                        // buildMessage addresses the message to the group name.
                                        compressAndSendImage(2,declare,shareItemDialog);
                                    }
                                });
                                shareItemDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog shareItemDialog) {
                                        shareItemDialog.dismiss();
                                    }
                                });
                                shareItemDialog.show();
                            }
                            //群链接分享
                            if(shareType.equals(LINK_SHARE)){
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareLinkSelectGroupInfoActivity.this, 3, true, shareUrl, groupName,
                                        contentText );
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog shareItemDialog, String declare) {
                                        shareByRequest(2,declare,shareItemDialog);
                                    }
                                });
                                shareItemDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog shareItemDialog) {
                                        shareItemDialog.dismiss();
                                    }
                                });
                                shareItemDialog.show();
                            }
                            //群视频分享
                            if(shareType.equals(VIDEO_SHARE)){
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareLinkSelectGroupInfoActivity.this , 2, !TextUtils.isEmpty(contentText), smallUrl, groupName,
                                        contentText);
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog shareItemDialog, String declare) {
                                        compressAndSendVideo(2,declare,shareItemDialog);
                                    }
                                });
                                shareItemDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog shareItemDialog) {
                                        shareItemDialog.dismiss();
                                    }
                                });
                                shareItemDialog.show();
                            }
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Errors from the recent-list fetch are ignored, so the list stays as it was.
     */
    @Override
    public void showError(String attachment) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // Starts the activity that matches the share type, forwarding url and, when non-empty,
            // content; this activity stays open underneath it.
            case R.id.create_chatting:
                if(shareType.equals(IMAGE_SHARE)){
                    Intent imageIntent = new Intent(ShareLinkSelectGroupInfoActivity.this,ShareLinkToGroupAc3.class);
                    if(!TextUtils.isEmpty(contentText)){
                        imageIntent.putExtra("content",contentText);
                    }
                    imageIntent.putExtra("url",shareUrl);
                    startActivity(imageIntent);
                }
                if(shareType.equals(LINK_SHARE)){
                    Intent linkIntent = new Intent(ShareLinkSelectGroupInfoActivity.this,ShareLinkToGroupAc.class);
                    if(!TextUtils.isEmpty(contentText)){
                        linkIntent.putExtra("content",contentText);
                    }
                    linkIntent.putExtra("url",shareUrl);
                    startActivity(linkIntent);
                }
                if(shareType.equals(VIDEO_SHARE)){
                    Intent videoIntent = new Intent(ShareLinkSelectGroupInfoActivity.this,ShareVideo2GroupAc.class);
                    if(!TextUtils.isEmpty(contentText)){
                        videoIntent.putExtra("content",contentText);
                    }
                    videoIntent.putExtra("url",shareUrl);
                    videoIntent.putExtra("smallurl",smallUrl);
                    // The video size is computed here from shareUrl with unit argument 3 and sent
                    // as a string, separately from the fileSize extra this activity received.
                    String oldSize = String.valueOf(FileSizeUtils.getSizeIn(shareUrl,3));
                    videoIntent.putExtra("filesize", oldSize);
                    startActivity(videoIntent);
                }
                break;
        }
    }

    //压缩并发送图片
    private  void compressAndSendImage(int type, String contentText,Dialog dialog){
        // Runs on the dialog's send callback: it shows the loading dialog, then compresses within
        // this call before the upload starts.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.setMessage("数据提交中,请稍后...");
        loadingDialog.show();
        // Size of the local image with unit argument 2; the log labels the limit 600k. For
        // example, 850 exceeds it and the full image is recompressed, while 450 keeps the original
        // and only a thumbnail is made.
        String oldSize = String.valueOf(FileSizeUtils.getSizeIn(shareUrl,2));
        if( new Double(oldSize).compareTo(600.0d)>0){
            Logger.log(TAG,"图片大于600k 压缩");
            // The large image is re-encoded as JPEG within 720x1280 at quality 100 into the PIC
            // folder, and the thumbnail is then made from that compressed file, not from the
            // original.
            File compressoFile = new ImageCompressor.Builder(ShareLinkSelectGroupInfoActivity.this).setMaxWidth(720.0f).setMaxHeight(1280.0f).setQuality(100).setCompressFormat(Bitmap.CompressFormat.JPEG).setBitmapConfig(Bitmap.Config.ARGB_8888)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/").build().compressToFile(new File(shareUrl));
            Logger.log(TAG,"压缩后的原图地址"+compressoFile.getAbsolutePath());
            // Thumbnails are JPEG within 320x480 at quality 40 with RGB_565, written under
            // PIC/thumb in the app directory.
            File thumbCompressoFile = new ImageCompressor.Builder(ShareLinkSelectGroupInfoActivity.this).setMaxWidth(320.0f).setMaxHeight(480.0f).setQuality(40).setCompressFormat(Bitmap.CompressFormat.JPEG).setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/").build().compressToFile(compressoFile);
            Logger.log(TAG,"压缩后的缩略图地址"+thumbCompressoFile.getAbsolutePath());
            uploadImageFiles(type,compressoFile.getAbsolutePath(),thumbCompressoFile.getAbsolutePath(),contentText,dialog);
        }else{
            Logger.log(TAG,"图片不大于600k   不压缩原图");
            File thumbCompressoFile = new ImageCompressor.Builder(ShareLinkSelectGroupInfoActivity.this).setMaxWidth(320.0f).setMaxHeight(480.0f).setQuality(40).setCompressFormat(Bitmap.CompressFormat.JPEG).setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/").build().compressToFile(new File(shareUrl));
            Logger.log(TAG,"压缩后的缩略图地址"+thumbCompressoFile.getAbsolutePath());
            uploadImageFiles(type,shareUrl,thumbCompressoFile.getAbsolutePath(),contentText,dialog);
        }
    }


    /**
     * 上传图片文件
     */
    private void uploadImageFiles(final int type, String realImageUrl,String thumbUrl,final String contentText, final Dialog dialog){

        try {
            // The message is built from the local paths before the upload, so an upload failure
            // can still be saved and shown with local files.
            final ChatMessage message = buildMessage(type, "2", null, thumbUrl, realImageUrl, null,null);
            message.setPicMsgSend(true);
            // The order is significant: index 0 is the full image and index 1 the thumbnail, and
            // the success callback reads the returned server paths in that same order.
            ArrayList<String> imgs = new ArrayList<>();
            imgs.add(realImageUrl);
            imgs.add(thumbUrl);
            // Both uploaded paths are cached in fields, so a later send from this activity, such
            // as a retry or another contact, skips the upload and reuses them; shareUrl never
            // changes while the activity lives.
            if(TextUtils.isEmpty(uploadedImageThumb) ||TextUtils.isEmpty(uploadedImage)){
                UploadOneImagePresenterWithListener uploadOneImagePresenterWithListener = new UploadOneImagePresenterWithListener(null, imgs, spUtil.getAccount(), "Android", "http://api.example/api/upload_image.php");
                uploadOneImagePresenterWithListener.setListener(new UploadOneImagePresenterWithListener.UploadOneImageResultListener() {
                    @Override
                    public void onSuccess(ArrayList<String> paths) {
                        try {
                            uploadedImage = paths.get(0);
                            uploadedImageThumb = paths.get(1);
                            sendImageMessages(paths, message, type,dialog,contentText);
                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        try {
                            // An upload failure saves the local message as failed, then closes the
                            // loading dialog and, in the finally block, the confirm dialog.
                            saveFailedMessage(message);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,e.toString());
                        }finally {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
                uploadOneImagePresenterWithListener.uploadOneImage();
            }else{
                ArrayList<String> uploadedImgPaths = new ArrayList<>();
                uploadedImgPaths.add(uploadedImage);
                uploadedImgPaths.add(uploadedImageThumb);
                sendImageMessages(uploadedImgPaths, message, type,dialog,contentText);
            }
        }catch (Exception e){
            Logger.log(TAG,"保存图片异常--->"+e.toString());
        }
    }

    /**
     * 发送图片消息
     * @param paths
     * @param message
     * @param type
     * @param dialog
     */
    private void sendImageMessages(ArrayList<String> paths, final ChatMessage message, final int type, final Dialog dialog,final String contentText) {
        Logger.log(TAG,"原始图片地址path------->" + paths.get(0));
        Logger.log(TAG,"缩略图图片地址path------->" + paths.get(1));
        message.setMsgSendStatus(true);
        message.setMsgSending(false);
        SendMsgPresenter4Many sendMsgPresenter4Many = new SendMsgPresenter4Many(
                null,
                null,
                null,
                spUtil.getUserId(),
                selectedItem.getTargetId(),
                type,
                message.getMessage(),
                "http://" + paths.get(1),
                "http://" + paths.get(0),
                "2",
                "", "", "",
                spUtil.getAccount(),
                "Android",
                "api/message.php");
        //消息发送回调
        sendMsgPresenter4Many.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String info) {
                try {
                    //保存图片消息
                    saveSentMessage(type, info, message);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (Exception e) {
                    Logger.log(TAG,"send msg error------" + e.toString());
                } finally {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(String error) {
                saveFailedMessage(message);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The image message and the optional text message below are sent independently, with no
        // order between their replies; only the image callbacks close the confirm dialog.
        sendMsgPresenter4Many.send();

        //发送文字
        if (!TextUtils.isEmpty(contentText)) {

            SendMsgPresenter4Many sendMsgPresenter4Many2 = new SendMsgPresenter4Many(
                    null,
                    null,
                    null,
                    spUtil.getUserId(),
                    selectedItem.getTargetId(),
                    type,
                    contentText,
                    "",
                    "",
                    "1",
                    "", "", "",
                    spUtil.getAccount(),
                    "Android",
                    "api/message.php");
            sendMsgPresenter4Many2.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String info) {
                    try {
                        ChatMessage textMessage = buildMessage(type, "1", contentText, null, null, null, null);
                        textMessage.setSending(true);
                        saveSentMessage(type, info, textMessage);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    } catch (Exception e) {
                        Logger.log(TAG,"send msg error------" + e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    ChatMessage textMessage = buildMessage(type, "1", contentText, null, null, null, null);
                    textMessage.setSending(true);
                    saveFailedMessage(textMessage);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            });
            sendMsgPresenter4Many2.send();
        }
    }

    /**
     * Static setter; the listener must be registered before a send finishes, or that message is
     * saved without being passed on.
     */
    public static void setListener(MessageListener messageListener) {
        listener = messageListener;
    }

    /**
     * 保存消息
     * @param type
     * @param info
     * @param message
     */
    private void saveSentMessage(final int type,final String info,final ChatMessage message){
        // The reply's "data" object supplies the server message_id, which replaces the temporary
        // timestamp id set in buildMessage.
        String data =  JsonHelper.getString2(info, "data");
        String message_id = JsonHelper.getString2(data, "message_id");
        message.setMsgIdAlt(String.valueOf(message_id));
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            String create_time = JsonHelper.getString2(data, "create_time");
            // create_time is in seconds and is multiplied by 1000 to get milliseconds, e.g. 60
            // becomes 60000; a missing or non-numeric value is caught, and the message keeps the
            // date from buildMessage.
            String dateStamp = timeFormat.format(Long.parseLong(create_time) * 1000L);
            Date date = timeFormat.parse(dateStamp);
            message.setDate(date);
            String showTime = timeFormat.format(date);
            showTime =  TimeUtil.getShowTime(showTime);
            message.setShowTimeStr(showTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Type 1 notifies the single chat with sender, target and server id; type 2 notifies the
        // group; any other type skips notification but is still saved.
        if (type == 1) {
            MessageUtils.sendMessageType04(spUtil.getUserId(), selectedItem.getTargetId(), message.getMsgIdAlt());
        }
        if (type == 2) {
            GroupMsgUtils.sendGroupMessage(selectedItem.getTargetId(), message.getMsgIdAlt());
        }
        message.setMsgSendStatus(true);
        message.setMsgSending(false);
        message.setReaded(true);
        message.setMsgId(spUtil.getAccount());
        // The shared DAO in the application class is created on first use for the current account,
        // and later saves reuse it.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getAccount());
        }
        // updateMessage runs only when saveMessage returns true; a false return skips it, and the
        // toast and listener still follow.
        if (YjbApplication.messageDao.saveMessage(spUtil.getAccount(), message)) {
            YjbApplication.messageDao.updateMessage(
                    spUtil.getAccount(), message);
        }
        ToastUtils2.showToast(ShareLinkSelectGroupInfoActivity.this,"发送成功");
        if(listener !=null){
            listener.onMessageReady(message);
        }

    }

    /**
     * 保存发送失败的消息
     * @param message
     */
    private void saveFailedMessage(ChatMessage message){
        message.setMsgSendStatus(false);
        message.setMsgSending(false);
        message.setReaded(true);
        message.setMsgId(spUtil.getAccount());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getAccount());
        }
        if (YjbApplication.messageDao.saveMessage(spUtil.getAccount(), message)) {
            YjbApplication.messageDao.updateMessage(
                    spUtil.getAccount(), message);
        }
        ToastUtils2.showToast(ShareLinkSelectGroupInfoActivity.this,"发送失败，请重试");
        if(listener != null){
            listener.onMessageReady(message);
        }
    }

    /**
     * 构建一条发送中的消息
     * @param type
     * @param msgType
     * @param content
     * @param img
     * @param realImg
     * @param url
     * @param title
     * @return
     */
    private ChatMessage buildMessage(int type, String msgType, String content, String img,String realImg, String url, String title){
        // Builds a local message for one chat (type 1 single, 2 group) and one message kind;
        // msgType must be numeric, or Integer.valueOf throws, and kinds outside the listed cases
        // get only the common fields.
        ChatMessage chatMessage = new ChatMessage();
         switch (Integer.valueOf(msgType)) {
            case 1: //文字消息
                chatMessage.setMessage(content);
                chatMessage.setSending(true);
                break;
            case 2: // 图片消息
                chatMessage.setMessage("[图片]");
                // Local file paths are prefixed with "file:/" so the message can show the
                // on-device image before any server path exists.
                chatMessage.setImage("file:/" + img);
                chatMessage.setRealImage("file:/" + realImg);
                // 增加当前为发送图片消息
                 chatMessage.setPicMsgSend(true);
                break;
            case 3: //语音消息
                 chatMessage.setVoiceMsgSend(true);
                chatMessage.setMessage("[语音]");
                chatMessage.setImage(img);
                chatMessage.setRealImage(realImg);
                 break;
             case 4: // 视频消息
                 chatMessage.setVideoMsgSend(true); //设置为视频消息发送流程
                 chatMessage.setMessage("[视频]");
                 chatMessage.setImage("file:/" + img);
                 chatMessage.setRealImage("file:/" + realImg);
                 break;
             case 7: // 链接分享
                 chatMessage.setSendShareMsg(true);
                 chatMessage.setMessage("[分享消息]");
                 chatMessage.setUrlBlog(url);
                 chatMessage.setUrlTitle(title);
                 break;
             case 101:// 动态表情
                 chatMessage.isPicEmotionMsgSend = true;//设置为图片动态表情硬性发送流程
                 chatMessage.setMessage("[动态表情]");
                 chatMessage.setImage("http://" + img);
                 break;
        }
        chatMessage.setNickname(spUtil.getNickname());
        chatMessage.setUserId(spUtil.getAccount());
        chatMessage.setFrom(spUtil.getAccount());
        String name = "";
        // Recipient name falls back from remark to nickname to name to a fixed placeholder; for
        // group messages the branch below replaces it with the group name or the fixed group
        // label.
        if (!TextUtils.isEmpty(selectedItem.getRemark())) {
            name = selectedItem.getRemark();
        } else if (!TextUtils.isEmpty(selectedItem.getNickname())) {
            name = selectedItem.getNickname();
        } else if (!TextUtils.isEmpty(selectedItem.getName())) {
            name = selectedItem.getName();
        } else {
            name = "星聊土豪金不存在";
        }
        chatMessage.setTo(name);
        if (type == 2){//群聊
            if(!TextUtils.isEmpty(selectedItem.getGroupName())){
                chatMessage.setTo(selectedItem.getGroupName());
            }else{
                chatMessage.setTo("星聊群聊");
            }

        }
        chatMessage.setTouserid(selectedItem.getTargetId());
        chatMessage.setFrouserid(spUtil.getUserId());
        // Overwrites the nickname set earlier from getNickname, so the show name is the one
        // stored.
        chatMessage.setNickname(spUtil.getShowName());
        chatMessage.setMsgId(spUtil.getAccount());
        chatMessage.setHeadImg(spUtil.getHeadImg());

        // 设置消息类型
        chatMessage.setType(type);
        chatMessage.setMsgType(msgType);
        chatMessage.setReaded(true);
        // Current milliseconds serve as a temporary id until saveSentMessage replaces it with the
        // server message_id; failed messages keep it.
        chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        chatMessage.setMsgSendStatus(true);
        chatMessage.setMsgSending(true);// 标识正在发送消息
        // 时间
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Formatting and then parsing drops the milliseconds, e.g. 10:15:30.750 becomes
            // 10:15:30, so the local time matches the whole-second precision of server times.
            chatMessage.setDate(timeFormat.parse(timeFormat.format(System.currentTimeMillis())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // The display string is derived from the truncated date; parsing errors only log,
            // leaving the show-time string unset.
            String shoTime = timeFormat.format(chatMessage.getDate());
            String isShowTime =  TimeUtil.getShowTime(shoTime);
            chatMessage.setShowTimeStr(isShowTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return chatMessage;
    }

    //压缩并发送视频
    private  void compressAndSendVideo(int type, String contentText,Dialog dialog){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.setMessage("数据提交中,请稍后...");
        loadingDialog.show();
        // Index 0 is the video and index 1 its thumbnail, in the same order the upload and
        // sendLinkMessages expect.
        final ArrayList<String> paths = new ArrayList<>();
        paths.add(shareUrl);
        paths.add(smallUrl);
        String oldSize = String.valueOf(FileSizeUtils.getSizeIn(shareUrl,3));
        // Size with unit argument 3; the log labels the limit 2.5M. For example, 3.1 is compressed
        // first, while 2.0 is uploaded as it is.
        if(new Double(oldSize).compareTo(2.5d)>0){
            Logger.log(TAG,"视频大于2.5M需要压缩");
            videoCompressTask = new VideoCompressTask(ShareLinkSelectGroupInfoActivity.this,shareUrl);
            videoCompressTask.setSuccessListener(new VideoCompressTask.SuccessCallback() {
                @Override
                public void onSuccess(String outputFile) {
                    // Only the video entry is replaced with the compressed output; the thumbnail
                    // path stays the same.
                    paths.set(0, outputFile);
                    uploadVideoAndSend(paths,type,contentText,dialog);
                }
            });
            videoCompressTask.setFailureListener(new VideoCompressTask.FailureCallback() {
                @Override
                public void onFailure(String error) {
                    // A failed compression still sends the video, uploading the uncompressed
                    // original.
                    uploadVideoAndSend(paths,type,contentText,dialog);
                }
            });
            videoCompressTask.execute();
        }else{
            Logger.log(TAG,"视频小于2.5M 不 需要压缩");
            uploadVideoAndSend(paths,type,contentText,dialog);
        }
    }


    /**
     * Held in fields so onDestroy can cancel the upload or compression still running.
     */
    private UploadFilesPresenterWithListeners videoUploadTask;
    private VideoCompressTask videoCompressTask;
    private String smallUrl;
    private String fileSize;
    /**
     * Server paths from the last successful uploads, reused by later sends from this activity and
     * cleared in onDestroy.
     */
    private String uploadedImage;
    private String uploadedImageThumb;
    private String uploadedVideo;
    private String uploadedVideoThumb;

    /**
     * 上传视频并发送
     * @param contentText
     * @param dialog
     */
    private void uploadVideoAndSend(final ArrayList<String> paths, final int type, final String contentText, final Dialog dialog){


        // Uploads only when either cached video path is missing; otherwise it goes straight to
        // sending with the cached server paths.
        if(TextUtils.isEmpty(uploadedVideo) || TextUtils.isEmpty(uploadedVideoThumb)){
            videoUploadTask = new UploadFilesPresenterWithListeners(null, null,paths , spUtil.getAccount(), "Android", "http://api.example/api/file.php");
            videoUploadTask.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {

                @Override
                public void onSuccess(ArrayList<String> listener) {

                    try {
                        Logger.log(TAG,"原始视频地址path------->" + listener.get(0));
                        Logger.log(TAG,"视频缩略图地址path------->" + listener.get(1));
                        uploadedVideo = listener.get(0);
                        uploadedVideoThumb = listener.get(1);
                        // The returned list holds server paths in upload order: index 0 the video,
                        // index 1 the thumbnail.
                        sendLinkMessages(listener,type,paths,dialog,contentText);
                    } catch (Exception e) {
                        Logger.log(TAG,e.toString());
                    }finally {
                        // The task reference is released in finally, so onDestroy does not cancel
                        // an upload that has already finished.
                        if(videoUploadTask!=null){
                            videoUploadTask = null;
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if(videoUploadTask!=null){
                        videoUploadTask = null;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    try {
                        // Failure saves a video message built from the local paths, with the file
                        // size from the intent, as failed.
                        ChatMessage failedMessage = buildMessage(type, "4", null, paths.get(1), paths.get(0), null, null);
                        failedMessage.setVideoMsgSend(true);
                        failedMessage.setFileSize(fileSize);
                        saveFailedMessage(failedMessage);
                    } catch (Exception e) {
                        Logger.log(TAG,e.toString());
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            videoUploadTask.uploadFiles();
        }else{
            ArrayList<String> uploadedVideoPath = new ArrayList<>();
            uploadedVideoPath.add(uploadedVideo);
            uploadedVideoPath.add(uploadedVideoThumb);
            sendLinkMessages(uploadedVideoPath,type,paths,dialog,contentText);
        }
    }

    /**
     * 发送视频消息
     *
     * @param listener
     * @param type
     * @param contentText
     */
    private void sendLinkMessages(ArrayList<String> listener, int type, ArrayList<String> paths, final Dialog dialog, final String contentText) {
        final ChatMessage chatMessage = buildMessage(type, "4", null, paths.get(1), paths.get(0), null, null);
        chatMessage.setVideoMsgSend(true); //设置为视频消息发送流程
        chatMessage.mVideoAddr = listener.get(0);
        chatMessage.mVideoThumbnail = listener.get(1);
        chatMessage.setFileSize(fileSize);
        // Message type "4" carries the thumbnail URL first, then the video URL, and the file size
        // string in the last content slot.
        SendMsgPresenter4Many sendMsgPresenter4Many1 = new SendMsgPresenter4Many(
                null,
                null,
                null,
                spUtil.getUserId(),
                selectedItem.getTargetId(),
                type,
                chatMessage.getMessage(),
                "http://" + listener.get(1),
                "http://" + listener.get(0),
                "4",
                "", "", chatMessage.getFileSize(),
                spUtil.getAccount(),
                "Android",
                "api/message.php");
        sendMsgPresenter4Many1.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {

            @Override
            public void onSuccess(String info) {

                saveSentMessage(type, info, chatMessage);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(String error) {
                saveFailedMessage(chatMessage);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        sendMsgPresenter4Many1.send();

        //发送文字给用户
        if (!TextUtils.isEmpty(contentText)) {
            SendMsgPresenter4Many sendMsgPresenter4Many2 = new SendMsgPresenter4Many(
                    null,
                    null,
                    null,
                    spUtil.getUserId(),
                    selectedItem.getTargetId(),
                    type,
                    contentText,
                    "",
                    "",
                    "1",
                    "", "", "",
                    spUtil.getAccount(),
                    "Android",
                    "api/message.php");
            sendMsgPresenter4Many2.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String info) {
                    try {
                        ChatMessage textMessage = buildMessage(type, "1", contentText, null, null, null, null);
                        textMessage.setSending(true);
                        saveSentMessage(type, info, textMessage);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    } catch (Exception e) {
                        Logger.log(TAG,"send msg error------" + e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    ChatMessage textMessage = buildMessage(type, "1", contentText, null, null, null, null);
                    textMessage.setSending(true);
                    saveFailedMessage(textMessage);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            });
            sendMsgPresenter4Many2.send();
        }
    }

    /**
     * 根据链接提取内容
     * @param type
     * @param contentText
     * @param dialog
     */
    private ExtractUrlPresenter shareLinkTask;
    /**
     * The dialog and declare text are stored in fields because the extraction result arrives
     * through onExtractUrlSuccess or onExtractUrlError, which have no parameter for them.
     */
    private void shareByRequest(int type, String contentText,Dialog dialog){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        pendingDialog = dialog;
        pendingContent = contentText;
        loadingDialog.setMessage("数据提交中,请稍后...");
        loadingDialog.show();
        // The presenter gets this activity as its ShareCallback; the page address is sent for the
        // server to extract title, content and image.
        shareLinkTask = new ExtractUrlPresenter(ShareLinkSelectGroupInfoActivity.this, shareUrl,YjbApplication.getInstance().getSpUtil().getAccount(),"Android", "api/message.php");
        shareLinkTask.extractUrl();
    }

    private Dialog pendingDialog;
    private String pendingContent;
    @Override
    public void onExtractUrlSuccess(String result) {
        try {
            // Missing fields get defaults: an empty description becomes a fixed share label, and
            // an empty image becomes the bundled logo asset.
            String title = JsonHelper.getString2(result, "title");
            String des = JsonHelper.getString2(result, "content");
            if(TextUtils.isEmpty(des)){
                des ="[星聊分享]";
            }else{
                des = JsonHelper.getString2(result, "content");
            }
            String pic = JsonHelper.getString2(result, "image");
            if(TextUtils.isEmpty(pic)){
                pic ="assets://logo_icon";
            }else{
                pic = JsonHelper.getString2(result,"image");
            }
            // The chat type is parsed from the selected row ("1" or "2"); kind 7 stores the link
            // and title, and the description and picture then replace the default text and image.
            final ChatMessage chatMessage = buildMessage(Integer.valueOf(selectedItem.getChatType()), "7", null, null, null, shareUrl,  title);
            chatMessage.setMessage(des);
            chatMessage.setImage(pic);
            // Type "7" passes the title and page address in their own slots, with no media URLs.
            SendMsgPresenter4Many sendMsgPresenter4Many = new SendMsgPresenter4Many(
                    null,
                    null,
                    null,
                    spUtil.getUserId(),
                    selectedItem.getTargetId(),
                    Integer.valueOf(selectedItem.getChatType()),
                    chatMessage.getMessage(),
                    "",
                    "",
                    "7",
                    title, shareUrl, "",
                    spUtil.getAccount(),
                    "Android",
                    "api/message.php");
            sendMsgPresenter4Many.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {

                @Override
                public void onSuccess(String info) {

                    saveSentMessage(Integer.valueOf(selectedItem.getChatType()), info, chatMessage);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (pendingDialog != null) {
                        pendingDialog.dismiss();
                        pendingDialog = null;
                    }
                }

                @Override
                public void onError(String error) {
                    saveFailedMessage(chatMessage);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (pendingDialog != null) {
                        pendingDialog.dismiss();
                        pendingDialog = null;
                    }
                }
            });
            sendMsgPresenter4Many.send();

            //发送文字给用户
            if (!TextUtils.isEmpty(pendingContent)) {
                SendMsgPresenter4Many sendMsgPresenter4Many2 = new SendMsgPresenter4Many(
                        null,
                        null,
                        null,
                        spUtil.getUserId(),
                        selectedItem.getTargetId(),
                        Integer.valueOf(selectedItem.getChatType()),
                        pendingContent,
                        "",
                        "",
                        "1",
                        "", "", "",
                        spUtil.getAccount(),
                        "Android",
                        "api/message.php");
                sendMsgPresenter4Many2.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                    @Override
                    public void onSuccess(String info) {
                        try {
                            ChatMessage textMessage = buildMessage(Integer.valueOf(selectedItem.getChatType()), "1", pendingContent, null, null, null, null);
                            textMessage.setSending(true);
                            saveSentMessage(Integer.valueOf(selectedItem.getChatType()), info, textMessage);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        } catch (Exception e) {
                            Logger.log(TAG,"send msg error------" + e.toString());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        ChatMessage textMessage = buildMessage(Integer.valueOf(selectedItem.getChatType()), "1", pendingContent, null, null, null, null);
                        textMessage.setSending(true);
                        saveFailedMessage(textMessage);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
                sendMsgPresenter4Many2.send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The extraction task is released however this method ends; an exception here is only
            // printed and closes neither dialog.
            if (shareLinkTask != null) {
                shareLinkTask = null;
            }
        }

    }

    @Override
    public void onExtractUrlError(String info) {
        if (shareLinkTask != null) {
            shareLinkTask = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
    }
}
