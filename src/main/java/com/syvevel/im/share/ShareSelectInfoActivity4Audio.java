/*
 * Lets the user share an image, a link or a video to one of their recent chats; the launching
 * Intent's "type" extra picks which. onCreate reads the Intent extras and starts a fetch of recent
 * conversations. showLastFriends filters them into a list, and tapping a row opens a
 * ShareItemDialog whose send action calls compressAndSendImage, sendLinkShare or sendVideo with
 * chat type 1 (one-to-one) or 2 (group). Each path first uploads files or extracts link details,
 * then sends the main message and, when the user typed extra text, a second text message.
 * saveSentMessage or saveFailedMessage records each result and notifies the static
 * MessageSentListener, while chatInfo, progressDialog and the cached upload addresses are shared
 * by these asynchronous steps.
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

import com.syvevel.im.utils.LogUtils;
import com.tools.TimeUtil;
import com.syvevel.customView.ShareItemDialog;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenterWithListener;
import com.syvevel.im.Presenter.Im.forward.ShareLinkToFriendAc2;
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
import com.json.JsonHelper;
import com.log.Logger;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the RecentListView that receives showLastFriends and showError, and as the ShareCallback
 * that receives onExtractUrlSuccess and onExtractUrlError. The presenters built in onCreate and
 * sendLinkShare are passed this activity as their callback target.
 */
public class ShareSelectInfoActivity4Audio extends AppCompatActivity implements View.OnClickListener,ShareCallback,RecentListView {

    private ImageView back;
    private TextView chatting;
    private RecyclerView rencent_info;
    /**
     * All of these are read from Intent extras in onCreate. type is compared with IMAGE_SHARE,
     * LINK_SHARE and VIDEO_SHARE, and nothing happens when it matches none of them. For image and
     * video shares url is a local file path, since it is wrapped in new File(url) and measured by
     * size; for link shares it is the link itself. smallurl is the video thumbnail path, and
     * filesize is copied onto video messages.
     */
    private String type, url,shareContent, smallurl, filesize;
    private static final String TAG="ShareSelectInfoActivity";
    private static final String IMAGE_SHARE="image_share";
    private static final String LINK_SHARE="link_share";
    private static final String VIDEO_SHARE ="video";
    /**
     * Shared by every send path. Each completion callback dismisses it and sets it to null, so the
     * next send builds a fresh dialog; when a main message and a text message both finish,
     * whichever callback runs second finds it already null.
     */
    private LoadingDialog2 progressDialog;
    private SharePreferenceUtil spUtil;
    /**
     * Rebuilt in showLastFriends; adapter positions index straight into this list, so it must not
     * change while the adapter shows it.
     */
    private ArrayList<GroupMember>infos=new ArrayList<GroupMember>();
    private LastFriendPresenter fRecentRequest;
    private GroupRecentInfoAdapter infoAdapter;
    /**
     * The row the user tapped, set before any ShareItemDialog opens. buildChatMessage, every send
     * request and saveSentMessage read the target id and display names from it, so no send path
     * may run before a row has been tapped.
     */
    private GroupMember chatInfo;

    /**用于压缩视频的异步任务*/
    private VideoCompressTask mVideoCompressTask;
    /**上传视频的请求*/
    private UploadFilesPresenterWithListeners mUploadVideoRequest;
    /**
     * Remote addresses of the uploaded video and thumbnail. Once both are non-empty, uploadVideo
     * skips the upload and sends these again, so a second share of the same video from this screen
     * costs no new upload.
     */
    private String mRealVideoHttp, mThumbHttp;

    private ExtractUrlPresenter mLinkShareRequest;//根据url提取标题
    /**
     * Keeps the share dialog alive across the asynchronous link-title request, because
     * onExtractUrlSuccess and onExtractUrlError receive no dialog argument; both clear it after
     * dismissing.
     */
    private Dialog mDialog;
    /**
     * Remote addresses of the uploaded image and thumbnail, filled by the first successful image
     * upload and reused by uploadAndSendImage for later shares in this instance.
     */
    private String mRealImgHttp, mSmallImgHttp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested only when some other orientation is currently set.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 防止锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_recent_friend);
        back=(ImageView)findViewById(R.id.back);
        chatting=(TextView)findViewById(R.id.create_chatting);
        rencent_info=(RecyclerView)findViewById(R.id.rencent_info);
        back.setOnClickListener(this);
        chatting.setOnClickListener(this);
        spUtil = YjbApplication.getInstance().getSpUtil();
        // Starts the recent-conversation request right away; its result arrives asynchronously in
        // showLastFriends, or in showError on failure.
        fRecentRequest=new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/message.php");
        fRecentRequest.fetch();

        // Each extra may be missing and then reads as null. type is later used as
        // type.equals(...), so the launching Intent has to supply it or every tap and click
        // throws.
        Intent data=getIntent();
        type=data.getStringExtra("type");
        url=data.getStringExtra("url");
        shareContent=data.getStringExtra("content");
        smallurl=data.getStringExtra("smallurl");
        filesize=data.getStringExtra("filesize");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever upload, video compression or link-title request is still outstanding
        // and drops the reference, so onDestroy can run more than once without repeating a cancel.
        if (mUploadVideoRequest != null){
            mUploadVideoRequest.cancel();
            mUploadVideoRequest = null;
        }

        if (mVideoCompressTask != null){
            mVideoCompressTask.cancelCompress();
            mVideoCompressTask = null;
        }

        if (mLinkShareRequest != null){
            mLinkShareRequest.cancel();
            mLinkShareRequest=null;
        }

    }

    @Override
    public void showLastFriends(ArrayList<GroupMember> cInfos) {

        try{
            // Cleared first so a repeated delivery replaces the list instead of appending
            // duplicates.
            infos.clear();
            for (GroupMember memberInfo : cInfos) {
                // Only chat types "1" and "2" are kept, and a row whose target id is "6" is
                // dropped. For example, an entry with chat type "3" never appears, nor does a type
                // "1" entry with target id "6".
                if(memberInfo.getChatType().equals("1") || memberInfo.getChatType().equals("2")){
                    if(!memberInfo.getTargetId().equals("6")){
                        infos.add(memberInfo);
                    }
                }
            }

            // With nothing left after filtering, no adapter or layout manager is set and the
            // RecyclerView stays blank.
            if(infos.size()>0){

                LogUtils.e(TAG, "data===" + infos);
                infoAdapter = new GroupRecentInfoAdapter(this, infos);
                rencent_info.setLayoutManager(new LinearLayoutManager(this));
                rencent_info.setAdapter(infoAdapter);
                infoAdapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        LogUtils.e(TAG, "position==" + position);
                        LogUtils.e(TAG,"mType=="+type);
                        // Stored before any dialog is built, because the send methods run later
                        // from the dialog and read the target from this field rather than from
                        // position.
                        chatInfo=infos.get(position);

                                //单聊
                                if (infos.get(position).getChatType().equals("1")){
                                    // For one-to-one chats the dialog title is the user name, or
                                    // an empty string when that is empty.
                                    String toTitle = "";
                                    if (!TextUtils.isEmpty(infos.get(position).getUserName())){
                                        toTitle = infos.get(position).getUserName();
                                    }

                                    if (type.equals(IMAGE_SHARE)){//转发图片  单聊
                                        // Image dialog: the third argument is true only when
                                        // shareContent is non-empty, and url is passed as the
                                        // preview. The link dialog below always passes true, and
                                        // the video dialog passes smallurl instead of url.
                                        ShareItemDialog sDialog = new ShareItemDialog(ShareSelectInfoActivity4Audio.this, 1, !TextUtils.isEmpty(shareContent), url, toTitle,shareContent);
                                        sDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                            @Override
                                            public void onSend(ShareItemDialog dialog, String content) {
                                                compressAndSendImage(1, content, dialog);
                                            }
                                        });
                                        // Choosing the group option only closes the dialog; no
                                        // share is sent from it.
                                        sDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                            @Override
                                            public void onGroupSelect(ShareItemDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        sDialog.show();
                                    }

                                    if (type.equals(LINK_SHARE)){//转发链接  单聊
                                        ShareItemDialog sDialog = new ShareItemDialog(ShareSelectInfoActivity4Audio.this, 3, true, url, toTitle,shareContent);
                                        sDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                            @Override
                                            public void onSend(ShareItemDialog dialog, String content) {
                                                sendLinkShare(1, content, dialog);
                                            }
                                        });
                                        sDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                            @Override
                                            public void onGroupSelect(ShareItemDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        sDialog.show();
                                    }

                                    if (type.equals(VIDEO_SHARE)){//转发视频   单聊
                                        ShareItemDialog sDialog = new ShareItemDialog(ShareSelectInfoActivity4Audio.this, 2, !TextUtils.isEmpty(shareContent), smallurl, toTitle,shareContent);
                                        sDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                            @Override
                                            public void onSend(ShareItemDialog dialog, String content) {
                                                sendVideo(1, content, dialog);
                                            }
                                        });
                                        sDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                            @Override
                                            public void onGroupSelect(ShareItemDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        sDialog.show();
                                    }

                                }

                                //群聊
                                if (infos.get(position).getChatType().equals("2")){
                                    String toTitle ="";
                                    // A group with exactly one member is titled by the user name,
                                    // which may leave the title empty. Otherwise the group name is
                                    // used, falling back to a fixed default when it is empty.
                                    if (infos.get(position).getMembers().size()==1){
                                        if (!TextUtils.isEmpty(infos.get(position).getUserName())){
                                            toTitle = infos.get(position).getUserName();
                                        }
                                    }else{
                                        if (!TextUtils.isEmpty(infos.get(position).getGroupName())){
                                            toTitle = infos.get(position).getGroupName();
                                        }else{
                                            toTitle = "星悦群聊";
                                        }
                                    }

                                    if (type.equals(IMAGE_SHARE)){//转发图片  群聊
                                        ShareItemDialog sDialog = new ShareItemDialog(ShareSelectInfoActivity4Audio.this, 1, !TextUtils.isEmpty(shareContent), url, toTitle,shareContent);
                                        sDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                            @Override
                                            public void onSend(ShareItemDialog dialog, String content) {
                                                compressAndSendImage(2, content, dialog);
                                            }
                                        });
                                        sDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                            @Override
                                            public void onGroupSelect(ShareItemDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        sDialog.show();
                                    }

                                    if (type.equals(LINK_SHARE)){//转发链接  群聊
                                        ShareItemDialog sDialog = new ShareItemDialog(ShareSelectInfoActivity4Audio.this, 3, true, url, toTitle,shareContent);
                                        sDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                            @Override
                                            public void onSend(ShareItemDialog dialog, String content) {
                                                sendLinkShare(2, content, dialog);
                                            }
                                        });
                                        sDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                            @Override
                                            public void onGroupSelect(ShareItemDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        sDialog.show();
                                    }

                                    if (type.equals(VIDEO_SHARE)){//转发视频   群聊
                                        ShareItemDialog sDialog = new ShareItemDialog(ShareSelectInfoActivity4Audio.this, 2, !TextUtils.isEmpty(shareContent), smallurl, toTitle,shareContent);
                                        sDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                            @Override
                                            public void onSend(ShareItemDialog dialog, String content) {
                                                sendVideo(2, content, dialog);
                                            }
                                        });
                                        sDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                            @Override
                                            public void onGroupSelect(ShareItemDialog dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        sDialog.show();
                                    }

                                }
                    }
                });
            }
        }catch (Exception e){
            // Any exception here, such as a null chat type or target id, is only printed, and
            // infos may be left partly filled without an adapter showing it.
            e.printStackTrace();
        }
    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()){
                case R.id.back:
                    finish();
                    break;

                // Hands the same payload to a separate chooser activity picked by type; this
                // activity stays on the back stack and no message is sent from here.
                case R.id.create_chatting:

                    if (type.equals(IMAGE_SHARE)) {
                        Intent i=new Intent(this,ShareLinkToFriendAc3.class);
                        if (!TextUtils.isEmpty(shareContent)){
                            i.putExtra("content",shareContent);
                        }
                        i.putExtra("url",url);
                        startActivity(i);
                    }
                    if(type.equals(LINK_SHARE)){
                        Intent i=new Intent(this,ShareLinkToFriendAc2.class);
                        if (!TextUtils.isEmpty(shareContent)){
                            i.putExtra("content",shareContent);
                        }
                        i.putExtra("url",url);
                        startActivity(i);
                    }
                    if(type.equals(VIDEO_SHARE)){
                        Intent i=new Intent(this,ShareVideo2FriendAc.class);
                        if (!TextUtils.isEmpty(shareContent)){
                            i.putExtra("content",shareContent);
                        }
                        i.putExtra("url",url);
                        i.putExtra("smallurl",smallurl);
                        // Re-measures the video with unit code 3, the same measure sendVideo
                        // compares with 2.5, and sends that number as a string in place of the
                        // filesize extra this activity received.
                        double size= FileSizeUtils.getSizeIn(url,3);
                        i.putExtra("filesize", String.valueOf(size));
                        startActivity(i);
                    }

                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The parameter type is the chat type (1 or 2) and hides the share-type field of the same
     * name. The image is measured with unit code 2; above 600 the original is recompressed to at
     * most 720x1280 JPEG and a 320x480 quality-40 thumbnail is made from that result, otherwise
     * the original is kept and only the thumbnail is made. Both compressions finish on the calling
     * thread before uploadAndSendImage starts, so the loading dialog is shown first.
     */
    private void compressAndSendImage(int type, String shareContent, final Dialog dialog) {

        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this);
        }
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();

        Double originalSize = new Double(FileSizeUtils.getSizeIn(url, 2));
        Double size = new Double("600");
        File compressFile;
        // The comparison is strict: a measured 600 keeps the original, 600.5 compresses it. For
        // example 800 goes through both compressions, while 450 only gets a thumbnail.
        if (originalSize.compareTo(size) > 0) {
            Logger.log(TAG, "图片大于600k 压缩");
            //大于600k的 发送压缩后的原图和缩略图
            File file = new Compressor.Builder(this).setMaxWidth(720.0F).setMaxHeight(1280.0F)
                    .setQuality(100).setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.ARGB_8888).setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/")
                    .build().compressToFile(new File(url));
            Logger.log(TAG, "压缩后的原图地址"+file.getAbsolutePath());
            // The thumbnail is made from the already compressed file, not from the original at
            // url.
            compressFile = new Compressor.Builder(this).setMaxWidth(320.0F).setMaxHeight(480.0F)
                    .setQuality(40).setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.RGB_565).setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                    .build().compressToFile(file);
            Logger.log(TAG, "压缩后的缩略图地址" +compressFile.getAbsolutePath());
            uploadAndSendImage(type, file.getAbsolutePath(), compressFile.getAbsolutePath(), shareContent, dialog);
        } else {
            //不大于600k   发送原图和缩略图
            Logger.log(TAG, "图片不大于600k   不压缩原图");
            compressFile = new Compressor.Builder(this).setMaxWidth(320.0F).setMaxHeight(480.0F)
                    .setQuality(40).setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.RGB_565).setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                    .build().compressToFile(new File(url));
            Logger.log(TAG, "压缩后的缩略图地址"+compressFile.getAbsolutePath());
            uploadAndSendImage(type, url, compressFile.getAbsolutePath(), shareContent, dialog);
        }
    }
    /**
     * Builds a local type "2" message from the two file paths, then either sends it at once with
     * the cached remote addresses or uploads [original, thumbnail] first. The upload result is
     * read in that same order, index 0 original and index 1 thumbnail, so the path list order must
     * not change.
     */
    private void uploadAndSendImage(final int chatType, String filePath, String thumbnailPath, final String shareContent, final Dialog dialog) {
        // 已上传过的图片直接发送，否则先上传再发送

        try {
            final ChatMessage msg = buildChatMessage(chatType, "2", null, thumbnailPath, filePath, null, null);
            msg.setPicMsgSend(true);

            ArrayList<String> path = new ArrayList<String>();//分别是原始图片地址和缩略图地址
            path.add(filePath);
            path.add(thumbnailPath);

            LogUtils.e(TAG,"mRealImgHttp==="+mRealImgHttp);
            LogUtils.e(TAG,"mSmallImgHttp==="+mSmallImgHttp);
            // Both cached addresses must be present. The cache is not keyed by file path, which
            // holds here because url is only set in onCreate, so every send from one instance
            // shares the same image.
            if (!TextUtils.isEmpty(mSmallImgHttp) && !TextUtils.isEmpty(mRealImgHttp)){
                ArrayList<String> urlPaths = new ArrayList<String>();//分别是原始图片地址和缩略图地址
                urlPaths.add(mRealImgHttp);
                urlPaths.add(mSmallImgHttp);
                sendImageMessages(urlPaths, msg, chatType, dialog, shareContent);
            } else {
                // The path list order (original, then thumbnail) is what onSuccess relies on when
                // it reads detailAddress.
                UploadOneImagePresenterWithListener request = new UploadOneImagePresenterWithListener(null, path, spUtil.getUserId(), "Android", "http://im.example/api/upload_image.php");
                request.setListener(new UploadOneImagePresenterWithListener.UploadOneImageResultListener() {
                    @Override
                    public void onSuccess(ArrayList<String> detailAddress) {
                        try {
                            // Cached before sending, so picking another row and sending again
                            // reuses these addresses instead of uploading once more.
                            mRealImgHttp=detailAddress.get(0);
                            mSmallImgHttp=detailAddress.get(1);
                            sendImageMessages(detailAddress, msg, chatType, dialog, shareContent);
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        try {
                            // On upload failure the message is recorded as failed and the loading
                            // dialog closed; the finally block closes the share dialog even if
                            // saving throws.
                            saveFailedMessage(msg);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        } finally {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
                request.uploadOneImage();

            }
        } catch (Exception e) {
            // Any exception while building the message or starting the upload is only logged; no
            // failure is recorded and no callback runs.
            Logger.log(TAG, "保存图片异常--->" + e.toString());
        }
    }

    private void sendImageMessages(ArrayList<String> urlPaths,final ChatMessage msg,final int chatType,final Dialog dialog, final String shareContent) {
        Logger.log(TAG, "原始图片地址path------->" +urlPaths.get(0));
        Logger.log(TAG, "缩略图图片地址path------->" + urlPaths.get(1));
        msg.setMsgSendStatus(true);
        msg.setMsgSending(false);

        //发送图片消息
        SendMsgPresenter4Many sendMsgRequest = new SendMsgPresenter4Many(null, null, null,
                spUtil.getUserIdentifier(),  chatInfo.getTargetId(),  chatType,
                msg.getMessage(),
                "http://" + urlPaths.get(1), "http://" + urlPaths.get(0), "2",
                "", "","",  spUtil.getUserId(), "Android","api/message.php");
        // Success saves the message with the server id and time and closes the loading dialog;
        // finally always closes the share dialog, even if saving throws.
        sendMsgRequest.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String detailData) {
                try {
                    saveSentMessage(chatType, detailData, msg);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                } catch (Exception e) {
                    Logger.log(TAG, "send msg error------" + e.toString());
                } finally {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(String detailResult) {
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
        sendMsgRequest.send();


        //发送文本消息
        if (!TextUtils.isEmpty(shareContent)){
            SendMsgPresenter4Many sendTxtMsgRequest = new SendMsgPresenter4Many(null, null, null,
                    spUtil.getUserIdentifier(),  chatInfo.getTargetId(),  chatType,
                    shareContent,
                    "", "", "1",
                    "", "","",   spUtil.getUserId(), "Android","api/message.php");
            sendTxtMsgRequest.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String detailData) {
                    try {
                        // The text message is built only once the reply arrives, so its temporary
                        // id and timestamp reflect reply time, not send time.
                        ChatMessage textMsg = buildChatMessage(chatType, "1", shareContent, null, null, null, null);
                        textMsg.setSending(true);
                        saveSentMessage(chatType, detailData, textMsg);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                    } catch (Exception e) {
                        Logger.log(TAG, "send msg error------" + e.toString());
                    }
                }

                @Override
                public void onError(String detailResult) {
                    ChatMessage textMsg = buildChatMessage(chatType, "1", shareContent, null, null, null, null);
                    textMsg.setSending(true);
                    saveFailedMessage(textMsg);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

            });
            sendTxtMsgRequest.send();
        }

    }

    /**
     * Static, so a listener set through setMessageSentListener is shared by every instance and
     * kept until replaced. saveSentMessage and saveFailedMessage both call it, so it receives
     * failed messages as well as sent ones.
     */
    private static MessageSentListener sendListener;
    public static void setMessageSentListener(final MessageSentListener listener) {
        sendListener = listener;
    }
    public interface MessageSentListener {
        void onMessageSent(ChatMessage chatMessage);
    }
    /**
     * Reads the "data" object from the server reply, takes message_id as the message's id and
     * create_time in seconds as its date, then notifies the chat through MessageUtils for chat
     * type 1 or GroupMsgUtils for type 2. The local store is only updated when containsMessage
     * reports the message; nothing is inserted here. Every call shows a success toast, so an image
     * plus text share shows two.
     */
    private void saveSentMessage(int chatType, String detailData, final ChatMessage msg) {
        //用服务器返回的id和时间更新消息，再保存到数据库
        String data = JsonHelper.getString2(detailData, "data");
        msg.setMsgIdAlt(String.valueOf(JsonHelper.getString2(data, "message_id")));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // create_time is in seconds; for example "1500000000" becomes 1500000000000
            // milliseconds. A missing or non-numeric value is caught below, leaving the date and
            // display time set by buildChatMessage.
            Date createTime = new Date(Long.parseLong(JsonHelper.getString2(data, "create_time")) * 1000);
            // Formatting and re-parsing drops the millisecond part, because the pattern only goes
            // down to seconds.
            Date curDate = formatter.parse(formatter.format(createTime));
            msg.setDate(curDate);
            msg.setShowTimeStr(TimeUtil.formatShowTime(formatter.format(curDate)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A chat type other than 1 or 2 gets neither notification but is still marked sent and
        // stored.
        if (chatType == 1) {
            MessageUtils.sendMessageType04(spUtil.getUserIdentifier(),  chatInfo.getTargetId(), msg.getMsgIdAlt());
        }
        if (chatType == 2) {
            GroupMsgUtils.sendGroupMessage(chatInfo.getTargetId(), msg.getMsgIdAlt());
        }
        msg.setMsgSendStatus(true);
        msg.setMsgSending(false);
        msg.setReaded(true);
        msg.setMsgId(spUtil.getUserId());
        // The shared message DAO is created lazily for the current user id if no earlier code has
        // set it.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        boolean isExist = YjbApplication.messageDao.containsMessage(spUtil.getUserId(), msg);
        if (isExist) {
            YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
        }
        ToastUtils2.showToast(this,"发送成功");
        if (sendListener!=null){
            sendListener.onMessageSent(msg);
        }
    }

    /**
     * Marks the message as failed and not sending, keeps the temporary id from buildChatMessage,
     * and updates the stored copy only when it already exists. It then shows a failure toast and
     * passes the message to the listener, the same steps saveSentMessage follows apart from the
     * server fields.
     */
    private void saveFailedMessage(final ChatMessage msg) {
        msg.setMsgSendStatus(false);
        msg.setMsgSending(false);
        msg.setReaded(true);//默认是已读
        msg.setMsgId(spUtil.getUserId());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        boolean isExist = YjbApplication.messageDao.containsMessage(spUtil.getUserId(), msg);
        if (isExist) {
            YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
        }
        ToastUtils2.showToast(this, "发送失败，请重试");
        if (sendListener!=null){
            sendListener.onMessageSent(msg);
        }
    }

    private ChatMessage buildChatMessage(int chatType, String msgType, String content, String thumb, String original, String blogUrl, String blogTitle) {
        ChatMessage msg = new ChatMessage();
        switch (Integer.valueOf(msgType)) {
            case 2:
                msg.setMessage("[图片]");
                msg.setImage("file:/" + thumb);
                msg.setRealImage("file:/" + original);
                msg.setPicMsgSend(true);
                break;
            case 3:
                msg.setVoiceMsgSend(true);
                msg.setMessage("[语音]");
                msg.setImage(thumb);
                msg.setRealImage(original);
                break;
            case 1:
                msg.setMessage(content);
                msg.setSending(true);
                break;
            case 101:
                msg.isPicEmotionMsgSend = true;
                msg.setMessage("[动态表情]");
                msg.setImage("http://" + thumb);
                break;
            case 7:
                msg.setSendShareMsg(true);
                msg.setMessage("[分享消息]");
                msg.setUrlBlog(blogUrl);
                msg.setUrlTitle(blogTitle);
                break;
            case 4:
                msg.setVideoMsgSend(true);
                msg.setMessage("[视频]");
                msg.setImage("file:/" + thumb);
                msg.setRealImage("file:/" + original);
                break;
        }
        // setNickname is called again further down with getNickName, and that later value is the
        // one the message keeps.
        msg.setNickname(spUtil.getNick());
        msg.setUserId(spUtil.getUserId());
        msg.setFrom(spUtil.getUserId());
                // Recipient name precedence for one-to-one chats: remark, then nickname, then user
                // name, then a fixed fallback string.
                msg.setTo(!TextUtils.isEmpty(chatInfo.getRemark()) ? chatInfo.getRemark() : !TextUtils.isEmpty(chatInfo.getNickName()) ? chatInfo.getNickName() : !TextUtils.isEmpty(chatInfo.getUserName()) ? chatInfo.getUserName() : "星悦土豪金不存在");
        // For group chats the one-to-one name is replaced by the group name, or a default when it
        // is empty.
        if (chatType == 2) {
            msg.setTo(!TextUtils.isEmpty(chatInfo.getGroupName()) ? chatInfo.getGroupName() : "星悦群聊");
        }
        msg.setTouserid(chatInfo.getTargetId());
        msg.setFrouserid(spUtil.getUserIdentifier());
        msg.setNickname(spUtil.getNickName());
        msg.setMsgId(spUtil.getUserId());
        msg.setHeadImg(spUtil.getHeadImageUrl());
        msg.setType(chatType);
        msg.setMsgType(msgType);
        msg.setReaded(true);//自己发的默认是已读
        msg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));//为消息从发送到显示设置一个过渡id，当消息发送成功后，从服务器获取到真实id，再更新界面与数据库中的数据
        msg.setMsgSendStatus(true);
        msg.setMsgSending(true);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Formats the current time and parses it back, which drops milliseconds; for example
            // 12:00:00.750 becomes 12:00:00.000.
            msg.setDate(formatter.parse(formatter.format(System.currentTimeMillis())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            msg.setShowTimeStr(TimeUtil.formatShowTime(formatter.format(msg.getDate())));
        } catch (NumberFormatException | java.text.ParseException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * This uploads the video together with the thumbnail. Above the size threshold a compression
     * task runs first, and its output replaces the original path when it succeeds. The upload
     * starts on either outcome of that task, so a failed
     * compression does not stop the share.
     */
    private void sendVideo(final int chatType,final String shareContent,final Dialog dialog) {

        // The loading dialog stays up through compression, upload and sending, and is closed by
        // whichever send or upload callback finishes.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this);
        }
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();

        // Index 0 holds the video and index 1 the thumbnail; uploadVideo, sendVideoMessages and
        // the failure path all read this order.
        final ArrayList<String> filepaths = new ArrayList<String>();//存放待上传视频的路径
        filepaths.add(url);
        filepaths.add(smallurl);

        //需要压缩 只压缩原视频
        Double originalSize = new Double(FileSizeUtils.getSizeIn(url, 3));
        // Measured with unit code 3 and compared strictly: a measured 3.0 is compressed, while
        // exactly 2.5 or below is uploaded as is.
        Double size = new Double("2.5");

        if (originalSize.compareTo(size) > 0) {
            Logger.log(TAG, "视频大于2.5M需要压缩");
            // Kept in a field so onDestroy can cancel the compression if the activity closes
            // before it ends.
            mVideoCompressTask = new VideoCompressTask(this, url);
            mVideoCompressTask.setSuccessListener(new VideoCompressTask.SuccessCallback() {
                @Override
                public void onSuccess(String newPath) {
                    // Only the video path is replaced; the thumbnail at index 1 stays smallurl.
                    filepaths.set(0, newPath);
                    uploadVideo(filepaths, chatType, shareContent, dialog);
                }
            });
            mVideoCompressTask.setFailureListener(new VideoCompressTask.FailureCallback() {
                @Override
                public void onFailure(String message) {

                    // On failure the uncompressed original still at index 0 is uploaded, so the
                    // share goes ahead.
                    uploadVideo(filepaths, chatType, shareContent, dialog);
                }
            });
            mVideoCompressTask.execute();
        } else {
            Logger.log(TAG, "视频小于2.5M 不 需要压缩");
            //可以直接上传
            uploadVideo(filepaths, chatType, shareContent, dialog);
        }
    }


    /**
     * 视频和缩略图都已上传过，直接调用接口将其发送出去
     * 否则先上传视频和缩略图，然后再发送
     *
     * @param filepaths     原视频地址和缩略图地址
     * @param chatType
     * @param shareContent  附加文字
     * @param dialog
     */
    private void uploadVideo(ArrayList<String> filepaths, final int chatType, final String shareContent, final Dialog dialog) {
        // Both cached addresses must be present to skip the upload; like the image cache it is not
        // keyed by path, which holds because url is fixed for this instance.
        if (!TextUtils.isEmpty(mRealVideoHttp) && !TextUtils.isEmpty(mThumbHttp)){
            ArrayList<String> urlPaths = new ArrayList<String>();//分别是原始视频地址和缩略图地址
            urlPaths.add(mRealVideoHttp);
            urlPaths.add(mThumbHttp);
            sendVideoMessages(urlPaths, chatType, filepaths, dialog, shareContent);
        } else {
            // Kept in a field so onDestroy can cancel it; both callbacks clear it once the upload
            // ends.
            mUploadVideoRequest = new UploadFilesPresenterWithListeners(null, null, filepaths, spUtil.getUserId(), "Android",  "http://im.example/api/file.php");
            mUploadVideoRequest.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                @Override
                public void onSuccess(ArrayList<String> uploadResult) {
                    try {
                        // The result is read in the same order as filepaths: index 0 the video
                        // address, index 1 the thumbnail.
                        Logger.log(TAG, "原始视频地址path------->" + uploadResult.get(0));
                        Logger.log(TAG, "视频缩略图地址path------->" + uploadResult.get(1));
                        mRealVideoHttp = uploadResult.get(0);
                        mThumbHttp = uploadResult.get(1);
                        sendVideoMessages(uploadResult, chatType, filepaths, dialog, shareContent);
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        if (mUploadVideoRequest != null) {
                            mUploadVideoRequest = null;
                        }
                    }
                }

                @Override
                public void onError(String detailResult) {
                    if (mUploadVideoRequest != null) {
                        mUploadVideoRequest = null;
                    }
                    // A failed upload still records a video message built from the local paths, so
                    // it is saved as failed with the received filesize.
                    ChatMessage msg = buildChatMessage(chatType, "4", null, filepaths.get(1), filepaths.get(0), null, null);
                    msg.setFileSize(filesize);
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
            mUploadVideoRequest.uploadFiles();
        }
    }

    private void sendVideoMessages(ArrayList<String> uploadResult,final int chatType, ArrayList<String> filepaths, final Dialog dialog, final String shareContent) {

        final ChatMessage msg = buildChatMessage(chatType, "4", null, filepaths.get(1), filepaths.get(0), null, null);
        msg.setVideoMsgSend(true);
        msg.mVideoAddr = uploadResult.get(0);
        msg.mVideoThumbnail = uploadResult.get(1);
        // filesize comes from the launching Intent and is null when that extra was missing; the
        // same value is passed to the send request.
        msg.setFileSize(filesize);

        SendMsgPresenter4Many sendMsgRequest = new SendMsgPresenter4Many(null, null, null,
                spUtil.getUserIdentifier(),  chatInfo.getTargetId(),  chatType,
                msg.getMessage(), "http://" + uploadResult.get(1), "http://" + uploadResult.get(0), "4",
                "",
                "", msg.getFileSize(),  spUtil.getUserId(), "Android", "api/message.php");
        sendMsgRequest.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String detailData) {
                saveSentMessage(chatType, detailData, msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(String detailResult) {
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
        sendMsgRequest.send();

        // Only non-empty text is sent; its callbacks close the loading dialog but never the share
        // dialog.
        if (!TextUtils.isEmpty(shareContent)){
            SendMsgPresenter4Many sendTxtMsgRequest = new SendMsgPresenter4Many(null, null, null,
                    spUtil.getUserIdentifier(),  chatInfo.getTargetId(),  chatType,
                    shareContent,
                    "", "", "1",
                    "", "","",   spUtil.getUserId(), "Android","api/message.php");
            sendTxtMsgRequest.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String detailData) {
                    try {
                        ChatMessage textMsg = buildChatMessage(chatType, "1", shareContent, null, null, null, null);
                        textMsg.setSending(true);
                        saveSentMessage(chatType, detailData, textMsg);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                    } catch (Exception e) {
                        Logger.log(TAG, "send msg error------" + e.toString());
                    }
                }

                @Override
                public void onError(String detailResult) {
                    ChatMessage textMsg = buildChatMessage(chatType, "1", shareContent, null, null, null, null);
                    textMsg.setSending(true);
                    saveFailedMessage(textMsg);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

            });
            sendTxtMsgRequest.send();
        }
    }


    //分享链接时先根据url提取标题，提取结果在onShareInfoLoaded中发送
    private String pendingContent;
    /**
     * Only stores the share dialog and the typed text in fields and starts the link-title request;
     * the actual sends happen in onExtractUrlSuccess. That callback takes the chat type from
     * chatInfo.getChatType() instead of this chatType argument.
     */
    private void sendLinkShare(final int chatType,final String shareContent,final Dialog dialog){
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this);
        }
        this.mDialog = dialog;
        this.pendingContent = shareContent;
        progressDialog.setMessage("数据提交中,请稍后...");
        progressDialog.show();
        // The presenter is given this activity as its ShareCallback, so its result comes back
        // through onExtractUrlSuccess or onExtractUrlError.
        mLinkShareRequest = new ExtractUrlPresenter(this, url,YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/message.php");
        mLinkShareRequest.extractUrl();
    }

    @Override
    public void onExtractUrlSuccess(String linkTitle) {
        try {
            String title = JsonHelper.getString2(linkTitle, "title");
            String content = "[星悦分享]";
            // An empty or missing content value keeps a fixed default text.
            if (!TextUtils.isEmpty(JsonHelper.getString2(linkTitle, "content"))){
                content = JsonHelper.getString2(linkTitle, "content");
            }
            // Without an image in the reply, the message shows a bundled asset image.
            String image = "assets://logo_icon";
            if (!TextUtils.isEmpty(JsonHelper.getString2(linkTitle, "image"))){
                image = JsonHelper.getString2(linkTitle, "image");
            }
            // The chat type is parsed from the tapped row's string each time it is used; for
            // example "2" becomes 2 and selects the group notification in saveSentMessage.
            final ChatMessage msg = buildChatMessage(Integer.valueOf(chatInfo.getChatType()), "7", null, null, null, url,title);
            // Replaces the placeholder text set by buildChatMessage for type 7 with the extracted
            // content, and sets the preview image.
            msg.setMessage(content);
            msg.setImage(image);

            //发送链接
            SendMsgPresenter4Many sendMsgRequest = new SendMsgPresenter4Many(null, null, null,
                    spUtil.getUserIdentifier(),  chatInfo.getTargetId(),  Integer.valueOf(chatInfo.getChatType()),
                    msg.getMessage(),
                    "", "", "7",
                    title,
                    url,
                    "",  spUtil.getUserId(), "Android","api/message.php");
            sendMsgRequest.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String detailData) {
                    saveSentMessage( Integer.valueOf(chatInfo.getChatType()), detailData, msg);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Cleared after dismissing so a later error callback does not dismiss the same
                    // dialog again.
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }

                @Override
                public void onError(String detailResult) {
                    saveFailedMessage(msg);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }

            });
            sendMsgRequest.send();

            //如果需要补发一句话 文本消息
            if (!TextUtils.isEmpty(pendingContent)){
                SendMsgPresenter4Many sendTxtMsgRequest = new SendMsgPresenter4Many(null, null, null,
                        spUtil.getUserIdentifier(),  chatInfo.getTargetId(),  Integer.valueOf(chatInfo.getChatType()),
                        pendingContent,
                        "", "", "1",
                        "", "","",   spUtil.getUserId(), "Android","api/message.php");
                sendTxtMsgRequest.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                    @Override
                    public void onSuccess(String detailData) {
                        try {
                            ChatMessage textMsg = buildChatMessage(Integer.valueOf(chatInfo.getChatType()), "1", pendingContent, null, null, null, null);
                            textMsg.setSending(true);
                            saveSentMessage(Integer.valueOf(chatInfo.getChatType()), detailData, textMsg);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                        } catch (Exception e) {
                            Logger.log(TAG, "send msg error------" + e.toString());
                        }
                    }

                    @Override
                    public void onError(String detailResult) {
                        ChatMessage textMsg = buildChatMessage(Integer.valueOf(chatInfo.getChatType()), "1", pendingContent, null, null, null, null);
                        textMsg.setSending(true);
                        saveFailedMessage(textMsg);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                });
                sendTxtMsgRequest.send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared on success and on exception alike, so onDestroy has nothing left to cancel.
            if (mLinkShareRequest != null) {
                mLinkShareRequest = null;
            }
        }
    }

    @Override
    public void onExtractUrlError(String message) {
        if (mLinkShareRequest != null){
            mLinkShareRequest=null;
        }
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog=null;
        }
        if (mDialog != null){
            mDialog.dismiss();
            mDialog=null;
        }
    }

}
