/*
 * Lets the user pick one of the recent conversations and forward to it the image, link or video
 * named by this activity's intent extras, optionally followed by a separate text message.
 * LastFriendPresenter delivers the conversations to showLastFriends, and clicking a row records it
 * in item and opens a ShareItemDialog. That dialog's send action runs compressAndUploadImage,
 * compressAndUploadVideo or startLinkForward, depending on the share type. The image and video
 * paths compress local files, upload them and post the result through SendMsgPresenter4Many, while
 * the link path first asks ExtractUrlPresenter for the page's title, text and picture. Each result
 * of a message request, and each failed upload, ends in saveSentMessage or saveFailedMessage,
 * which store the ChatMessage and notify the static MessageSentCallback; a failed link extraction
 * only closes the dialogs.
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

import id.zelory.compressor.Compressor;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.LogUtils;
import com.tools.TimeUtil;
import com.syvevel.customView.ShareItemDialog;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenterWithListener;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.Presenter.Im.view.RecentListView;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.forward.ShareLinkToFriendAc2;
import com.syvevel.im.Presenter.Im.forward.ShareLinkToFriendAc3;
import com.syvevel.im.Presenter.Im.forward.ShareVideo2FriendAc;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.adapter.GroupRecentInfoAdapter;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.task.video.VideoCompressTask;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as the click listener for the back and create_chatting views and as the view passed to
 * LastFriendPresenter and ExtractUrlPresenter, so showLastFriends, showError and the two
 * extract-url methods are called back by those presenters rather than by this class. Uploaded
 * image and video URLs are cached in fields, so a second send from the same instance reuses them
 * instead of uploading again.
 */
public class ShareSelectInfoActivity extends AppCompatActivity implements View.OnClickListener, ShareCallback, RecentListView {
    private static final String TAG = "ShareSelectInfoActivity";
    /**
     * The type extra is matched against these three values. A type matching none of them makes
     * both a row click and create_chatting do nothing.
     */
    private static final String IMAGE_SHARE = "image_share";
    private static final String LINK_SHARE = "link_share";
    private static final String VIDEO_SHARE = "video";
    private ImageView back;
    private TextView create_chatting;
    private RecyclerView rencent_info;
    /**
     * Read once from the intent in initView. Any extra that is absent stays null.
     */
    private String shareType;
    private String shareContent;
    private String shareUrl;
    private String smallUrl;
    /**
     * Used only as the file size attached to video messages, both sent and failed. The
     * create_chatting path recomputes the size from the file instead.
     */
    private String fileSize;
    private LastFriendPresenter presenter;
    /**
     * Filtered conversations backing the adapter. A clicked position indexes into this list, so it
     * must not change while the list is shown.
     */
    private ArrayList<GroupMember> data = new ArrayList<>();
    private SharePreferenceUtil spUtil;
    private LoadingDialog2 progressDialog;
    private GroupRecentInfoAdapter dataAdapter;
    /**
     * Conversation chosen by the last row click. buildMessage, the send requests and
     * saveSentMessage all read its target id, chat type and names, so it has to be set before any
     * send pipeline starts.
     */
    private GroupMember item;
    // 该变量用标识图片上传的url，防止发送失败，重发的时候重复上次上传已成功的url地址
    private String mRealImgHttp;
    /**
     * Set together with mRealImgHttp from the same upload result. Both must be non-empty before
     * the cached pair is reused.
     */
    private String mSmallImgHttp;
    /**
     * Video and thumbnail URLs cached from a successful video upload, indexes 0 and 1 of the
     * result. uploadVideo reuses them only when both are non-empty.
     */
    private String mVideoAddr;
    private String mVideoThumbnail;
    /**
     * Held only while an upload is running, so onDestroy can cancel it. Both upload callbacks set
     * it back to null.
     */
    private UploadFilesPresenterWithListeners videoUploader;
    /**
     * Link-extraction request in flight. It is nulled by either extraction result and cancelled in
     * onDestroy.
     */
    private ExtractUrlPresenter presenter2;
    /**
     * Kept so onDestroy can cancel a running compression. It is not cleared when the compression
     * finishes.
     */
    private VideoCompressTask videoCompressTask;
    /**
     * startLinkForward stores its dialog and extra text here because onExtractUrlSuccess and
     * onExtractUrlError receive only the response and need these to close the dialog and send the
     * text.
     */
    private Dialog chooseGroupDialog;
    private String mMsgBodyToSendItem;

    /**
     * Static, so one listener is shared by every instance of this activity and outlives each of
     * them until setCallback replaces it.
     */
    private static MessageSentCallback sCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only requests portrait when some other orientation is currently requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The keep-screen-on flag applies for as long as this window is shown, covering the
        // compress, upload and send steps.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_recent_friend);
        initView();
    }

    /**
     * Hooks up the two clickable views, starts the recent-conversation fetch and copies the share
     * payload out of the intent. The fetched list is used only after a row click, and by then the
     * extras have already been read.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        create_chatting = (TextView) findViewById(R.id.create_chatting);
        rencent_info = (RecyclerView) findViewById(R.id.rencent_info);
        back.setOnClickListener(this);
        create_chatting.setOnClickListener(this);
        spUtil = YjbApplication.getInstance().getSpUtil();
        presenter = new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getAccount(), "Android", "api/message.php");
        // The result comes back through showLastFriends, or through showError, which ignores it.
        presenter.fetch();
        Intent intent = getIntent();
        shareType = intent.getStringExtra("type");
        shareUrl = intent.getStringExtra("url");
        shareContent = intent.getStringExtra("content");
        smallUrl = intent.getStringExtra("smallurl");
        fileSize = intent.getStringExtra("filesize");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoThumbnail != null) {
            mVideoThumbnail = null;
        }
        if (mVideoAddr != null) {
            mVideoAddr = null;
        }
        if (mRealImgHttp != null) {
            mRealImgHttp = null;
        }
        if (mSmallImgHttp != null) {
            mSmallImgHttp = null;
        }
        if (videoUploader != null) {
            videoUploader.cancel();
            videoUploader = null;
        }
        if(videoCompressTask != null) {
            videoCompressTask.cancelCompress();
            videoCompressTask = null;
        }
        if (presenter2 != null) {
            presenter2.cancel();
            presenter2 = null;
        }
    }

    @Override
    public void showLastFriends(ArrayList<GroupMember> groupMembers) {
        try {
            data.clear();
            for (GroupMember item : groupMembers) {
                if (item.getChatType().equals("1") || item.getChatType().equals("2")) {
                    if (!item.getTargetId().equals("6")) {
                        data.add(item);
                    }
                }
            }
            if (data.size() > 0) {
                LogUtils.e(TAG, "data===" + data);
                dataAdapter = new GroupRecentInfoAdapter(this, data);
                rencent_info.setLayoutManager(new LinearLayoutManager(this));
                rencent_info.setAdapter(dataAdapter);
                dataAdapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(final int position) {
                        LogUtils.e(TAG, "position==" + position);
                        LogUtils.e(TAG, "mType==" + shareType);
                        item = data.get(position);
                        String itemType = data.get(position).getChatType();
                        // For chat type "1" the dialog label is the member's name, or empty when
                        // the name is empty.
                        if (itemType.equals("1")) {
                            String headImgInfo = "";
                            if (!TextUtils.isEmpty(data.get(position).getName())) {
                                headImgInfo = data.get(position).getName();
                            }
                            // The send action hands the chat type as an int, together with the
                            // text typed in the dialog, to the image pipeline. That pipeline
                            // dismisses this dialog when its upload or image message finishes.
                            if (shareType.equals(IMAGE_SHARE)) {
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareSelectInfoActivity.this, 1, TextUtils.isEmpty(shareContent) ? false : true, shareUrl, headImgInfo, shareContent);
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog shareItemDialog, String message) {
                                        compressAndUploadImage(1, message, shareItemDialog);
                                    }
                                });
                                // Choosing a group from the dialog only closes it and sends
                                // nothing.
                                shareItemDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog shareItemDialog) {
                                        shareItemDialog.dismiss();
                                    }
                                });

                                shareItemDialog.show();
                            }
                            //链接转发
                            if (shareType.equals(LINK_SHARE)) {
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareSelectInfoActivity.this, 3, true, shareUrl, headImgInfo, shareContent);
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog shareItemDialog, String message) {
                                        startLinkForward(1, message, shareItemDialog);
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
                            //视频转发
                            if (shareType.equals(VIDEO_SHARE)) {
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareSelectInfoActivity.this, 2, TextUtils.isEmpty(shareContent) ? false : true, smallUrl, headImgInfo, shareContent);
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog shareItemDialog, String message) {
                                        compressAndUploadVideo(1, message, shareItemDialog);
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
                        // For chat type "2" the label is the single member's name when the member
                        // list has exactly one entry. Otherwise it is the group name, with a fixed
                        // label when that name is empty.
                        if (itemType.equals("2")) {
                            String headImgInfo = "";
                            if (data.get(position).getMembers().size() == 1) {
                                if (!TextUtils.isEmpty(data.get(position).getName())) {
                                    headImgInfo = data.get(position).getName();
                                }
                            } else {

                                if (!TextUtils.isEmpty(data.get(position).getGroupName())) {
                                    headImgInfo = data.get(position).getGroupName();
                                } else {
                                    headImgInfo = "示例群聊";
                                }
                            }
                            if (shareType.equals(IMAGE_SHARE)) {
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareSelectInfoActivity.this, 1, TextUtils.isEmpty(shareContent) ? false : true, shareUrl, headImgInfo, shareContent);
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog shareItemDialog, String message) {
                                        compressAndUploadImage(2, message, shareItemDialog);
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
                            //链接转发
                            if (shareType.equals(LINK_SHARE)) {
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareSelectInfoActivity.this, 3, true, shareUrl, headImgInfo, shareContent);
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog shareItemDialog, String message) {
                                        startLinkForward(2, message, shareItemDialog);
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
                            //视频转发
                            if (shareType.equals(VIDEO_SHARE)) {
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareSelectInfoActivity.this, 2, TextUtils.isEmpty(shareContent) ? false : true, smallUrl, headImgInfo, shareContent);
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog shareItemDialog, String message) {
                                        compressAndUploadVideo(2, message, shareItemDialog);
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * A failed fetch is ignored, leaving the list empty and the screen without selectable rows.
     */
    @Override
    public void showError(String error) {

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.create_chatting:
                    if (shareType.equals(IMAGE_SHARE)) {
                        Intent intent = new Intent(this, ShareLinkToFriendAc3.class);
                        if (!TextUtils.isEmpty(shareContent)) {
                            intent.putExtra("content", shareContent);
                        }
                        intent.putExtra("url", shareUrl);
                        startActivity(intent);
                    }
                    if (shareType.equals(LINK_SHARE)) {
                        Intent intent = new Intent(this, ShareLinkToFriendAc2.class);
                        if (!TextUtils.isEmpty(shareContent)) {
                            intent.putExtra("content", shareContent);
                        }
                        intent.putExtra("url", shareUrl);

                        startActivity(intent);
                    }
                    if (shareType.equals(VIDEO_SHARE)) {
                        Intent intent = new Intent(this, ShareVideo2FriendAc.class);
                        if (!TextUtils.isEmpty(shareContent)) {
                            intent.putExtra("content", shareContent);
                        }
                        intent.putExtra("url", shareUrl);
                        intent.putExtra("smallurl", smallUrl);
                        intent.putExtra("filesize", String.valueOf(FileSizeUtils.getSizeIn(shareUrl, 3)));
                        startActivity(intent);
                    }
                    break;
                case R.id.back:
                    finish();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Shows the progress dialog, then produces the files to upload. If the original's size in unit
     * 2 is above 600, the original is first scaled into 720 by 1280 at JPEG quality 100 in PIC/,
     * and the thumbnail is made from that copy at 320 by 480, quality 40, in PIC/thumb/. Otherwise
     * only the thumbnail is made, from the untouched original. Either way uploadImageAndSend
     * receives the original path first and the thumbnail path second.
     */
    private void compressAndUploadImage(final int mType, final String mMessage, final Dialog shareItemDialog) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(ShareSelectInfoActivity.this);
        }
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();
        // compareTo is strictly greater, so a reading of 800 compresses the original, while
        // exactly 600 takes the thumbnail-only branch.
        if (new Double(FileSizeUtils.getSizeIn(shareUrl, 2)).compareTo(new Double("600")) > 0) {//判断原始图片大小超过600K的时候压缩原始图 否则不压缩原始图
            Logger.log(TAG, "图片大于600k 压缩");
            File compressorRealImage = new Compressor.Builder(ShareSelectInfoActivity.this)
                    .setMaxWidth(720.0f)
                    .setMaxHeight(1280.0f)
                    .setQuality(100)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.ARGB_8888)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/")
                    .build()
                    .compressToFile(new File(shareUrl));
            Logger.log(TAG, "压缩后的原图地址" + compressorRealImage.getAbsolutePath());
            // Built from the compressed copy rather than from shareUrl, so the thumbnail never
            // starts from a larger image than the uploaded original.
            File compressorThumb = new Compressor.Builder(ShareSelectInfoActivity.this)
                    .setMaxWidth(320.0f)
                    .setMaxHeight(480.0f)
                    .setQuality(40)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                    .build()
                    .compressToFile(compressorRealImage);
            Logger.log(TAG, "压缩后的缩略图地址" + compressorThumb.getAbsolutePath());
            uploadImageAndSend(mType, compressorRealImage.getAbsolutePath(), compressorThumb.getAbsolutePath(), mMessage, shareItemDialog);
        } else {//图片不大于600k 只压缩缩略图然后上传
            Logger.log(TAG, "图片不大于600k   不压缩原图");
            File compressorThumb = new Compressor.Builder(ShareSelectInfoActivity.this)
                    .setMaxWidth(320.0f)
                    .setMaxHeight(480.0f)
                    .setQuality(40)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                    .build()
                    .compressToFile(new File(shareUrl));
            Logger.log(TAG, "压缩后的缩略图地址" + compressorThumb.getAbsolutePath());
            uploadImageAndSend(mType, shareUrl, compressorThumb.getAbsolutePath(), mMessage, shareItemDialog);
        }
    }

    /**
     * Builds the image ChatMessage with content type "2" and local file paths. That same object is
     * stored if the upload or the send fails, so a failed message still points at files on the
     * device.
     */
    private void uploadImageAndSend(final int mType, final String path, String mImageThumbPath, final String mMessage, final Dialog shareItemDialog) {
        try {
            final ChatMessage chatMessage = buildMessage(mType, "2", null, mImageThumbPath, path, null, null);//解析要发送的数据集的实体
            // 标示图片发送
            chatMessage.setPicMsgSend(true);
            // Local list of the two paths, original then thumbnail, which shadows the conversation
            // list field of the same name. The upload result is read back in this order.
            ArrayList<String> data = new ArrayList<String>();
            data.add(path);//原始图
            data.add(mImageThumbPath);//缩略图
            LogUtils.e(TAG, "mRealImgHttp===" + mRealImgHttp);
            LogUtils.e(TAG, "mSmallImgHttp===" + mSmallImgHttp);
            //走此方法首先判断之前是否已经上传过，如果已经上传过，没必要再上传一次，直接用上传成功的返回地址发送
            if (!TextUtils.isEmpty(mSmallImgHttp) && !TextUtils.isEmpty(mRealImgHttp)) {
                ArrayList<String> images_url = new ArrayList<String>();
                images_url.add(mRealImgHttp);
                images_url.add(mSmallImgHttp);
                sendImageMessages(images_url, chatMessage, mType, shareItemDialog, mMessage);
            } else {//图片上传成功后返回用于发送接口的原始图和缩略图地址
                UploadOneImagePresenterWithListener uploadImageTask = new UploadOneImagePresenterWithListener(null, data, spUtil.getAccount(), "Android", "http://files.example/api/upload_image.php");
                uploadImageTask.setListener(new UploadOneImagePresenterWithListener.UploadOneImageResultListener() {
                    @Override
                    public void onSuccess(ArrayList<String> imgUrl) {
                        try {
                            mRealImgHttp = imgUrl.get(0);
                            mSmallImgHttp = imgUrl.get(1);
                            sendImageMessages(imgUrl, chatMessage, mType, shareItemDialog, mMessage);
                        } catch (Exception ex) {
                            Logger.log(TAG, ex.toString());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        try {
                            saveFailedMessage(chatMessage);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception ex) {
                            Logger.log(TAG, ex.toString());
                        } finally {
                            if (shareItemDialog != null) {
                                shareItemDialog.dismiss();
                            }
                        }
                    }
                });
                uploadImageTask.uploadOneImage();
            }
        } catch (Exception ex) {
            Logger.log(TAG, "保存图片异常--->" + ex.toString());
        }
    }


    /**
     * Expects path[0] to be the original URL and path[1] the thumbnail. It marks the message as
     * sent and no longer sending, then posts it as content type "2". When the user typed text, a
     * second, independent text request is started right after the first, not from its callback.
     * Only the image request's callbacks close the share dialog, while both close the progress
     * dialog.
     */
    private void sendImageMessages(ArrayList<String> path, final ChatMessage msgBody, final int mType, final Dialog shareItemDialog, final String mMessage) {
        Logger.log(TAG, "原始图片地址path------->" + path.get(0));
        Logger.log(TAG, "缩略图图片地址path------->" + path.get(1));
        msgBody.setMsgSendStatus(true);//设置消息发送状态
        msgBody.setMsgSending(false);
        final SendMsgPresenter4Many sendMessage = new SendMsgPresenter4Many(null, null, null, spUtil.getUserId(), item.getTargetId(), mType, msgBody.getMessage(), "http://" + path.get(1),
                "http://" + path.get(0), "2", "", "", "", spUtil.getAccount(), "Android", "api/message.php");
        sendMessage.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String response) {
                try {
                    saveSentMessage(mType, response, msgBody);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception ex) {
                    Logger.log(TAG, "send msg error------" + ex.toString());
                } finally {
                    if (shareItemDialog != null) {
                        shareItemDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(String error) {
                saveFailedMessage(msgBody);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (shareItemDialog != null) {
                    shareItemDialog.dismiss();
                }
            }
        });
        sendMessage.send();
        // The extra text becomes its own message of content type "1". Its ChatMessage is built
        // only when the result arrives, so its local id and time come from that moment.
        if (!TextUtils.isEmpty(mMessage)) {
            final SendMsgPresenter4Many sendMessage2 = new SendMsgPresenter4Many(null, null, null, spUtil.getUserId(), item.getTargetId(), mType, mMessage, "",
                    "", "1", "", "", "", spUtil.getAccount(), "Android", "api/message.php");
            sendMessage2.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String response) {
                    try {
                        ChatMessage msgBody2 = buildMessage(mType, "1", mMessage, null, null, null, null);
                        //保存发送的消息到数据库
                        msgBody2.setSending(true);
                        saveSentMessage(mType, response, msgBody2);

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception ex) {
                        Logger.log(TAG, "send msg error------" + ex.toString());
                    }
                }

                @Override
                public void onError(String error) {

                    ChatMessage msgBody2 = buildMessage(mType, "1", mMessage, null, null, null, null);
                    //保存发送失败的消息到数据库
                    msgBody2.setSending(true);
                    saveFailedMessage(msgBody2);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
            sendMessage2.send();
        }
    }


    /**
     * Completes a message the server accepted. It takes data.message_id as the message's id and
     * data.create_time in seconds as its time. For example, "1500" becomes 1500000 ms, which is
     * formatted and parsed back, dropping any milliseconds. If the time cannot be read, the time
     * set by buildMessage stays. The id is then passed to MessageUtils for chat type 1 or to
     * GroupMsgUtils for type 2. The message is marked sent and read, stored when the DAO allows
     * it, and handed to the static callback.
     */
    private void saveSentMessage(final int mType, String response, final ChatMessage msgBody) {
        String msgId = JsonHelper.getString(JsonHelper.getString(response, "data"), "message_id");
        // String.valueOf turns a null id into the text "null", which would then be stored and
        // passed on.
        msgBody.setMsgIdAlt(String.valueOf(msgId));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            String time = JsonHelper.getString(JsonHelper.getString(response, "data"), "create_time");
            long timeLong = Long.parseLong(time) * 1000;
            String dateStr = formatter.format(timeLong);
            Date date = formatter.parse(dateStr);

            // 更新最后发送的时间
            msgBody.setDate(date);
            //解析成时间格式
            msgBody.setShowTimeStr(TimeUtil.formatShowTime(formatter.format(date)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Chat types other than 1 and 2 skip both notifications, but the message is still stored.
        if (mType == 1) {
            MessageUtils.sendMessageType04(spUtil.getUserId(), item.getTargetId(),
                    msgBody.getMsgIdAlt());
        }
        if (mType == 2) {
            GroupMsgUtils.sendGroupMessage(item.getTargetId(),
                    msgBody.getMsgIdAlt());
        }

        msgBody.setMsgSendStatus(true);
        msgBody.setMsgSending(false);
        msgBody.setReaded(true);
        msgBody.setMsgId(spUtil.getAccount());
        // 保存消息到数据库
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getAccount());
        }
        // canSave decides per account whether this message is written. When it returns false,
        // nothing is stored, but the toast and callback still run.
        if (YjbApplication.messageDao.canSave(spUtil.getAccount(), msgBody)) {
            YjbApplication.messageDao.save(spUtil.getAccount(), msgBody);
        }
        ToastUtils2.showToast(this, "发送成功");
        // 更新消息发送状态
        if(sCallback != null){
            sCallback.onMessageSent(msgBody);
        }
    }
    /**
     * Stores a message that could not be uploaded or sent, with the send status false. It has no
     * server id and sends no notification, so msgIdAlt keeps the local timestamp set by
     * buildMessage. The callback fires here too, so a listener sees failed messages as well as
     * sent ones.
     */
    private void saveFailedMessage(final ChatMessage msgBody) {
        msgBody.setMsgSendStatus(false);
        msgBody.setMsgSending(false);
        msgBody.setReaded(true);
        msgBody.setMsgId(spUtil.getAccount());
        // 保存发送失败的消息到数据库
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),spUtil.getAccount());
        }
        if (YjbApplication.messageDao.canSave(spUtil.getAccount(), msgBody)) {
            YjbApplication.messageDao.save(spUtil.getAccount(), msgBody);
        }
        ToastUtils2.showToast(this, "发送失败，请重试");
        // 更新消息发送状态
        if(sCallback != null){
            sCallback.onMessageSent(msgBody);
        }
    }

    /**
     * Receives each message this activity stores, sent or failed, after it has been saved.
     */
    public interface MessageSentCallback {
        public void onMessageSent(ChatMessage msg);
    }

    /**
     * Static setter, so a listener set here stays in place across instances until replaced.
     * Passing null stops notifications.
     */
    public static void setCallback(MessageSentCallback callback){
        sCallback = callback;
    }


    private ChatMessage buildMessage(int msgType, String contentType, String mMessage, String imageThumbPath, String realImagePath, String url, String msgTitle) {
        ChatMessage msgBody = new ChatMessage();
        switch (Integer.valueOf(contentType)) {
            case 1:
                msgBody.setMessage(mMessage);
                msgBody.setSending(true);
                break;
            case 101: // 发送动态表情
                msgBody.isPicEmotionMsgSend = true;
                msgBody.setMessage("[动态表情]");
                msgBody.setImage("http://" + imageThumbPath);
                break;
            case 2:
                msgBody.setMessage("[图片]");
                msgBody.setImage("file:/" + imageThumbPath);
                msgBody.setRealImage("file:/" + realImagePath);
                msgBody.setPicMsgSend(true);
                break;
            case 4: // 发送视频
                msgBody.setVideoMsgSend(true);
                msgBody.setMessage("[视频]");
                msgBody.setImage("file:/" + imageThumbPath);
                msgBody.setRealImage("file:/" + realImagePath);
                break;
            case 3: // 发送语音
                msgBody.setVoiceMsgSend(true);
                msgBody.setMessage("[语音]");
                msgBody.setImage(imageThumbPath);
                msgBody.setRealImage(realImagePath);
                break;
            case 7:
                msgBody.setSendShareMsg(true);
                msgBody.setMessage("[分享消息]");
                msgBody.setUrlBlog(url);
                msgBody.setUrlTitle(msgTitle);
                break;
        }
        msgBody.setNickname(spUtil.getName());//设置名字
        msgBody.setUserId(spUtil.getAccount());
        msgBody.setFrom(spUtil.getAccount());
        // The recipient label falls back from remark to nickname to name, then to a fixed text.
        // For msgType 2 it is replaced by the group name, or by a fixed group label when that name
        // is empty.
        msgBody.setTo(!TextUtils.isEmpty(item.getRemark()) ? item.getRemark() : !TextUtils.isEmpty(item.getNickname()) ? item.getNickname() : !TextUtils.isEmpty(item.getName()) ? item.getName() : "示例土豪金不存在");
        if (msgType == 2) {
            msgBody.setTo(!TextUtils.isEmpty(item.getGroupName()) ? item.getGroupName() : "示例群聊");
        }
        msgBody.setTouserid(item.getTargetId());
        msgBody.setFrouserid(spUtil.getUserId());
        msgBody.setNickname(spUtil.getNickname());
        msgBody.setMsgId(spUtil.getAccount());
        msgBody.setHeadImg(spUtil.getHeadImg());
        msgBody.setType(msgType);
        msgBody.setMsgType(contentType);
        msgBody.setReaded(true);
        msgBody.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        msgBody.setMsgSendStatus(true);
        msgBody.setMsgSending(true);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Formatting and parsing back truncates the current time to whole seconds, so for
            // example 12.789 s into a minute is stored as 12.000 s.
            msgBody.setDate(formatter.parse(formatter.format(System.currentTimeMillis())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            msgBody.setShowTimeStr(TimeUtil.formatShowTime(formatter.format(msgBody.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return msgBody;
    }

    /**
     * Shows the progress dialog and collects the original video at index 0 and its thumbnail at
     * index 1. uploadVideo and its failure message rely on this order. Compression runs through
     * VideoCompressTask and continues in its listeners, so the upload starts only after one of
     * them fires. Only the video is compressed, never the thumbnail.
     */
    private void compressAndUploadVideo(final int msgType, final String mMessage, final Dialog chooseGroupDialog) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(ShareSelectInfoActivity.this);
        }
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();
        final ArrayList<String> paths = new ArrayList<String>();
        paths.add(shareUrl);//原始视频
        paths.add(smallUrl);//视频缩略图
        // 2.5 is in the unit selected by 3, and above it the file is compressed first. On success
        // the compressed file replaces the video in paths; on failure the original is uploaded, so
        // a failed compression does not stop the send.
        if (new Double(FileSizeUtils.getSizeIn(shareUrl, 3)).compareTo(new Double("2.5")) > 0) {//判断原始视频大小超过2.5M就压缩
            Logger.log(TAG, "视频大于2.5M需要压缩");
            videoCompressTask = new VideoCompressTask(ShareSelectInfoActivity.this, shareUrl);
            videoCompressTask.setSuccessListener(new VideoCompressTask.SuccessCallback() {
                @Override
                public void onSuccess(String videoFile) {
                    paths.set(0, videoFile);//压缩后的视频
                    uploadVideo(paths, msgType, mMessage, chooseGroupDialog);
                }
            });

            videoCompressTask.setFailureListener(new VideoCompressTask.FailureCallback() {
                @Override
                public void onFailure(String msg) {
                    uploadVideo(paths, msgType, mMessage, chooseGroupDialog);
                }
            });
            videoCompressTask.execute();
        } else {//视频不大于2.5M不进行压缩直接上传
            Logger.log(TAG, "视频小于2.5M 不 需要压缩");
            uploadVideo(paths, msgType, mMessage, chooseGroupDialog);
        }
    }


    /**
     * Uploads both files unless a previous upload's URLs are cached. The upload result is read as
     * video URL at index 0 and thumbnail URL at index 1, and both are cached before sending.
     * videoUploader is cleared on either result so onDestroy does not cancel a finished upload. An
     * exception while sending is only logged.
     */
    private void uploadVideo(final ArrayList<String> paths, final int msgType, final String mMessage, final Dialog chooseGroupDialog) {
        // 需要判断视频是否之前上传成功过，已经上传成功过的，不进行上传动作，直接将之前上传成功的视频地址，进行使用
        if (!TextUtils.isEmpty(mVideoAddr) && !TextUtils.isEmpty(mVideoThumbnail)) {
            ArrayList<String> videoAddr = new ArrayList<String>();
            videoAddr.add(mVideoAddr);
            videoAddr.add(mVideoThumbnail);
            sendVideoMessages(videoAddr, msgType, paths, chooseGroupDialog, mMessage);
        } else {
            videoUploader = new UploadFilesPresenterWithListeners(null, null, paths, spUtil.getAccount(), "Android", "http://files.example/api/file.php");
            videoUploader.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                @Override
                public void onSuccess(ArrayList<String> data) {
                    try {
                        Logger.log(TAG, "原始视频地址path------->" + data.get(0));
                        Logger.log(TAG, "视频缩略图地址path------->" + data.get(1));
                        mVideoAddr = data.get(0);
                        mVideoThumbnail = data.get(1);
                        sendVideoMessages(data, msgType, paths, chooseGroupDialog, mMessage);
                    } catch (Exception ex) {
                        Logger.log(TAG, ex.toString());
                    } finally {
                        if (videoUploader != null) {
                            videoUploader = null;
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // As on the image path, an upload error saves the message as failed and closes
                    // the dialogs.
                    if (videoUploader != null) {
                        videoUploader = null;
                    }
                    // The failed message points at the local files, or at the compressed video if
                    // compression succeeded, and carries the file size from the intent.
                    ChatMessage msgBody = buildMessage(msgType, "4", null, paths.get(1), paths.get(0), null, null);
                    msgBody.setFileSize(fileSize);
                    saveFailedMessage(msgBody);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (chooseGroupDialog != null) {
                        chooseGroupDialog.dismiss();
                    }
                }
            });
            videoUploader.uploadFiles();
        }
    }


    private void sendVideoMessages(ArrayList<String> data, final int msgType, ArrayList<String> paths, Dialog chooseGroupDialog, String mMessage) {
        final ChatMessage msgBody = buildMessage(msgType, "4", null, paths.get(1), paths.get(0), null, null);//解析要发送的数据集的实体
        // 设置视频发送的状态
        msgBody.setVideoMsgSend(true);
        // 设置视频和缩略图的地址
        msgBody.mVideoAddr = data.get(0);
        msgBody.mVideoThumbnail = data.get(1);
        msgBody.setFileSize(fileSize);
        final SendMsgPresenter4Many sendMessage = new SendMsgPresenter4Many(null, null, null, spUtil.getUserId(), item.getTargetId(), msgType, msgBody.getMessage(), "http://" + data.get(1),
                "http://" + data.get(0), "4", "", "", msgBody.getFileSize(), spUtil.getAccount(), "Android", "api/message.php");
        sendMessage.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String response) {
                saveSentMessage(msgType, response, msgBody);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (chooseGroupDialog != null) {
                    chooseGroupDialog.dismiss();
                }
            }

            @Override
            public void onError(String error) {
                saveFailedMessage(msgBody);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (chooseGroupDialog != null) {
                    chooseGroupDialog.dismiss();
                }
            }
        });
        // The text request below starts right after this one and is not ordered with it. Only this
        // request's callbacks close the share dialog.
        sendMessage.send();
        if (!TextUtils.isEmpty(mMessage)) {
            final SendMsgPresenter4Many sendMessage2 = new SendMsgPresenter4Many(null, null, null, spUtil.getUserId(), item.getTargetId(), msgType, mMessage, "",
                    "", "1", "", "", "", spUtil.getAccount(), "Android", "api/message.php");
            sendMessage2.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String response) {
                    try {
                        final ChatMessage msgBody2 = buildMessage(msgType, "1", mMessage, null, null, null, null);
                        //保存发送的消息到数据库
                        msgBody2.setSending(true);
                        saveSentMessage(msgType, response, msgBody2);

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception ex) {
                        Logger.log(TAG, "send msg error------" + ex.toString());
                    }
                }

                @Override
                public void onError(String error) {

                    final ChatMessage msgBody2 = buildMessage(msgType, "1", mMessage, null, null, null, null);
                    msgBody2.setSending(true);

                    saveFailedMessage(msgBody2);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
            sendMessage2.send();
        }
    }

    /**
     * Saves the dialog and typed text in fields, shows progress, and asks ExtractUrlPresenter
     * about shareUrl. Sending continues in onExtractUrlSuccess. A second call before the result
     * arrives replaces both the saved dialog and text and presenter2.
     */
    private void startLinkForward(int mType, String mMessage, Dialog chooseGroupDialog) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(ShareSelectInfoActivity.this);
        }
        this.chooseGroupDialog = chooseGroupDialog;
        mMsgBodyToSendItem = mMessage;
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();
        presenter2 = new ExtractUrlPresenter(this, shareUrl, YjbApplication.getInstance().getSpUtil().getAccount(), "Android", "api/message.php");
        presenter2.extractUrl();
    }

    @Override
    public void onExtractUrlSuccess(String info) {
        try {
            String msgTitle = JsonHelper.getString(info, "title");
            String mMessage = !TextUtils.isEmpty(JsonHelper.getString(info, "content")) ? JsonHelper.getString(info, "content") : "[示例分享]";
            String imgUrl = !TextUtils.isEmpty(JsonHelper.getString(info, "image")) ? JsonHelper.getString(info, "image") : "assets://logo_icon";
            final ChatMessage msgBody = buildMessage(Integer.valueOf(item.getChatType()), "7", null, null, null, shareUrl, msgTitle);
            msgBody.setMessage(mMessage);
            msgBody.setImage(imgUrl);
            // Unlike the image and video sends, no media URLs are passed. Instead, msgTitle and
            // shareUrl go in the title and link arguments with content type "7".
            final SendMsgPresenter4Many sendMessage = new SendMsgPresenter4Many(null, null, null, spUtil.getUserId(), item.getTargetId(), Integer.valueOf(item.getChatType()), msgBody.getMessage(), "",
                    "", "7", msgTitle, shareUrl, "", spUtil.getAccount(), "Android", "api/message.php");
            sendMessage.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String response) {
                    saveSentMessage(Integer.valueOf(item.getChatType()), response, msgBody);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // The dialog field is nulled after closing so onExtractUrlError or a later
                    // result cannot dismiss it again.
                    if (chooseGroupDialog != null) {
                        chooseGroupDialog.dismiss();
                        chooseGroupDialog = null;
                    }
                }

                @Override
                public void onError(String error) {
                    saveFailedMessage(msgBody);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (chooseGroupDialog != null) {
                        chooseGroupDialog.dismiss();
                        chooseGroupDialog = null;
                    }
                }
            });
            sendMessage.send();
            if (!TextUtils.isEmpty(mMsgBodyToSendItem)) {
                final SendMsgPresenter4Many sendMessage2 = new SendMsgPresenter4Many(null, null, null, spUtil.getUserId(), item.getTargetId(), Integer.valueOf(item.getChatType()), mMsgBodyToSendItem, "",
                        "", "1", "", "", "", spUtil.getAccount(), "Android", "api/message.php");
                sendMessage2.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                    @Override
                    public void onSuccess(String response) {
                        try {

                            // The text is read from the field when this result arrives, so it
                            // reflects the latest startLinkForward call.
                            final ChatMessage msgBody2 = buildMessage(Integer.valueOf(item.getChatType()), "1", mMsgBodyToSendItem, null, null, null, null);
                            //保存发送的消息到数据库
                            msgBody2.setSending(true);
                            saveSentMessage(Integer.valueOf(item.getChatType()), response, msgBody2);

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception ex) {
                            Logger.log(TAG, "send msg error------" + ex.toString());
                        }
                    }

                    @Override
                    public void onError(String error) {

                        final ChatMessage msgBody2 = buildMessage(Integer.valueOf(item.getChatType()), "1", mMsgBodyToSendItem, null, null, null, null);
                        //保存发送失败的消息到数据库
                        msgBody2.setSending(true);
                        saveFailedMessage(msgBody2);

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
                sendMessage2.send();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (presenter2 != null) {
                presenter2 = null;
            }
        }
    }

    @Override
    public void onExtractUrlError(String errorInfo) {
        if (presenter2 != null) {
            presenter2 = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (chooseGroupDialog != null) {
            chooseGroupDialog.dismiss();
            chooseGroupDialog = null;
        }
    }
}
