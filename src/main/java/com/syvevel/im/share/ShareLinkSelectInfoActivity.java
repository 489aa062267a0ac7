/*
 * Lets the user pick a recent single or group chat and send it a shared image, link or video, then
 * store the outcome as a local chat message. The recent list arrives through the RecentListView
 * callback after LastFriendPresenter.fetch. Tapping a row records selectedInfo and opens a
 * ShareItemDialog whose send button starts the pipeline for the share type. Images are compressed
 * and uploaded, videos are compressed when large and then uploaded, and links are first resolved
 * by ExtractUrlPresenter, whose result returns through the ShareCallback methods. Each pipeline
 * sends through SendMsgPresenter4Many, plus a separate text message when the user typed one, and
 * ends in saveSentMessage or saveFailedMessage, which write to the shared message DAO and notify
 * the static MessageSentListener. Uploaded URLs are kept in fields, so a later send from the same
 * screen skips the upload.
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
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenterWithListener;
import com.syvevel.im.Presenter.Im.forward.ShareLinkToFriendAc3;
import com.syvevel.im.Presenter.Im.forward.ShareVideo2FriendAc;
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
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.task.video.VideoCompressTask;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the LastFriendPresenter view (showLastFriends/showError) and as the ExtractUrlPresenter
 * callback (onExtractUrlSuccess/onExtractUrlError). All send state is held in instance fields that
 * the asynchronous callbacks read and clear.
 */
public class ShareLinkSelectInfoActivity extends AppCompatActivity implements View.OnClickListener, ShareCallback, RecentListView {
    private static final String TAG = "ShareLinkSelectInfoActivity";
    private ImageView backButton;
    private RecyclerView recentList;
    private TextView createChatButton;
    /**
     * Values of the "type" intent extra that the dialog setup and onClick compare against. Any
     * other value matches no branch, so a tap shows no dialog and the create-chat button opens
     * nothing.
     */
    private static final String IMAGE_SHARE = "image_share";
    private static final String LINK_SHARE = "link_share";
    private static final String VIDEO_SHARE = "video";
    private GroupRecentInfoAdapter recentAdapter;
    /**
     * Holds only the rows that showLastFriends kept after filtering. Adapter positions index into
     * this list, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<GroupMember> recentItems = new ArrayList<>();
    private String shareType;
    private String shareUrl;
    private String shareContent;
    /**
     * Thumbnail path for video shares. It is the preview in the video dialog and the second entry
     * of the upload list.
     */
    private String smallUrl;
    private LastFriendPresenter presenter;
    private LoadingDialog2 progressDialog;
    /**
     * Remote original and thumbnail image URLs from the last successful upload. While both are
     * non-empty, uploadImage skips uploading and reuses them for the next recipient.
     */
    private String remoteImgUrl;
    private String remoteSmallImgUrl;
    /**
     * Recipient chosen by the most recent tap. createMessage, saveSentMessage and every send call
     * read it at the moment they run, not at the moment the send began.
     */
    private GroupMember selectedInfo;
    private SharePreferenceUtil spUtil;
    private VideoCompressTask videoCompressTask;
    /**
     * File size string taken from the intent. Video messages carry it unchanged, even when the
     * uploaded file is a compressed copy.
     */
    private String fileSize;
    /**
     * Remote video and thumbnail URLs from the last successful video upload, reused by uploadVideo
     * the same way the image URL pair is reused.
     */
    private String remoteVideoUrl;
    private String remoteThumbUrl;
    /**
     * Kept only while an upload is in flight, so onDestroy can cancel it. Both upload callbacks
     * set it back to null.
     */
    private UploadFilesPresenterWithListeners videoUploadTask;
    /**
     * Receives every message this screen stores, whether it was sent or failed, right after it is
     * written to the DAO.
     */
    public interface MessageSentListener {
        public void onMessageSent(ChatMessage msg);
    }
    /**
     * Static, so it stays registered across instances of this activity until
     * setMessageSentListener replaces it.
     */
    private static MessageSentListener messageSentListener;
    private ExtractUrlPresenter linkTask;
    /**
     * The item dialog and typed text for a link send. They are kept in fields because the link
     * result arrives through onExtractUrlSuccess, where no closure can carry them.
     */
    private Dialog pendingDialog;
    private String pendingMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated, and the next step keeps the
        // display on while uploads run.
        if (getRequestedOrientation() !=
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.share_link_to_recent_friend);
        initViews();
    }

    /**
     * Binds the views, starts loading recent chats, then reads the share parameters from the
     * intent. The extras are read only at tap time inside the item listener, so reading them after
     * fetch() starts is enough for the dialogs.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        createChatButton = (TextView) findViewById(R.id.create_chatting);
        recentList = (RecyclerView) findViewById(R.id.rencent_info);

        backButton.setOnClickListener(this);
        createChatButton.setOnClickListener(this);

        spUtil=YjbApplication.getInstance().getSpUtil();
        presenter=new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
        // The result comes back through showLastFriends. An empty or failed fetch leaves the list
        // without an adapter.
        presenter.fetch();

        Intent intentData = getIntent();
        shareType = intentData.getStringExtra("type");
        shareUrl = intentData.getStringExtra("url");
        shareContent = intentData.getStringExtra("content");
        smallUrl = intentData.getStringExtra("smallurl");
        // Every extra is optional at this point. A missing "type" leaves shareType null, and the
        // equals checks in the tap handler and in onClick call a method on it.
        fileSize = intentData.getStringExtra("filesize");
    }

    @Override
    protected void onDestroy() {
        // Drops the cached remote URLs and cancels every running background task, so that no
        // upload, compression or link extraction continues into callbacks after the screen is
        // gone.
        super.onDestroy();
        if (remoteThumbUrl != null) {
            remoteThumbUrl = null;
        }
        if (remoteVideoUrl != null) {
            remoteVideoUrl = null;
        }
        if (remoteImgUrl != null) {
            remoteImgUrl = null;
        }
        if (remoteSmallImgUrl != null) {
            remoteSmallImgUrl = null;
        }
        if (videoUploadTask != null) {
            videoUploadTask.cancel();
            videoUploadTask = null;
        }
        if (videoCompressTask != null) {
            videoCompressTask.cancelCompress();
            videoCompressTask = null;
        }
        if (linkTask != null) {
            linkTask.cancel();
            linkTask = null;
        }
    }

    /**
     * Keeps only rows with chat type "1" or "2" whose target id is not "6", then binds them to a
     * fresh adapter. For example, rows with chat types 1, 3 and 2 (target "6") leave one item.
     * When nothing passes, no adapter is set and the list shows nothing.
     */
    @Override
    public void showLastFriends(ArrayList<GroupMember> item) {
        // Any exception inside, such as a row with a null chat type or target id, is printed and
        // ends the method before the adapter is bound.
        try {
            recentItems.clear();
            for (GroupMember info : item) {
                if ((info.getChatType().equals("1") ||
                        info.getChatType().equals("2")) &&
                        !info.getTargetId().equals("6")) {
                    recentItems.add(info);
                } else continue;
            }

            if (recentItems.size() > 0) {
                LogUtils.debug(TAG, "data===" + recentItems);
                recentAdapter = new GroupRecentInfoAdapter(this, recentItems);
                recentList.setLayoutManager(new LinearLayoutManager(this));
                recentList.setAdapter(recentAdapter);
                recentAdapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        LogUtils.debug(TAG, "position==" + position);
                        LogUtils.debug(TAG, "mType==" + shareType);
                        // The tapped row becomes the recipient for the whole send. A later tap
                        // replaces it, even while an earlier send is still running.
                        selectedInfo=recentItems.get(position);
                        String type=recentItems.get(position).getChatType();
                        // For a single chat the dialog title is the row's username, or empty when
                        // there is none.
                        if(type.equals("1")){
                            String toName = "";
                            if(!TextUtils.isEmpty(recentItems.get(position).getUsername())){
                                toName=recentItems.get(position).getUsername();
                            }
                            if(shareType.equals(IMAGE_SHARE)){
                                // Mode 1 is the image dialog, previewing shareUrl. The third
                                // argument is true only when there is text content to show.
                                ShareItemDialog dialog = new ShareItemDialog(ShareLinkSelectInfoActivity.this, 1, !TextUtils.isEmpty(shareContent), shareUrl, toName, shareContent);
                                dialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog dialog, String message) {
                                        sendImage(1, message, dialog);
                                    }
                                });
                                // Choosing the group option in the dialog only closes it. No group
                                // picker is opened from here.
                                dialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                            if(shareType.equals(LINK_SHARE)){
                                // Mode 3 is the link dialog. The third argument is always true
                                // here, unlike the image and video dialogs.
                                ShareItemDialog dialog = new ShareItemDialog(ShareLinkSelectInfoActivity.this, 3,true, shareUrl, toName, shareContent);
                                dialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog dialog, String message) {
                                        sendLink(1, message, dialog);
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
                            if(shareType.equals(VIDEO_SHARE)){
                                // Mode 2 is the video dialog. It previews smallUrl, the thumbnail,
                                // rather than the video itself.
                                ShareItemDialog dialog = new ShareItemDialog(ShareLinkSelectInfoActivity.this, 2, !TextUtils.isEmpty(shareContent), smallUrl, toName, shareContent);
                                dialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog dialog, String message) {
                                        sendVideo(1, message, dialog);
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
                        }if(type.equals("2")){
                            String toName = "";
                            if(recentItems.get(position).getMembers().size()==1){
                                if(!TextUtils.isEmpty(recentItems.get(position).getUsername())){
                                    toName=recentItems.get(position).getUsername();
                                }
                            }else{
                                if(!TextUtils.isEmpty(recentItems.get(position).getGroupName())){
                                    toName=recentItems.get(position).getGroupName();
                                }else{
                                    toName="悦享群聊";
                                }
                            }
                            if(shareType.equals(IMAGE_SHARE)){
                                ShareItemDialog dialog = new ShareItemDialog(ShareLinkSelectInfoActivity.this, 1, !TextUtils.isEmpty(shareContent), shareUrl, toName, shareContent);
                                dialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog dialog, String message) {
                                        // The same three dialogs as for single chats, differing
                                        // only in passing group type 2 to the send methods.
                                        sendImage(2, message, dialog);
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
                            if(shareType.equals(LINK_SHARE)){
                                ShareItemDialog dialog = new ShareItemDialog(ShareLinkSelectInfoActivity.this, 3,true, shareUrl, toName, shareContent);
                                dialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog dialog, String message) {
                                        sendLink(2, message, dialog);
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
                            if(shareType.equals(VIDEO_SHARE)){
                                ShareItemDialog dialog = new ShareItemDialog(ShareLinkSelectInfoActivity.this, 2, !TextUtils.isEmpty(shareContent), smallUrl, toName, shareContent);
                                dialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog dialog, String message) {
                                        sendVideo(2, message, dialog);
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
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch errors are ignored, so the list simply stays empty.
     */
    @Override
    public void showError(String message) {

    }

    /**
     * The back button closes the screen. The create-chat button forwards the share parameters to a
     * separate screen for each share type, passing content only when it is non-empty.
     */
    @Override
  public  void onClick(View v) {
        // Exceptions are printed and swallowed, so a failed launch leaves the user on this screen.
        try {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.create_chatting:
                    if (shareType.equals(IMAGE_SHARE)) {
                        Intent intent = new Intent(ShareLinkSelectInfoActivity.this, ShareLinkToFriendAc3.class);
                        if (!TextUtils.isEmpty(shareContent)) {
                            intent.putExtra("content", shareContent);
                        }
                        intent.putExtra("url", shareUrl);
                        startActivity(intent);
                    }
                    if (shareType.equals(LINK_SHARE)) {
                        Intent intent = new Intent(ShareLinkSelectInfoActivity.this, ShareLinkToFriendAc.class);
                        if (!TextUtils.isEmpty(shareContent)) {
                            intent.putExtra("content", shareContent);
                        }
                        intent.putExtra("url", shareUrl);
                        startActivity(intent);
                    }
                    if (shareType.equals(VIDEO_SHARE)) {
                        Intent intent = new Intent(ShareLinkSelectInfoActivity.this, ShareVideo2FriendAc.class);
                        if(!TextUtils.isEmpty(shareContent)) {
                            intent.putExtra("content", shareContent);
                        }
                        intent.putExtra("url", shareUrl);
                        intent.putExtra("smallurl",smallUrl);
                        // The file size is computed here from shareUrl with unit code 3, the same
                        // unit sendVideo compares against 2.5, and passed as a string.
                        intent.putExtra("filesize",String.valueOf(FileSizeUtils.getSizeIn(shareUrl,3)));
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog, builds a thumbnail and, for large files, a downscaled original,
     * then hands both local paths to uploadImage. Compression runs synchronously in this call,
     * before any upload starts.
     */
    private void sendImage(final int groupType, String message, final Dialog dialog) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(ShareLinkSelectInfoActivity.this);
        }
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();
        // Uses unit code 2, and the log line calls the threshold 600k. Only sizes strictly above
        // 600 take the two-file path, so a size of exactly 600.0 keeps the original file.
        if (new Double(FileSizeUtils.getSizeIn(shareUrl, 2)).compareTo(new Double("600.0")) > 0) {
            Logger.info(TAG, "图片大于600k 压缩");
            // Fits the original within 720x1280 as a quality-100 ARGB_8888 JPEG under the app's
            // PIC directory. The thumbnail below is made from this result rather than from
            // shareUrl.
            File realCompressFile = new ImageCompressor.Builder(ShareLinkSelectInfoActivity.this)
                    .setMaxWidth(720.0F)
                    .setMaxHeight(1280.0F)
                    .setQuality(100)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.ARGB_8888)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/")
                    .build()
                    .compressToFile(new File(shareUrl));
            Logger.info(TAG, "压缩后的原图地址" + realCompressFile.getAbsolutePath());

            // The thumbnail is fitted within 320x480 at JPEG quality 40 with RGB_565, a smaller
            // bitmap config than the one used for the original.
            File thumbCompressedFile = new ImageCompressor.Builder(ShareLinkSelectInfoActivity.this)
                    .setMaxWidth(320.0F)
                    .setMaxHeight(480.0F)
                    .setQuality(40)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")//缩略图保存路径
                    .build()
                    .compressToFile(realCompressFile);
            Logger.info(TAG, "压缩后的缩略图地址" + thumbCompressedFile.getAbsolutePath());
            uploadImage(groupType,realCompressFile.getAbsolutePath(), thumbCompressedFile.getAbsolutePath(), message, dialog);
        } else {
            Logger.info(TAG, "图片不大于600k   不压缩原图");
            File file2 = new ImageCompressor.Builder(ShareLinkSelectInfoActivity.this)
                    .setMaxWidth(320.0F)
                    .setMaxHeight(480.0F)
                    .setQuality(40)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")//缩略图保存路径
                    .build()
                    .compressToFile(new File(shareUrl));
            Logger.info(TAG, "压缩后的缩略图地址" + file2.getAbsolutePath());
            uploadImage(groupType,shareUrl, file2.getAbsolutePath(), message, dialog);
        }
    }

    /**
     * Creates the local image message first, so the same object can be stored as failed if the
     * upload fails. It then either reuses the cached remote URLs or uploads [original, thumbnail]
     * in that order.
     */
    private void uploadImage(final int groupType, final String path, final String small_path, final String message, final Dialog dialog) {
        try {
            // The message keeps the local paths, which createMessage prefixes with "file:/", so
            // the stored message can show the image before the remote copies exist.
            final ChatMessage msg = createMessage(groupType, "2", null, small_path, path, null,null);
            msg.setPicMsgSend(true);
            ArrayList<String> images = new ArrayList<>();
            images.add(path);
            images.add(small_path);
            LogUtils.debug(TAG, "mRealImgHttp===" + remoteImgUrl);
            LogUtils.debug(TAG, "mSmallImgHttp===" + remoteSmallImgUrl);
            // Both cached URLs must be non-empty to skip the upload. A half-filled cache triggers
            // a new upload of both files.
            if (!TextUtils.isEmpty(remoteSmallImgUrl) && !TextUtils.isEmpty(remoteImgUrl)) {
                ArrayList<String> data = new ArrayList<>();
                data.add(remoteImgUrl);
                data.add(remoteSmallImgUrl);
                sendImageMessages(data, msg, groupType, dialog, message);
            } else {
                UploadOneImagePresenterWithListener uploadOneImagePresenter = new UploadOneImagePresenterWithListener(null, images, spUtil.getUserId(), "Android", "http://api.example/api/upload_image.php");
                uploadOneImagePresenter.setListener(new UploadOneImagePresenterWithListener.UploadOneImageResultListener() {
                    @Override
                    public void onSuccess(ArrayList<String> urls) {
                        try {
                            remoteImgUrl = urls.get(0);
                            remoteSmallImgUrl = urls.get(1);
                            sendImageMessages(urls, msg, groupType, dialog, message);
                        } catch (Exception e) {
                            Logger.info(TAG, e.toString());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        try {
                            // A failed upload is still stored, marked as failed, so it appears in
                            // the chat with its local paths. The progress dialog and the item
                            // dialog are then closed.
                            saveFailedMessage(msg);

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception e) {
                            Logger.info(TAG, e.toString());
                        } finally {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
                uploadOneImagePresenter.uploadOneImage();
            }
        } catch (Exception e) {
            Logger.info(TAG, "保存图片异常--->" + e.toString());
        }
    }

    /**
     * Sends the image message and, when the user typed text, a second independent text message.
     * The two requests run side by side, and the first to succeed closes the progress dialog.
     */
    private void sendImageMessages(ArrayList<String> urls, final ChatMessage msg, final int groupType, final Dialog dialog, final String message) {
        Logger.info(TAG, "原始图片地址path------->" + urls.get(0));
        Logger.info(TAG, "缩略图图片地址path------->" + urls.get(1));
        String remoteImgUrl = urls.get(0);
        String remoteImgUrlSmall = urls.get(1);

        // The flags are set to sent before the network call. saveSentMessage or saveFailedMessage
        // overwrite them once the result is known.
        msg.setMsgSendStatus(true);
        msg.setMsgSending(false);

        SendMsgPresenter4Many sendMsgPresenter4Many = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier() , selectedInfo.getTargetId(), groupType, msg.getMessage(), "http://" + remoteImgUrlSmall, "http://" + remoteImgUrl, "2", "", "",
                "", spUtil.getUserId(), "Android", "api/message.php");
        sendMsgPresenter4Many.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String s) {
                try {
                    saveSentMessage(groupType, s, msg);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    Logger.info(TAG, "send msg error------" +e.toString());
                } finally {
                    // Only the image send's callbacks close the item dialog. The text send below
                    // never touches it.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            }

            @Override
            public void onError(String s) {
                saveFailedMessage(msg);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        sendMsgPresenter4Many.send();
        // The text message object is built only inside its callbacks, so it is stored with a
        // creation time from when the reply arrived.
        if (!TextUtils.isEmpty(message)) {
            SendMsgPresenter4Many textMsgPresenter = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier() , selectedInfo.getTargetId(), groupType, message, "", "", "1", "", "", "", spUtil.getUserId(), "Android", "api/message.php");
            textMsgPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String s) {
                    try {
                        final ChatMessage msg2 = createMessage(groupType, "1", message, null, null, null, null);
                        msg2.setSending(true);
                        saveSentMessage(groupType, s, msg2);

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception e) {
                        Logger.info(TAG, "send msg error------" +e.toString());
                    }
                }

                @Override
                public void onError(String s) {
                    final ChatMessage msg2 = createMessage(groupType, "1", message, null, null, null, null);
                    msg2.setSending(true);
                    saveFailedMessage(msg2);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
            textMsgPresenter.send();
        }
    }

    /**
     * Replaces the single static listener. Passing null stops notifications.
     */
    public static void setMessageSentListener(MessageSentListener listener) {
        messageSentListener = listener;
    }

    /**
     * Takes the server's reply JSON, copies data.message_id into the message, and replaces the
     * local time with data.create_time. It then notifies the recipient, stores the message as sent
     * and read, and informs the listener.
     */
    private void saveSentMessage(int groupType, String s, ChatMessage msg) {
        String newMsgId = JsonHelper.getString2(JsonHelper.getString2(s, "data"), "message_id");
        msg.setMsgIdAlt(String.valueOf(newMsgId));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // create_time is in seconds and is multiplied by 1000 for milliseconds; for example
            // 1500 becomes 1500000. A missing or non-numeric value throws here, and the message
            // keeps the time createMessage gave it.
            Long timestamp = Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(s, "data"), "create_time")) * 1000;
            String showTime = sdf.format(timestamp);
            // Formatting and parsing back through the same pattern yields a Date at whole-second
            // precision, which then feeds the display string.
            Date d = sdf.parse(showTime);
            msg.setDate(d);
            msg.setShowTimeStr(TimeUtil.convert(sdf.format(msg.getDate())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Single chats (1) and group chats (2) are announced through different helpers, both using
        // the server id just stored. Any other type announces nothing but is still saved.
        if (groupType == 1) {
            MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), selectedInfo.getTargetId(), msg.getMsgIdAlt());
        }
        if (groupType == 2) {
            GroupMsgUtils.sendGroupMessage(selectedInfo.getTargetId(), msg.getMsgIdAlt());
        }
        msg.setMsgSendStatus(true);
        msg.setMsgSending(false);
        msg.setReaded(true);
        // The message id field is overwritten with the user id before saving, as createMessage
        // also does.
        msg.setMsgId(spUtil.getUserId());
        // The DAO is a static on the application class, created on first use for the current user
        // and shared with the rest of the app.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        // The recent conversation entry is updated only when the save reports success.
        if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), msg)) {
            YjbApplication.messageDao.updateRecentMessage(spUtil.getUserId(), msg);
        }
        ToastUtils2.showToast(ShareLinkSelectInfoActivity.this,"发送成功");
        if (messageSentListener != null) {
            messageSentListener.onMessageSent(msg);
        }
    }

    /**
     * Stores the message as failed but read, keeping the temporary id and local time from
     * createMessage. No server id, recipient notification or time update happens. The user sees a
     * retry toast and the listener still receives the message.
     */
    private void saveFailedMessage(ChatMessage msg) {
        msg.setMsgSendStatus(false);
        msg.setMsgSending(false);
        msg.setReaded(true);
        msg.setMsgId(spUtil.getUserId());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), msg)) {
            YjbApplication.messageDao.updateRecentMessage(spUtil.getUserId(), msg);
        }
        ToastUtils2.showToast(ShareLinkSelectInfoActivity.this,"发送失败，请重试");
        if (messageSentListener != null) {
            messageSentListener.onMessageSent(msg);
        }
    }

    /**
     * Builds a local outgoing message for the current user and selectedInfo, with content set by
     * the numeric message type. msgType must parse as an integer or Integer.valueOf throws. A
     * value outside the listed cases sets only the common fields.
     */
    private ChatMessage createMessage(int groupType, String msgType, String text, String thumb, String original, String urlBlog, String urlTitle) {
        ChatMessage msg = new ChatMessage();
        switch (Integer.valueOf(msgType)) {
            case 1://文本信息
                msg.setMessage(text);
                msg.setSending(true);
                break;
            case 2://图片
                msg.setMessage("[图片]");
                msg.setImage("file:/" + thumb);
                msg.setRealImage("file:/" + original);
                msg.setPicMsgSend(true);
                break;
            case 3://语音
                msg.setVoiceMsgSend(true);
                msg.setMessage("[语音]");
                msg.setImage(thumb);
                msg.setRealImage(original);
                break;
            case 101://动态表情
                msg.isPicEmotionMsgSend = true;
                msg.setMessage("[动态表情]");
                msg.setImage("http://" + thumb);
                break;
            case 4://视频
                msg.setVideoMsgSend(true);
                msg.setMessage("[视频]");
                msg.setImage("file:/" + thumb);
                msg.setRealImage("file:/" + original);
                break;
            case 7://分享
                msg.setSendShareMsg(true);
                msg.setMessage("[分享消息]");
                msg.setUrlBlog(urlBlog);
                msg.setUrlTitle(urlTitle);
                break;
        }
        // The nickname is set again further down from getNickName, and that later value is what
        // the message keeps.
        msg.setNickname(spUtil.getNick());
        msg.setUserId(spUtil.getUserId());
        msg.setFrom(spUtil.getUserId());
        // Recipient name priority for single chats is remark, then nickname, then username, then a
        // fixed placeholder. Group chats ignore all of these and use the group name or a default
        // group title.
        String toUser = "悦享土豪金不存在";
        if (!TextUtils.isEmpty(selectedInfo.getRemark())) {
            toUser = selectedInfo.getRemark();
        } else if (!TextUtils.isEmpty(selectedInfo.getNickname())) {
            toUser = selectedInfo.getNickname();
        } else if (!TextUtils.isEmpty(selectedInfo.getUsername())) {
            toUser = selectedInfo.getUsername();
        }
        if (groupType == 2) {
            toUser = "悦享群聊";
            if (!TextUtils.isEmpty(selectedInfo.getGroupName())) {
                toUser = selectedInfo.getGroupName();
            }
        }
        msg.setTo(toUser);
        msg.setTouserid(selectedInfo.getTargetId());
        msg.setFrouserid(spUtil.getUserIdentifier());
        msg.setNickname(spUtil.getNickName());
        msg.setMsgId(spUtil.getUserId());
        msg.setHeadImg(spUtil.getHeadImageUrl());
        msg.setType(groupType);
        msg.setMsgType(msgType);
        msg.setReaded(true);
        // The current millisecond time is a temporary unique id. saveSentMessage replaces it with
        // the server's message id, while a failed message keeps it.
        msg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        msg.setMsgSendStatus(true);
        msg.setMsgSending(true);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long timestamp = System.currentTimeMillis();
        // Formatting and parsing back drops the milliseconds, so a time 1,234 ms past a given
        // second becomes that whole second, matching the precision of server times.
        String showTime = sdf.format(timestamp);
        try {
            Date d = sdf.parse(showTime);
            msg.setDate(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            msg.setShowTimeStr(TimeUtil.convert(sdf.format(msg.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Shows the progress dialog and builds the upload list [video, thumbnail]. It compresses the
     * video first when it is large, and otherwise goes straight to uploadVideo.
     */
    private void sendVideo(final int groupType, String message, final Dialog dialog) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(ShareLinkSelectInfoActivity.this);
        }
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();

        final ArrayList<String> videos = new ArrayList<>();
        videos.add(shareUrl);
        videos.add(smallUrl);

        // Unit code 3 with a 2.5 threshold, which the log line calls 2.5M. Only sizes strictly
        // above 2.5 are compressed.
        if (new Double(FileSizeUtils.getSizeIn(shareUrl, 3)).compareTo(new Double("2.5")) > 0) {
            Logger.info(TAG, "视频大于2.5M需要压缩");
            // Compression is asynchronous and kept in a field so onDestroy can cancel it. Both
            // outcomes continue to the upload.
            videoCompressTask = new VideoCompressTask(this, shareUrl);
            videoCompressTask.setSuccessListener(new VideoCompressTask.SuccessCallback() {
                @Override
                public void onSuccess(String videoFile) {
                    // Only the video entry is swapped for the compressed file. The thumbnail path
                    // stays as given.
                    videos.set(0, videoFile);
                    uploadVideo(videos, groupType, message, dialog);
                }
            });
            videoCompressTask.setFailureListener(new VideoCompressTask.FailureCallback() {
                @Override
                public void onFailure(String msg) {
                    // If compression fails, the original file is uploaded instead, so the send
                    // still goes ahead.
                    uploadVideo(videos, groupType, message, dialog);
                }
            });
            videoCompressTask.execute();
        } else {
            Logger.info(TAG, "视频小于2.5M 不 需要压缩");
            uploadVideo(videos, groupType, message, dialog);
        }
    }

    /**
     * Reuses the cached remote video and thumbnail URLs when both are set. Otherwise it uploads
     * the list and caches the returned URLs, which come back in the same order as the list.
     */
    private void uploadVideo(final ArrayList<String> videos, final int groupType, final String message, final Dialog dialog) {
        if (!TextUtils.isEmpty(remoteVideoUrl) && !TextUtils.isEmpty(remoteThumbUrl)) {
            ArrayList<String> data = new ArrayList<>();
            data.add(remoteVideoUrl);
            data.add(remoteThumbUrl);

            // On the cached path videoUploadTask is not created, so onDestroy has nothing to
            // cancel.
            sendVideoMessages(data, groupType, videos, dialog, message);
        } else {
            videoUploadTask = new UploadFilesPresenterWithListeners(null, null, videos, spUtil.getUserId(), "Android", "http://api.example/api/file.php");
            videoUploadTask.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                @Override
                public void onSuccess(ArrayList<String> urls) {
                    try {
                        Logger.info(TAG, "原始视频地址path------->" + urls.get(0));
                        Logger.info(TAG, "视频缩略图地址path------->" + urls.get(1));

                        remoteVideoUrl = urls.get(0);
                        remoteThumbUrl = urls.get(1);

                        sendVideoMessages(urls, groupType, videos, dialog, message);
                    } catch (Exception e) {
                        Logger.info(TAG, e.toString());
                    } finally {
                        if (videoUploadTask != null) {
                            videoUploadTask = null;
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if (videoUploadTask != null) {
                        videoUploadTask = null;
                    }

                    // A failed upload is stored as a failed video message pointing at the local
                    // files, which may be the compressed copy.
                    final ChatMessage msg = createMessage(groupType, "4", null, videos.get(1), videos.get(0), null, null);
                    msg.setFileSize(fileSize);
                    saveFailedMessage(msg);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            videoUploadTask.uploadFiles();
        }
    }

    /**
     * Builds the video message with local paths for display and remote addresses for playback,
     * sends it with the scheme prepended, and sends the typed text as a separate message when
     * present.
     */
    private void sendVideoMessages(ArrayList<String> urls, int groupType, ArrayList<String> videos, final Dialog dialog, final String message) {
        final ChatMessage msg = createMessage(groupType, "4", null, videos.get(1), videos.get(0), null,null);
        msg.setVideoMsgSend(true);
        msg.mVideoAddr = urls.get(0);
        msg.mVideoThumbnail = urls.get(1);
        msg.setFileSize(fileSize);

        SendMsgPresenter4Many sendMsgPresenter4Many = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), selectedInfo.getTargetId(), groupType, msg.getMessage(),
                "http://" + urls.get(1), "http://" + urls.get(0), "4", "", "", msg.getFileSize(), spUtil.getUserId(), "Android", "api/message.php");
        sendMsgPresenter4Many.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String s) {
                saveSentMessage(groupType, s, msg);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // As with images, only the video send's callbacks close the item dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(String s) {
                saveFailedMessage(msg);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        sendMsgPresenter4Many.send();
        // The optional text goes out as a type "1" message in parallel with the video message, and
        // its result is stored on its own.
        if (!TextUtils.isEmpty(message)) {
            SendMsgPresenter4Many textMsgPresenter = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), selectedInfo.getTargetId(), groupType, message, "", "", "1", "", "", "", spUtil.getUserId(), "Android", "api/message.php");
            textMsgPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String s) {
                    try {
                        final ChatMessage msg2 = createMessage(groupType, "1", message, null, null, null, null);
                        msg2.setSending(true);
                        saveSentMessage(groupType, s, msg2);

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception e) {
                        Logger.info(TAG, "send msg error------" +e.toString());
                    }
                }

                @Override
                public void onError(String s) {
                    final ChatMessage msg2 = createMessage(groupType, "1", message, null, null, null, null);
                    msg2.setSending(true);
                    saveFailedMessage(msg2);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
            textMsgPresenter.send();
        }
    }

    /**
     * Saves the dialog and text in fields, shows progress, and starts link extraction with this
     * activity as the callback. The send continues in onExtractUrlSuccess or onExtractUrlError.
     */
    private void sendLink(final int groupType, String message, final Dialog dialog) {

        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(ShareLinkSelectInfoActivity.this);
        }

        // A second send before the first resolves overwrites these fields, and both results then
        // use the newer dialog and text.
        pendingDialog = dialog;
        pendingMessage = message;
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();

        linkTask = new ExtractUrlPresenter(this, shareUrl, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");

        linkTask.extractUrl();
    }

    /**
     * Reads title, content and image from the extracted info and uses fallbacks when content or
     * image is empty. It then sends a type "7" share message, plus the typed text when present, to
     * the currently selected chat.
     */
    @Override
    public void onExtractUrlSuccess(String info) {
        try {
            String title = JsonHelper.getString2(info, "title");
            String content = !TextUtils.isEmpty(JsonHelper.getString2(info, "content")) ? JsonHelper.getString2(info, "content") : "[悦享分享]";
            String image = !TextUtils.isEmpty(JsonHelper.getString2(info, "image")) ? JsonHelper.getString2(info, "image") : "assets://logo_icon";
            // The chat type string of the selected row ("1" or "2") becomes the integer group
            // type, the same values the image and video paths pass.
            final ChatMessage msg = createMessage(Integer.valueOf(selectedInfo.getChatType()), "7", null, null, null, shareUrl, title);
            // The content and image from the extracted info override the placeholder text that
            // createMessage sets for type 7.
            msg.setMessage(content);
            msg.setImage(image);
            SendMsgPresenter4Many sendMsgPresenter4Many = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), selectedInfo.getTargetId(),
                    Integer.valueOf(selectedInfo.getChatType()), msg.getMessage(), "", "", "7", title, shareUrl, "", spUtil.getUserId(), "Android", "api/message.php");
            sendMsgPresenter4Many.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String s) {
                    saveSentMessage(Integer.valueOf(selectedInfo.getChatType()), s, msg);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (pendingDialog != null) {
                        pendingDialog.dismiss();
                        pendingDialog = null;
                    }
                }

                @Override
                public void onError(String s) {
                    saveFailedMessage(msg);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (pendingDialog != null) {
                        pendingDialog.dismiss();
                        pendingDialog = null;
                    }
                }
            });
            sendMsgPresenter4Many.send();
            // pendingMessage is read again inside the callbacks, so the stored text is whatever
            // the field holds when the reply arrives.
            if (!TextUtils.isEmpty(pendingMessage)) {
                SendMsgPresenter4Many textMsgPresenter = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), selectedInfo.getTargetId(),
                        Integer.valueOf(selectedInfo.getChatType()), pendingMessage, "", "", "1", "", "", "", spUtil.getUserId(), "Android", "api/message.php");
                textMsgPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            final ChatMessage msg2 = createMessage(Integer.valueOf(selectedInfo.getChatType()), "1", pendingMessage, null, null, null, null);
                            msg2.setSending(true);
                            saveSentMessage(Integer.valueOf(selectedInfo.getChatType()), s, msg2);

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception e) {
                            Logger.info(TAG, "send msg error------" +e.toString());
                        }
                    }

                    @Override
                    public void onError(String s) {
                        final ChatMessage msg2 = createMessage(Integer.valueOf(selectedInfo.getChatType()), "1", pendingMessage, null, null, null, null);
                        msg2.setSending(true);
                        saveFailedMessage(msg2);

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
                textMsgPresenter.send();
            }
        } catch (Exception e) {
            // A parse or send setup error is only printed, so the progress dialog stays open in
            // that case.
            e.printStackTrace();
        } finally {
            // The task reference is cleared whether the send setup succeeded or threw, so
            // onDestroy does not cancel a finished extraction.
            if (linkTask != null) {
                linkTask = null;
            }
        }
    }

    @Override
    public void onExtractUrlError(String error) {
        if (linkTask != null) {
            linkTask = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
    }
}
