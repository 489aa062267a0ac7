/*
 * Lets the user pick a recent chat from a list and send it the image, link or video named in the
 * launching intent, optionally followed by a text message typed in the confirmation dialog.
 * LastFriendPresenter supplies the chats to showLastFriends, and tapping a row opens a
 * ShareItemDialog whose send button starts prepareImageShare, prepareVideoShare or shareLink.
 * Images are compressed and uploaded, videos are compressed when large and then uploaded, and
 * links are first looked up by ExtractUrlPresenter, which continues in onExtractUrlSuccess or
 * onExtractUrlError. Every outcome is stored through saveSentMessage or saveFailedMessage, which
 * also notify the static SendCallback. Server URLs from a finished upload are cached in fields, so
 * a later send of the same kind from this instance skips the upload.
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
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.LastFriendPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenterWithListener;
import com.syvevel.im.Presenter.Im.forward.ShareLinkToGroupAc2;
import com.syvevel.im.Presenter.Im.forward.ShareLinkToGroupAc3;
import com.syvevel.im.Presenter.Im.forward.ShareVideo2GroupAc;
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
 * 分享选择转发的群、好友
 *
 */

public class ShareSelectGroupInfoActivity extends AppCompatActivity implements View.OnClickListener,
        ShareCallback, RecentListView {
    /**
     * Values of the "type" intent extra. onItemClick and onClick compare shareType against each of
     * them, so any other value makes a tap or the create button do nothing.
     */
    private static final String IMAGE_SHARE = "image_share";
    private static final String LINK_SHARE = "link_share";
    private static final String VIDEO_SHARE = "video";
    private static final String TAG = "ShareSelectGroupInfoActivity";
    private TextView createButton;
    private ImageView backButton;

    /*列表*/
    private RecyclerView recentList;

    /**
     * Rows shown in the list after filtering in showLastFriends; adapter positions index straight
     * into this list.
     */
    private ArrayList<GroupMember> itemList = new ArrayList<GroupMember>();
    private GroupRecentInfoAdapter adapter;

    private SharePreferenceUtil spUtil;

    /**
     * Copied from the launching intent in initViews. For images and videos shareUrl is a local
     * file path, since it is sized and compressed; for links it is a web address, since it goes to
     * ExtractUrlPresenter and into the share message.
     */
    private String shareType;

    private String shareUrl, shareContent;

    /**
     * Static so a caller can register it without an instance; saveSentMessage and
     * saveFailedMessage pass every saved message to it, sent or failed.
     */
    private static SendCallback callback;

    /**
     * Shared loading dialog. The prepare methods and shareLink create it on demand, and each
     * callback that dismisses it also sets it to null, so the next send builds a new one.
     */
    private LoadingDialog2 dialog;

    /**
     * smallUrl is the video thumbnail path uploaded next to the video. fileSize is the size string
     * from the intent and is attached to video messages; the locals named fileSize in
     * prepareImageShare and prepareVideoShare hide it.
     */
    private String smallUrl;
    private String fileSize;

    /**
     * Server results of the last successful upload. When both values of a pair are non-empty, the
     * next send of that kind reuses them instead of uploading again; onDestroy clears them.
     */
    private String uploadedVideoUrl;
    private String uploadedVideoThumb;
    private String uploadedImageUrl;
    private String uploadedImageThumb;

    /**
     * Work that may still be running. onDestroy cancels all three; linkTask and videoUploader are
     * also set to null when their callbacks run.
     */
    private ExtractUrlPresenter linkTask;
    private VideoCompressTask videoCompressor;

    private UploadFilesPresenterWithListeners videoUploader;

    /**
     * Used only by the link path. The lookup result reaches onExtractUrlSuccess without the dialog
     * and typed text that shareLink received, so shareLink parks them here.
     */
    private Dialog dialog2;
    private String previousMsg;

    /**
     * Row tapped last. buildMessage, every sender and saveSentMessage read its chat id, names or
     * chat type, so it has to be set before any send path starts.
     */
    private GroupMember selectedItem;

    private LastFriendPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //固定竖直方向
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Only changes the orientation when it isn't already portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Keeps the display awake while this activity is in the foreground, including during
        // compression and upload.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_recent_friend);

        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        createButton = (TextView) findViewById(R.id.create_chatting);
        recentList = (RecyclerView) findViewById(R.id.rencent_info);

        backButton.setOnClickListener(this);
        createButton.setOnClickListener(this);

        spUtil = YjbApplication.getInstance().getSpUtil();

        // Starts loading the recent chats with this activity as the presenter's view;
        // showLastFriends is the method that turns the result into the list.
        presenter = new LastFriendPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
        presenter.fetch();

        Intent intent = getIntent();
        // These extras are read only on tap or send, not here, so they just need to be present by
        // the time the user acts.
        shareType = intent.getStringExtra("type");
        shareUrl = intent.getStringExtra("url");
        shareContent = intent.getStringExtra("content");
        smallUrl = intent.getStringExtra("smallurl");
        fileSize = intent.getStringExtra("filesize");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cached upload URLs exist only for this instance; a new instance always uploads the
        // file again.
        if (uploadedVideoThumb != null) {
            uploadedVideoThumb = null;
        }
        if (uploadedVideoUrl != null) {
            uploadedVideoUrl = null;
        }
        if (uploadedImageUrl != null) {
            uploadedImageUrl = null;
        }
        if (uploadedImageThumb != null) {
            uploadedImageThumb = null;
        }
        // Stops the upload, compression and link lookup that may still be running, then drops the
        // references.
        if (videoUploader != null) {
            videoUploader.cancel();
            videoUploader = null;
        }
        if (videoCompressor != null) {
            videoCompressor.cancelCompress();
            videoCompressor = null;
        }
        if (linkTask != null) {
            linkTask.cancel();
            linkTask = null;
        }
    }

    @Override
    public void showLastFriends(final ArrayList<GroupMember> data) {
        try {
            // Cleared first, so a repeated result replaces the rows instead of adding to them.
            itemList.clear();
            for (GroupMember member : data) {
                // Only chat types "1" and "2" are offered as targets, and the row with chat id "6"
                // is left out. Type "2" later gets group handling: the group name as the receiver
                // and GroupMsgUtils on success.
                if (member.getChatType().equals("1") || member.getChatType().equals("2")) {
                    if (!member.getChatId().equals("6")) {
                        itemList.add(member);
                    }
                }
            }
            // With no matching rows no adapter is attached, so the list stays empty and taps are
            // impossible.
            if (itemList.size() > 0) {
                LogUtils.e(TAG, "data===" + itemList);
                // A new adapter and layout manager are attached on each result, so the click
                // listener below always reads the current itemList.
                adapter = new GroupRecentInfoAdapter(this, itemList);
                recentList.setLayoutManager(new LinearLayoutManager(this));
                recentList.setAdapter(adapter);
                adapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        LogUtils.e(TAG, "position==" + position);
                        LogUtils.e(TAG, "mType==" + shareType);
                        // Stored before any dialog opens because the send callbacks read
                        // selectedItem later, when the dialog's send button is pressed.
                        selectedItem = itemList.get(position);

                        String type = itemList.get(position).getChatType();
                        if (type.equals("1")) {
                            // For type "1" rows the dialog's fifth argument is the row's head
                            // image value, or an empty string when it has none.
                            String selected = "";
                            if (!TextUtils.isEmpty(itemList.get(position).getHeadImg())) {
                                selected = itemList.get(position).getHeadImg();
                            }
                            // The second ShareItemDialog argument is 1 for images, 3 for links and
                            // 2 for videos. Links always pass true as the third argument, while
                            // images and videos pass whether shareContent is non-empty.
                            if (shareType.equals(IMAGE_SHARE)) {
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareSelectGroupInfoActivity.this,
                                        1, !TextUtils.isEmpty(shareContent), shareUrl, selected, shareContent);
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog dlg, String msg) {
                                        // The leading 1 is the chat type carried through to
                                        // message building, sending and saving; the msg argument
                                        // is the text typed in the dialog.
                                        prepareImageShare(1, msg, dlg);
                                    }
                                });
                                // Choosing a group in the dialog only closes it; the user then
                                // picks another row.
                                shareItemDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog dlg) {
                                        dlg.dismiss();
                                    }
                                });
                                shareItemDialog.show();
                            }
                            if (shareType.equals(LINK_SHARE)) {
                                ShareItemDialog shareItemDialog1 = new ShareItemDialog(ShareSelectGroupInfoActivity.this,
                                        3, true, shareUrl, selected, shareContent);
                                shareItemDialog1.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog dlg, String msg) {
                                        shareLink(1, msg, dlg);
                                    }
                                });
                                shareItemDialog1.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog dlg) {
                                        dlg.dismiss();
                                    }
                                });
                                shareItemDialog1.show();
                            }
                            if (shareType.equals(VIDEO_SHARE)) {
                                // Videos show smallUrl, the thumbnail, in the dialog, whereas
                                // images show shareUrl itself.
                                ShareItemDialog shareItemDialog2 = new ShareItemDialog(ShareSelectGroupInfoActivity.this,
                                        2, !TextUtils.isEmpty(shareContent), smallUrl, selected, shareContent);
                                shareItemDialog2.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog dlg, String msg) {
                                        prepareVideoShare(1, msg, dlg);
                                    }
                                });
                                shareItemDialog2.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog dlg) {
                                        dlg.dismiss();
                                    }
                                });
                                shareItemDialog2.show();
                            }
                        }
                        if (type.equals("2")) {
                            String selected = "";
                            // A group with exactly one member uses its head image value; any other
                            // group uses its name, or a fixed default label when the name is
                            // empty.
                            if (itemList.get(position).getMembers().size() == 1) {
                                if (!TextUtils.isEmpty(itemList.get(position).getHeadImg())) {
                                    selected = itemList.get(position).getHeadImg();
                                }
                            } else {
                                if (!TextUtils.isEmpty(itemList.get(position).getGroupName())) {
                                    selected = itemList.get(position).getGroupName();
                                } else {
                                    selected = "星河群聊";
                                }
                            }


                            if (shareType.equals(IMAGE_SHARE)) {
                                ShareItemDialog shareItemDialog = new ShareItemDialog(ShareSelectGroupInfoActivity.this,
                                        1, !TextUtils.isEmpty(shareContent), shareUrl, selected, shareContent);
                                shareItemDialog.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog dlg, String msg) {
                                        // Same three dialogs as for type "1", but every send
                                        // passes chat type 2.
                                        prepareImageShare(2, msg, dlg);
                                    }
                                });
                                shareItemDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog dlg) {
                                        dlg.dismiss();
                                    }
                                });
                                shareItemDialog.show();
                            }
                            if (shareType.equals(LINK_SHARE)) {
                                ShareItemDialog shareItemDialog1 = new ShareItemDialog(ShareSelectGroupInfoActivity.this,
                                        3, true, shareUrl, selected, shareContent);
                                shareItemDialog1.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog dlg, String msg) {
                                        shareLink(2, msg, dlg);
                                    }
                                });
                                shareItemDialog1.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog dlg) {
                                        dlg.dismiss();
                                    }
                                });
                                shareItemDialog1.show();
                            }
                            if (shareType.equals(VIDEO_SHARE)) {
                                ShareItemDialog shareItemDialog2 = new ShareItemDialog(ShareSelectGroupInfoActivity.this,
                                        2, !TextUtils.isEmpty(shareContent), smallUrl, selected, shareContent);
                                shareItemDialog2.setSendListener(new ShareItemDialog.OnSendListener() {
                                    @Override
                                    public void onSend(ShareItemDialog dlg, String msg) {
                                        prepareVideoShare(2, msg, dlg);
                                    }
                                });
                                shareItemDialog2.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {
                                    @Override
                                    public void onGroupSelect(ShareItemDialog dlg) {
                                        dlg.dismiss();
                                    }
                                });
                                shareItemDialog2.show();
                            }
                        }
                    }
                });

            }

        } catch (Exception e) {
            // Any exception while building the list is only printed; the rows collected up to that
            // point stay in itemList.
            e.printStackTrace();
        }
    }

    /**
     * Fetch errors are ignored, so the list stays as it was.
     */
    @Override
    public void showError(String result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // Instead of sending here, the create button passes the share data to a separate
            // activity for each share type.
            case R.id.create_chatting:
                /*创建聊天*/
                if (shareType.equals(IMAGE_SHARE)){
                    Intent intent = new Intent(this, ShareLinkToGroupAc3.class);
                    if (!TextUtils.isEmpty(shareContent)) {
                        intent.putExtra("content", shareContent);
                    }
                    intent.putExtra("url", shareUrl);
                    startActivity(intent);
                }
                if (shareType.equals(LINK_SHARE)){
                    Intent intent2 = new Intent(this, ShareLinkToGroupAc2.class);
                    if (!TextUtils.isEmpty(shareContent)) {
                        intent2.putExtra("content", shareContent);
                    }
                    intent2.putExtra("url", shareUrl);
                    startActivity(intent2);
                }
                if (shareType.equals(VIDEO_SHARE)){
                    Intent intent3 = new Intent(this, ShareVideo2GroupAc.class);
                    if (!TextUtils.isEmpty(shareContent)) {
                        intent3.putExtra("content", shareContent);
                    }
                    intent3.putExtra("url", shareUrl);
                    intent3.putExtra("smallurl", smallUrl);
                    // The video size is measured again from shareUrl with mode 3 rather than taken
                    // from the "filesize" extra.
                    intent3.putExtra("filesize", String.valueOf(FileSizeUtils.getSizeIn(shareUrl, 3)));
                    startActivity(intent3);
                }
                break;
        }

    }

    private void prepareImageShare(int chatType, String msg, Dialog dialog2) {
        if (dialog == null) {
            dialog = new LoadingDialog2(this);
        }
        // The loading dialog stays visible until an upload or send callback dismisses it.
        dialog.setMessage("数据提交中,请稍后...");
        dialog.show();

        final String str_lianjie = shareUrl;//原始图片
        // The size from mode 2 is compared with 600.0 below; the log messages call that limit
        // 600k.
        String fileSize = String.valueOf(FileSizeUtils.getSizeIn(str_lianjie, 2));
        Double d_filesize = new Double(fileSize);
        Double d_length = new Double("600.0");
        File file_pathToWeb = null;
        // Example: at 850.0 the original is first shrunk to fit 720×1280 at quality 100 and the
        // thumbnail is made from that result; at 400.0 the original is uploaded unchanged and only
        // the thumbnail is made.
        if (d_filesize.compareTo(d_length) > 0) {
            Logger.log(TAG, "图片大于600k 压缩");
            Compressor compressor = new Compressor.Builder(this)
                    .setMaxWidth(720.0F)
                    .setMaxHeight(1280.0F)
                    .setQuality(100)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.ARGB_8888)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/")
                    .build();
            // The reduced original is written under the app's PIC directory, and the thumbnail
            // below is made from this file, not from the source.
            File file = compressor.compressToFile(new File(str_lianjie));
            Logger.log(TAG, "压缩后的原图地址" + file.getAbsolutePath());
            // Thumbnails are at most 320×480, JPEG quality 40 in RGB_565, written under PIC/thumb.
            Compressor compressor2 = new Compressor.Builder(this)
                    .setMaxWidth(320.0F)
                    .setMaxHeight(480.0F)
                    .setQuality(40)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                    .build();
            file_pathToWeb = compressor2.compressToFile(file);
            Logger.log(TAG, "压缩后的缩略图地址" + file_pathToWeb.getAbsolutePath());
            // Both branches pass the original first and the thumbnail second, matching the order
            // the upload and its result are read in.
            uploadImageAndSend(chatType, file.getAbsolutePath(), file_pathToWeb.getAbsolutePath(), msg, dialog2);
        } else {
            Logger.log(TAG, "图片不大于600k   不压缩原图");
            Compressor compressor2 = new Compressor.Builder(this)
                    .setMaxWidth(320.0F)
                    .setMaxHeight(480.0F)
                    .setQuality(40)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                    .build();
            file_pathToWeb = compressor2.compressToFile(new File(str_lianjie));
            Logger.log(TAG, "压缩后的缩略图地址" + file_pathToWeb.getAbsolutePath());
            uploadImageAndSend(chatType, str_lianjie, file_pathToWeb.getAbsolutePath(), msg, dialog2);
        }

    }

    private void uploadImageAndSend(final int type, String origin, final String thumb, final String previous, final Dialog dialog2) {
        try {
            // Built before uploading so the same object can be saved as failed if the upload
            // fails, or sent once the server paths return.
            final ChatMessage message = buildMessage(type, "2", null, thumb, origin, null, null);
            message.setPicMsgSend(true);

            // Original at index 0 and thumbnail at index 1; onSuccess reads the server paths in
            // the same order.
            final ArrayList<String> imagePaths = new ArrayList<String>();
            imagePaths.add(origin);
            imagePaths.add(thumb);

            // Reuse needs both cached URLs. The cache isn't tied to the selected chat, so a second
            // image send from this instance goes straight to sending.
            if (!TextUtils.isEmpty(uploadedImageThumb) && !TextUtils.isEmpty(uploadedImageUrl)) {
                //将已经上传过的图片重新发送
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(uploadedImageUrl);
                paths.add(uploadedImageThumb);
                sendImageMessages(paths, message, type, dialog2, previous);
            } else {
                UploadOneImagePresenterWithListener uploader = new UploadOneImagePresenterWithListener(null,imagePaths, spUtil.getUserId(),"Android", "http://api.example/api/upload_image.php");
                uploader.setListener(new UploadOneImagePresenterWithListener.UploadOneImageResultListener() {
                    @Override
                    public void onSuccess(ArrayList<String> paths) {
                        try {
                            // Cached before sending, so the upload is reused even if this send
                            // fails.
                            uploadedImageUrl = paths.get(0);
                            uploadedImageThumb = paths.get(1);
                            sendImageMessages(paths, message, type, dialog2, previous);
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        try {
                            // The local message is stored as unsent and both dialogs close; the
                            // finally closes the share dialog even if saving throws.
                            saveFailedMessage(message);
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }finally {
                            if (dialog2 != null) {
                                dialog2.dismiss();
                            }
                        }
                    }
                });
                uploader.uploadOneImage();

            }

        } catch (Exception e) {
            // Exceptions from building the message or starting the upload are only logged.
            Logger.log(TAG, "保存图片异常--->"+e.toString());
        }
    }

    private void sendImageMessages(final ArrayList<String> paths, final ChatMessage message,
                                   final int type, final Dialog dialog2, final String previous) {
        Logger.log(TAG, "原始图片地址path------->" + paths.get(0));
        Logger.log(TAG, "缩略图图片地址path------->" + paths.get(1));

        // Marked sent before the request goes out; saveSentMessage or saveFailedMessage set the
        // final flags from the real outcome.
        message.setMsgSendStatus(true);
        message.setMsgSending(false);

        SendMsgPresenter4Many sender = new SendMsgPresenter4Many(null,null,null, spUtil.getUserIdentifier(),selectedItem.getChatId(),
        type,message.getMessage(),"http://"+paths.get(1),"http://"+paths.get(0),"2","",
                "","",spUtil.getUserId(),"Android","api/message.php");
        sender.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String result) {
                try {
                    // saveSentMessage reads the server id and time from result before storing the
                    // message.
                    saveSentMessage(type,result,message);

                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                } catch (Exception e) {
                    Logger.log(TAG, "send msg error------" + e.toString());
                } finally {
                    // Closed in the finally so the share dialog goes away even if saving throws.
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                saveFailedMessage(message);

                /*对话框的消失*/
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            }
        });
        sender.send();

        // Typed text goes as a separate message of type "1", started right after the image
        // request. Its callbacks close only the loading dialog and leave the share dialog to the
        // image callbacks.
        if (!TextUtils.isEmpty(previous)) {
            final SendMsgPresenter4Many sender2 = new SendMsgPresenter4Many(null,null,null, spUtil.getUserIdentifier(),selectedItem.getChatId(),
                    type,previous,"","","1",
                    "","","",spUtil.getUserId(),"Android","api/message.php");
            sender2.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Built only once the result is known, with its own local id and time;
                        // saveSentMessage then replaces them with the server's.
                        ChatMessage sentMessage=buildMessage(type,"1",previous,null,null,null,null);
                        sentMessage.setSending(true);
                        saveSentMessage(type,result,sentMessage);

                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, "send msg error------" + e.toString());
                    }
                }

                @Override
                public void onError(String msg) {
                    ChatMessage sentMessage=buildMessage(type,"1",previous,null,null,null,null);
                    sentMessage.setSending(true);
                    saveFailedMessage(sentMessage);

                    /*对话框的消失*/
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
            sender2.send();
        }
    }

    /**
     * Receives each message this activity stores, sent or failed, so another screen can show it.
     */
    public interface SendCallback {
        void onMessageSent(ChatMessage msg);
    }

    /**
     * Sets the static listener, which applies to every instance of this activity until it is
     * replaced.
     */
    public static void setCallback(SendCallback cb) {
        callback = cb;
    }

    /**
     * 发送成功后将信息保存到数据库
     */
    private void saveSentMessage(int type, String result, ChatMessage message) {
        // The reply is read as JSON whose "data" object holds "message_id" and "create_time"; the
        // id replaces the time-based local id from buildMessage.
        String obj = JsonHelper.getString2(result, "data");
        String msgIdNew = JsonHelper.getString2(obj, "message_id");
        message.setMsgIdAlt(String.valueOf(msgIdNew));
        SimpleDateFormat noticeFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            // create_time is treated as seconds: a value of 1234 becomes 1234000 ms. Formatting
            // and parsing again drops any milliseconds, and a missing or bad value leaves the date
            // from buildMessage in place.
            Date d = noticeFormat.parse(noticeFormat.format(Long.parseLong(JsonHelper.getString2(obj, "create_time")) * 1000L));
            message.setDate(d);
            message.setShowTimeStr(TimeUtil.getShowTime(noticeFormat.format(d)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Types 1 and 2 pass the new server id to different helpers; any other type skips both.
        if (type == 1) {
            MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), selectedItem.getChatId(), message.getMsgIdAlt());
        }
        if (type == 2) {
            GroupMsgUtils.sendGroupMessage(selectedItem.getChatId(), message.getMsgIdAlt());
        }
        message.setMsgSendStatus(true);
        message.setMsgSending(false);
        message.setReaded(true);
        // msgId holds the current user's id, as buildMessage also sets.
        message.setMsgId(spUtil.getUserId());
        // The DAO is created on demand for the current user when the application has none yet.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        // canSaveMessage decides whether to write; when it refuses, the toast and callback still
        // run.
        if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), message)) {
            YjbApplication.messageDao.saveMessage(spUtil.getUserId(), message);
        }
        ToastUtils2.showToast(ShareSelectGroupInfoActivity.this, "发送成功");
        if (callback != null) {
            callback.onMessageSent(message);
        }


    }

    private void saveFailedMessage(ChatMessage message) {
        // The local id and time from buildMessage stay, since no server reply exists to replace
        // them.
        message.setMsgSendStatus(false);
        message.setMsgSending(false);
        message.setReaded(true);
        message.setMsgId(spUtil.getUserId());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), message)) {
            YjbApplication.messageDao.saveMessage(spUtil.getUserId(), message);
        }
        // The callback hears about failed messages too, marked with send status false.
        ToastUtils2.showToast(ShareSelectGroupInfoActivity.this, "发送失败，请重试");
        if (callback != null) {
            callback.onMessageSent(message);
        }
    }

    private ChatMessage buildMessage(int type, String msgType, String content, String thumbUrl, String originalUrl,
                                     String indexUrl, String urltitile) {
        ChatMessage message = new ChatMessage();
        // msgType is parsed as an integer, so a non-numeric value throws NumberFormatException.
        // Each case sets a placeholder label and its flag setter; any other number leaves the
        // content fields unset but still fills the sender and receiver fields below.
        switch (Integer.valueOf(msgType)) {
            case 1:
                message.setMessage(content);
                message.setSending(true);
                break;
            case 2:
                message.setMessage("[图片]");
                message.setImage("file:/" + thumbUrl);
                message.setRealImage("file:/" + originalUrl);
                message.setPicMsgSend(true);
                break;
            case 4:
                message.setVideoMsgSend(true);
                message.setMessage("[视频]");
                message.setImage("file:/" + thumbUrl);
                message.setRealImage("file:/" + originalUrl);
                break;
            case 101:
                message.isPicEmotionMsgSend = true;
                message.setMessage("[动态表情]");
                message.setImage("http://" + thumbUrl);
                break;
            case 7:
                message.setSendShareMsg(true);
                message.setMessage("[分享消息]");
                message.setUrlBlog(indexUrl);
                message.setUrlTitle(urltitile);
                break;
            case 3:
                message.setVoiceMsgSend(true);
                message.setMessage("[语音]");
                message.setImage(thumbUrl);
                message.setRealImage(originalUrl);
                break;
        }
        message.setNickname(spUtil.getNick());
        message.setUserId(spUtil.getUserId());
        message.setFrom(spUtil.getUserId());
        // Receiver name falls back from display name to nickname to head image to a fixed label;
        // type 2 then replaces it with the group name or a default group label.
        message.setTo(!TextUtils.isEmpty(selectedItem.getDisplayName()) ? selectedItem.getDisplayName()
                : !TextUtils.isEmpty(selectedItem.getNickName()) ? selectedItem.getNickName()
                : !TextUtils.isEmpty(selectedItem.getHeadImg()) ? selectedItem.getHeadImg() : "星河土豪金不存在");
        if (type == 2) {
            message.setTo(!TextUtils.isEmpty(selectedItem.getGroupName()) ? selectedItem.getGroupName() : "星河群聊");
        }
        message.setTouserid(selectedItem.getChatId());
        message.setFrouserid(spUtil.getUserIdentifier());
        // Replaces the nickname set from getNick above with getNickName.
        message.setNickname(spUtil.getNickName());
        message.setMsgId(spUtil.getUserId());
        message.setHeadImg(spUtil.getHeadImageUrl());
        message.setType(type);
        message.setMsgType(msgType);
        message.setReaded(true);
        // The local id is the current time in milliseconds as text until saveSentMessage replaces
        // it with the server id.
        message.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        // Starts as sending; saveSentMessage and saveFailedMessage set the final flags.
        message.setMsgSendStatus(true);
        message.setMsgSending(true);
        SimpleDateFormat noticeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Formatting to whole seconds and parsing back drops the milliseconds, so a time
            // ending in .789 seconds ends in .000.
            Date d = noticeFormat.parse(noticeFormat.format(System.currentTimeMillis()));
            message.setDate(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // The display string comes from the same rounded date.
            message.setShowTimeStr(TimeUtil.getShowTime(noticeFormat.format(message.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Starts the video share. It keeps the loading dialog up until a send or upload callback closes it.
     */
    private void prepareVideoShare(final int type, final String msg, final Dialog dialog2) {
        if (dialog == null) {
            dialog = new LoadingDialog2(this);
        }
        dialog.setMessage("数据提交中,请稍后...");
        dialog.show();

        // Video at index 0 and thumbnail at index 1; a successful compression replaces only index
        // 0.
        final ArrayList<String> filesToUpload = new ArrayList<String>();
        filesToUpload.add(shareUrl);
        filesToUpload.add(smallUrl);

        String fileSize = String.valueOf(FileSizeUtils.getSizeIn(shareUrl, 3));
        Double d_filesize = new Double(fileSize);
        Double compare = new Double("2.5");
        // The mode 3 size is compared with 2.5, and only a larger file goes through
        // VideoCompressTask first. Upload follows whether compression succeeds or fails; on
        // success the compressed file replaces the video in filesToUpload.
        if (d_filesize.compareTo(compare) > 0) {
            Logger.log(TAG, "视频大于2.5M需要压缩");
            // Kept in a field so onDestroy can cancel a compression that is still running.
            videoCompressor = new VideoCompressTask(ShareSelectGroupInfoActivity.this, shareUrl);
            videoCompressor.setSuccessListener(new VideoCompressTask.SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    // Example: [source video, thumbnail] becomes [compressed file, thumbnail]
                    // before upload.
                    filesToUpload.set(0, result);
                    uploadVideoAndSend(filesToUpload,type, msg,dialog2);
                }
            });
            videoCompressor.setFailureListener(new VideoCompressTask.FailureCallback() {
                @Override
                public void onFailure(String result) {
                    // On failure the original, uncompressed file is uploaded.
                    uploadVideoAndSend(filesToUpload,type,msg, dialog2);
                }
            });
            videoCompressor.execute();
        } else {
            Logger.log(TAG, "视频小于2.5M 不 需要压缩");
            uploadVideoAndSend(filesToUpload,type, msg,dialog2);
        }
    }

    private void uploadVideoAndSend(final ArrayList<String> filesToUpload, final int type, final String previous,final Dialog dialog2) {
        // Reuses cached URLs as the image path does; filesToUpload is still passed so the local
        // message holds the local paths.
        if (!TextUtils.isEmpty(uploadedVideoUrl) && !TextUtils.isEmpty(uploadedVideoThumb)) {
            //将已经上传过的视频重新发送
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(uploadedVideoUrl);
            paths.add(uploadedVideoThumb);
            sendVideoMessages(paths,type,filesToUpload,dialog2,previous);
        } else {
            // Held in a field so onDestroy can cancel it; both listener callbacks set it to null
            // again.
            videoUploader = new UploadFilesPresenterWithListeners(null,null,filesToUpload,spUtil.getUserId(),"Android","http://api.example/api/file.php");
            videoUploader.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                @Override
                public void onSuccess(ArrayList<String> finishedItems) {
                    try {
                        Logger.log(TAG, "原始视频地址path------->" + finishedItems.get(0));
                        Logger.log(TAG, "视频缩略图地址path------->" + finishedItems.get(1));
                        // Cached before sending, so a later video send from this instance skips
                        // the upload.
                        uploadedVideoUrl = finishedItems.get(0);
                        uploadedVideoThumb = finishedItems.get(1);
                        sendVideoMessages(finishedItems,type,filesToUpload,dialog2,previous);
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }finally {
                        // Runs even if sending throws, so the uploader reference is always
                        // released.
                        if (videoUploader != null) {
                            videoUploader = null;
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    if (videoUploader != null) {
                        videoUploader = null;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // The unsent message uses the local paths, thumbnail from index 1 and video
                    // from index 0, together with the intent's file size.
                    ChatMessage message = buildMessage(type, "4", null, filesToUpload.get(1), filesToUpload.get(0), null, null);
                    message.setFileSize(fileSize);
                    saveFailedMessage(message);
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                }
            });
            videoUploader.uploadFiles();
        }
    }

    private void sendVideoMessages(final ArrayList<String> finishedItems, final int type, final ArrayList<String> filesToUpload,
                                   final Dialog dialog2, final String previous) {
        // Local paths fill the message's image fields through buildMessage; the server paths go
        // into mVideoAddr and mVideoThumbnail.
        final ChatMessage message = buildMessage(type, "4", null, filesToUpload.get(1), filesToUpload.get(0), null, null);
        message.setVideoMsgSend(true);
        message.mVideoAddr = finishedItems.get(0);
        message.mVideoThumbnail = finishedItems.get(1);
        message.setFileSize(fileSize);

        // As with images, the thumbnail URL takes the earlier slot and the video URL the later
        // one, with message type "4" and the file size also sent.
        SendMsgPresenter4Many sender = new SendMsgPresenter4Many(null,null,null,spUtil.getUserIdentifier(),selectedItem.getChatId(),
                type,message.getMessage(),"http://"+finishedItems.get(1),"http://"+finishedItems.get(0),"4","","",
                message.getFileSize(),spUtil.getUserId(),"Android","api/message.php");
        sender.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String result) {
                saveSentMessage(type, result, message);

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                saveFailedMessage(message);
                /*对话框的消失*/
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            }
        });
        sender.send();

        // Typed text follows as a separate message of type "1", handled like the image path's text
        // message.
        if (!TextUtils.isEmpty(previous)) {
            final SendMsgPresenter4Many sender2 = new SendMsgPresenter4Many(null,null,null, spUtil.getUserIdentifier(),selectedItem.getChatId(),
                    type,previous,"","","1","","","",spUtil.getUserId(),"Android","api/message.php");
            sender2.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String result) {
                    try {
                        ChatMessage sentMessage=buildMessage(type,"1",previous,null,null,null,null);
                        sentMessage.setSending(true);
                        saveSentMessage(type, result, sentMessage);

                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, "send msg error------" + e.toString());
                    }
                }

                @Override
                public void onError(String msg) {
                    ChatMessage sentMessage=buildMessage(type,"1",previous,null,null,null,null);
                    sentMessage.setSending(true);
                    saveFailedMessage(sentMessage);

                        /*对话框的消失*/
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
            sender2.send();
        }
    }

    private void shareLink(final int type, final String msg, Dialog dialog2) {
        if (dialog == null) {
            dialog = new LoadingDialog2(this);
        }
        // Parked in fields because the lookup result arrives in onExtractUrlSuccess, which has no
        // other way to reach them.
        this.dialog2 = dialog2;
        this.previousMsg = msg;
        dialog.setMessage("数据提交中,请稍后...");
        dialog.show();
        // onExtractUrlSuccess and onExtractUrlError are the callbacks that continue this path.
        linkTask = new ExtractUrlPresenter(this,shareUrl,YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/message.php");
        linkTask.extractUrl();

    }

    @Override
    public void onExtractUrlSuccess(String result) {
        try {
            // The result is read as JSON with title, content and image; empty content falls back
            // to a fixed share label and an empty image to an asset reference.
            String jsonTitle = JsonHelper.getString2(result, "title");
            String contentOfFetch = JsonHelper.getString2(result, "content");
            String contentstr = "";
            if (!TextUtils.isEmpty(contentOfFetch)) {
                contentstr = JsonHelper.getString2(result, "content");
            } else {
                contentstr = "[星河分享]";
            }
            String imageOfFetch = JsonHelper.getString2(result, "image");
            String imgstr = "";
            if (!TextUtils.isEmpty(imageOfFetch)) {
                imgstr = JsonHelper.getString2(result, "image");
            } else {
                imgstr = "assets://logo_icon";
            }

            // The chat type is parsed from selectedItem here, instead of being passed down as in
            // the image and video paths.
            final ChatMessage message = buildMessage(Integer.valueOf(selectedItem.getChatType()), "7", null, null, null, shareUrl, jsonTitle);
            // Replaces the placeholder label set by buildMessage for type 7 with the fetched
            // content.
            message.setMessage(contentstr);
            message.setImage(imgstr);
            // Link messages send the title and shareUrl in their own slots and leave both image
            // URL slots empty.
            SendMsgPresenter4Many sender = new SendMsgPresenter4Many(null,null,null,spUtil.getUserIdentifier(),selectedItem.getChatId(),
                    Integer.valueOf(selectedItem.getChatType()),message.getMessage(),"","","7",jsonTitle,shareUrl,
                    "",spUtil.getUserId(),"Android","api/message.php");
            sender.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String result) {
                    saveSentMessage(Integer.valueOf(selectedItem.getChatType()), result, message);

                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    if (dialog2 != null) {
                        dialog2.dismiss();
                        // dialog2 here is the field, so the share dialog is closed only once.
                        dialog2 = null;
                    }
                }

                @Override
                public void onError(String msg) {
                    saveFailedMessage(message);
                    /*对话框的消失*/
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    if (dialog2 != null) {
                        dialog2.dismiss();
                        dialog2 = null;
                    }
                }
            });
            sender.send();

            // previousMsg is the text parked by shareLink; when present it goes as a separate type
            // "1" message.
            if (!TextUtils.isEmpty(previousMsg)) {
                SendMsgPresenter4Many sender2 = new SendMsgPresenter4Many(null,null,null,spUtil.getUserIdentifier(),selectedItem.getChatId(),
                        Integer.valueOf(selectedItem.getChatType()),previousMsg,"","","1","","","",spUtil.getUserId(),"Android","api/message.php");
                sender2.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            ChatMessage sentMessage=buildMessage(Integer.valueOf(selectedItem.getChatType()), "1", previousMsg,null,null,null,null);
                            sentMessage.setSending(true);
                            saveSentMessage(Integer.valueOf(selectedItem.getChatType()), result, sentMessage);

                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, "send msg error------" + e.toString());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        ChatMessage sentMessage=buildMessage(Integer.valueOf(selectedItem.getChatType()), "1", previousMsg, null, null, null, null);
                        sentMessage.setSending(true);
                        saveFailedMessage(sentMessage);
                        /*对话框的消失*/
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
                sender2.send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Drops the task reference even if building or sending throws, so onDestroy won't
            // cancel it afterwards.
            if (linkTask != null) {
                linkTask = null;
            }
        }
    }

    @Override
    public void onExtractUrlError(String msg) {
        // No message was built yet, so nothing is stored on a lookup failure; only the task
        // reference and both dialogs are cleared.
        if (linkTask != null) {
            linkTask = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
        }
    }

}
