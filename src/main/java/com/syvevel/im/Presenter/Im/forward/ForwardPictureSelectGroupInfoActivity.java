/*
 * Forwards a picture to one of the user's recent conversations. On create it asks a presenter for
 * recent contacts, and showLastFriends keeps the suitable ones and shows them in a list whose
 * items open a share dialog. A send runs sendPicture, then sendImageMessage, then
 * sendImageAndThumb, then saveSentMessage or saveFailedMessage: local files are compressed or
 * thumbnailed, uploaded unless remote URLs are already known, and posted with an optional separate
 * text message. Item clicks set mSelectedInfo, and every later step reads its target from there.
 * Outcomes are written through the application's shared message DAO and passed to a static
 * listener.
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
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.RecentListView;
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
 * Serves as the RecentListView that LastFriendPresenter reports to, and as the click handler for
 * the back and create-chat views.
 */
public class ForwardPictureSelectGroupInfoActivity extends AppCompatActivity implements View.OnClickListener, RecentListView {
    private static final String TAG = "ForwardPictureSelectGroupInfoActivity";

    private ImageView mBackView;
    private TextView mCreateChattingView;
    private RecyclerView mRecentInfoView;
    private GroupRecentInfoAdapter mAdapter;
    private String mUrl, mContent, mSmallUrl;
    private ArrayList<GroupMember> mRecentList = new ArrayList<>();
    private LoadingDialog2 mProgressDialog;
    /**
     * Static, so a listener registered through setMessageListener before this activity starts is
     * seen by every instance and outlives it.
     */
    private static MessageSentListener sMessageListener;
    private SharePreferenceUtil mSpUtil;
    private LastFriendPresenter mPresenter;
    /**
     * The list entry the user last tapped; createMessage, sendImageAndThumb and saveSentMessage
     * all read the target and names from it.
     */
    private GroupMember mSelectedInfo;
    private VideoCompressTask mRequest;
    private static final String LINK_SHARE = "link_share";
    private static final String IMAGE_SHARE = "image_share";
    private static final String VIDEO_SHARE = "video";

    private UploadFilesPresenterWithListeners mHelper;
    private ExtractUrlPresenter mHelperTwo;
    private Dialog mDialog;

    private String mUnusedText;
    /**
     * Remote URLs of the full image and its thumbnail. When both are set, uploading is skipped;
     * they come from the forwarded message or from a successful upload.
     */
    private String mSmallImgUrl, mRealImgUrl;
    private ChatMessage mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Keeps the display on while this screen is in front, so it stays awake during compression
        // and upload.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_recent_friend);
        initViews();
    }

    private void initViews() {
        mBackView = (ImageView) findViewById(R.id.back);
        mCreateChattingView = (TextView) findViewById(R.id.create_chatting);
        mRecentInfoView = (RecyclerView) findViewById(R.id.rencent_info);
        mBackView.setOnClickListener(this);
        mCreateChattingView.setOnClickListener(this);
        mSpUtil = YjbApplication.getInstance().getSpUtil();
        mPresenter = new LastFriendPresenter(this,
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "api/message.php");
        // Results arrive through the RecentListView callbacks: showLastFriends or
        // showError. A failure does nothing, so the list stays empty.
        mPresenter.fetch();

        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        mContent = intent.getStringExtra("content");
        mSmallUrl = intent.getStringExtra("smallurl");
        // The forwarded message; its image getters are called directly below, so this extra has to
        // be present.
        mMessage = intent.getParcelableExtra("msg");
        if (!TextUtils.isEmpty(mMessage.getImage()) && mMessage.getImage().startsWith("http://") && !TextUtils.isEmpty(mMessage.getRealImage())
                && mMessage.getRealImage().startsWith("http://")) {

            mSmallImgUrl = mMessage.getImage();
            mRealImgUrl = mMessage.getRealImage();
            LogUtils.e(TAG, "mSmallImgHttp===" + mSmallImgUrl);
            LogUtils.e(TAG, "mRealImgHttp===" + mRealImgUrl);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cached remote URLs when the activity is destroyed.
        if (mRealImgUrl != null) {
            mRealImgUrl = null;
        }

        if (mSmallImgUrl != null) {
            mSmallImgUrl = null;
        }
    }

    @Override
    public void showLastFriends(ArrayList<GroupMember> list) {
        // Any exception while filtering or binding, such as a null chat type, is printed and the
        // list is left as it was.
        try {
            // Cleared first, so a repeated callback replaces the entries instead of adding to
            // them.
            mRecentList.clear();
            for (GroupMember member : list) {
                // Keeps only chat types "1" and "2"; later code treats "2" as a group (group
                // title, GroupMsgUtils).
                if (member.getChatType().equals("1") || member.getChatType().equals("2")) {
                    // Entries whose target id is "6" are dropped even when their type matches.
                    if (!member.getTargetId().equals("6")) {
                        mRecentList.add(member);
                    }
                }

            }
            // When nothing survives the filter, no adapter is attached and the list stays blank.
            if (mRecentList.size() > 0) {
                LogUtils.e(TAG, "data===" + mRecentList);
                mAdapter = new GroupRecentInfoAdapter(this, mRecentList);
                mRecentInfoView.setLayoutManager(new LinearLayoutManager(this));
                mRecentInfoView.setAdapter(mAdapter);
                mAdapter.setOnItemClickListener(new GroupRecentInfoAdapter.OnGroupItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        LogUtils.e(TAG, "position==" + position);
                        String title;
                        // Stored before the dialog opens, because the send callbacks read the
                        // target from this field and not from the position.
                        mSelectedInfo = mRecentList.get(position);
                        String type = mRecentList.get(position).getChatType();

                        if (type.equals("1")) {
                            title = !TextUtils.isEmpty(mRecentList.get(position).getName()) ? mRecentList.get(position).getName() : "";

                            // The third argument is true only when mContent is non-empty; the
                            // dialog also receives the image URL, the title and mContent.
                            ShareItemDialog shareDialog = new ShareItemDialog(ForwardPictureSelectGroupInfoActivity.this, 1, !TextUtils.isEmpty(mContent), mUrl, title, mContent);
                            shareDialog.setSendListener(new ShareItemDialog.OnSendListener() {

                                @Override
                                public void onSend(ShareItemDialog dialog, String content) {
                                    // The int passed here becomes the message type sent to the
                                    // server and given to createMessage.
                                    sendPicture(1, content, dialog);
                                }
                            });
                            // Choosing the group option only closes the dialog.
                            shareDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {

                                @Override
                                public void onGroupSelect(ShareItemDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            shareDialog.show();
                        }

                        if (type.equals("2")) {
                            // A type "2" entry with exactly one member is titled like a person by
                            // its name; otherwise it uses the group name or a fixed default.
                            // getMembers() must not be null.
                            if (mRecentList.get(position).getMembers().size() == 1) {
                                title = !TextUtils.isEmpty(mRecentList.get(position).getName()) ? mRecentList.get(position).getName() : "";
                            } else {
                                title = !TextUtils.isEmpty(mRecentList.get(position).getGroupName()) ? mRecentList.get(position).getGroupName() : "星聊群聊";
                            }
                            ShareItemDialog shareDialog = new ShareItemDialog(ForwardPictureSelectGroupInfoActivity.this, 1, !TextUtils.isEmpty(mContent), mUrl, title, mContent);
                            shareDialog.setSendListener(new ShareItemDialog.OnSendListener() {

                                @Override
                                public void onSend(ShareItemDialog dialog, String content) {
                                    sendPicture(2, content, dialog);
                                }
                            });
                            shareDialog.setGroupListener(new ShareItemDialog.OnGroupSelectListener() {

                                @Override
                                public void onGroupSelect(ShareItemDialog dialog) {
                                    dialog.dismiss();
                                }
                            });

                            shareDialog.show();
                        }


                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showError(String msg) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.create_chatting:
                // Passes the same picture and thumbnail on to ShareLinkToGroupAc3, and content
                // only when it is non-empty. This activity stays open underneath.
                Intent intent = new Intent(ForwardPictureSelectGroupInfoActivity.this, ShareLinkToGroupAc3.class);
                if (!TextUtils.isEmpty(mContent)) {
                    intent.putExtra("content", mContent);
                }
                intent.putExtra("url", mUrl);
                intent.putExtra("smallurl", mSmallUrl);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void sendPicture(int type, String content, Dialog dialog) {
        // Created lazily, because each finished send dismisses the dialog and sets it to null.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog2(this);
        }
        mProgressDialog.setMessage("数据提交中,请稍后...");
        mProgressDialog.show();

        if (mUrl.startsWith("http://")) {//文件已在线
            sendImageMessage(type, mUrl, mSmallUrl, content, dialog);
        } else {
            // Size comes from FileSizeUtils.getSizeIn with mode 2 and is compared with 600.
            double str = new Double(FileSizeUtils.getSizeIn(mUrl, 2));
            // compareTo above 0 means strictly greater, so a size of exactly 600 is not
            // compressed.
            if (new Double(str).compareTo(new Double("600")) > 0) {
                Logger.log(TAG, "图片大于600k 压缩");
                // Scales the full image to fit 720 by 1280 as a JPEG at quality 100 in the PIC
                // folder. The thumbnail below is then made from this compressed file, not from the
                // original.
                File thue = new ImageCompressor.Builder(ForwardPictureSelectGroupInfoActivity.this)
                        .setMaxWidth(720.0f)
                        .setMaxHeight(1280.0f)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setBitmapConfig(Bitmap.Config.ARGB_8888)
                        .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/")
                        .build().compressToFile(new File(mUrl));
                Logger.log(TAG, "压缩后的原图地址" + thue.getAbsolutePath());
                // The thumbnail is at most 320 by 480, JPEG quality 40, RGB_565, written under
                // PIC/thumb.
                File imageFileThumb = new ImageCompressor.Builder(ForwardPictureSelectGroupInfoActivity.this).setMaxWidth(320.0f)
                        .setMaxHeight(480.0f).setQuality(40).setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setBitmapConfig(Bitmap.Config.RGB_565)
                        .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                        .build().compressToFile(thue);
                Logger.log(TAG, "压缩后的缩略图地址" + imageFileThumb.getAbsolutePath());
                sendImageMessage(type, thue.getAbsolutePath(), imageFileThumb.getAbsolutePath(),
                        content, dialog);

            } else {
                // At or below the limit, the original path is sent as the full image and only a
                // thumbnail is generated.
                Logger.log(TAG, "图片不大于600k   不压缩原图");
                File imageFileThumb = new ImageCompressor.Builder(ForwardPictureSelectGroupInfoActivity.this).setMaxWidth(320.0f)
                        .setMaxHeight(480.0f).setQuality(40).setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setBitmapConfig(Bitmap.Config.RGB_565)
                        .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                        .build().compressToFile(new File(mUrl));
                Logger.log(TAG, "压缩后的缩略图地址" + imageFileThumb.getAbsolutePath());
                sendImageMessage(type, mUrl,
                        imageFileThumb.getAbsolutePath(), content, dialog);
            }
        }

    }

    /**
     * Builds a local picture message, then either sends the known remote URLs or uploads the two
     * files first. The list holds the full image at index 0 and the thumbnail at index 1, and the
     * upload success handler reads the result in that same order.
     */
    private void sendImageMessage(final int type, String imageUrl, String thumbUrl, final String content, final Dialog dialog) {

        try {
            final ChatMessage message = createMessage(type, "2", null, thumbUrl, imageUrl, null, null);
            message.setPicMsgSend(true);

            final ArrayList<String> mImgs = new ArrayList<>();
            mImgs.add(imageUrl);
            mImgs.add(thumbUrl);

            // With both remote URLs known, the files just prepared are used only for the local
            // message and nothing is uploaded.
            if (!TextUtils.isEmpty(mSmallImgUrl) && !TextUtils.isEmpty(mRealImgUrl)) {
                ArrayList<String> mImgHttp = new ArrayList<>();
                mImgHttp.add(mRealImgUrl);
                mImgHttp.add(mSmallImgUrl);
                sendImageAndThumb(mImgHttp, message, type, dialog, content);
            } else {
                UploadOneImagePresenterWithListener mHelperPresenter = new UploadOneImagePresenterWithListener(null,
                        mImgs, mSpUtil.getUserId(), "Android", "http://upload-server.example/api/upload_image.php");

                mHelperPresenter.setListener(new UploadOneImagePresenterWithListener.UploadOneImageResultListener() {

                    @Override
                    public void onSuccess(ArrayList<String> path) {
                        try {
                            // Caches the uploaded URLs, so a later send from this same screen
                            // skips the upload.
                            mRealImgUrl = path.get(0);
                            mSmallImgUrl = path.get(1);
                            sendImageAndThumb(path, message, type, dialog, content);
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }

                    }

                    @Override
                    public void onError(String hint) {
                        try {
                            // On upload failure the message is marked failed and the progress
                            // dialog is closed. The share dialog is closed in finally, so it
                            // closes even if saving throws.
                            saveFailedMessage(message);
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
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
                mHelperPresenter.uploadOneImage();
            }

        } catch (Exception e) {
            Logger.log(TAG, "保存图片异常--->" + e.toString());
        }
    }


    /**
     * path must hold the full image at index 0 and the thumbnail at index 1; the server request
     * reads them in that order.
     */
    private void sendImageAndThumb(ArrayList<String> path, final ChatMessage message, final int type, final Dialog dialog,
                                   final String content) {
        Logger.log(TAG, "原始图片地址path------->" + path.get(0));
        Logger.log(TAG, "缩略图图片地址path------->" + path.get(1));

        // Marks the message as sent before the server replies; saveSentMessage or
        // saveFailedMessage then sets the final flags.
        message.setMsgSendStatus(true);
        message.setMsgSending(false);


        SendMsgPresenter4Many mSendMsgPresenter = new SendMsgPresenter4Many(null,
                null, null, mSpUtil.getUserIdentifier(),
                mSelectedInfo.getTargetId(), type, message.getMessage(),
                path.get(1).startsWith("http://") || path.get(1).startsWith("https://") ? path.get(1)
                        : "http://" + path.get(1),
                path.get(0).startsWith("http://") || path.get(0).startsWith("https://") ? path.get(0)
                        : "http://" + path.get(0), "2", "",
                "", "", mSpUtil.getUserId(), "Android",
                "api/message.php");

        // On success the message is saved as sent, then the progress dialog and the share dialog
        // are closed, the latter in finally.
        mSendMsgPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {

            @Override
            public void onSuccess(String msg) {
                try {
                    saveSentMessage(type, msg, message);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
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
            public void onError(String hint) {
                saveFailedMessage(message);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        mSendMsgPresenter.send();


        // Text typed in the dialog goes as a separate type "1" request, started right after the
        // picture request without waiting for it. Either reply may come first, and whichever
        // succeeds first closes the progress dialog; only the picture callbacks close the share
        // dialog.
        if (!TextUtils.isEmpty(content)) {

            SendMsgPresenter4Many mSendContentPresenter = new SendMsgPresenter4Many(null, null, null, mSpUtil.getUserIdentifier(), mSelectedInfo.getTargetId(), type, content, "", "", "1", "", "", "", mSpUtil.getUserId(), "Android", "api/message.php");

            mSendContentPresenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {

                @Override
                public void onSuccess(String msg) {
                    try {
                        ChatMessage sendMessage;
                        // The text message object is built only once the reply arrives, so it gets
                        // its own local id and timestamp then.
                        sendMessage = createMessage(type, "1", content, null, null, null, null);
                        sendMessage.setSending(true);
                        saveSentMessage(type, msg, sendMessage);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, "send msg error------" + e.toString());
                    }

                }

                @Override
                public void onError(String hint) {
                    ChatMessage sendMessage;
                    sendMessage = createMessage(type, "1", content, null, null, null, null);
                    sendMessage.setSending(true);
                    saveFailedMessage(sendMessage);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            });
            mSendContentPresenter.send();
        }
    }


    /**
     * Replaces the single static listener; passing null stops notifications.
     */
    public static void setMessageListener(MessageSentListener lis) {
        sMessageListener = lis;
    }

    /**
     * Expects the server reply to hold a "data" object with "message_id" and "create_time".
     */
    private void saveSentMessage(final int type, final String data, final ChatMessage message) {

        // Replaces the temporary millisecond id from createMessage with the server's id.
        // String.valueOf turns a null result into the text "null".
        message.setMsgIdAlt(String.valueOf(JsonHelper.getString(JsonHelper.getString(data, "data"), "message_id")));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // create_time 为秒级时间戳，乘以1000转为毫秒
        try {
            Date d = null;
            // Formatting and parsing again drops milliseconds. If the time is missing or cannot be
            // parsed, the exception is printed and the date set by createMessage stays.
            String sd = sdf.format(new Date(Long.parseLong(JsonHelper.getString(JsonHelper.getString(data, "data"), "create_time")) * 1000));
            d = sdf.parse(sd);
            message.setDate(d);
            message.setShowTimeStr(TimeUtil.formatShowTime(sdf.format(d)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type 1 is announced through MessageUtils with the sender identifier, target and message
        // id; type 2 through GroupMsgUtils with the target and message id.
        if (type == 1) {
            MessageUtils.sendMessageType04(mSpUtil.getUserIdentifier(), mSelectedInfo.getTargetId(), message.getMsgIdAlt());
        }

        if (type == 2) {
            GroupMsgUtils.sendGroupMessage(mSelectedInfo.getTargetId(), message.getMsgIdAlt());
        }

        message.setMsgSendStatus(true);
        message.setMsgSending(false);
        message.setReaded(true);
        message.setMsgId(mSpUtil.getUserId());// 用于标识当前用户id
        // The DAO is a static field on the application, created on first use for the current user
        // id.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), mSpUtil.getUserId());
        }
        // Only a message already stored for this user is updated; this method never inserts one.
        if (YjbApplication.messageDao.containsMessage(mSpUtil.getUserId(), message)) {
            YjbApplication.messageDao.updateMessage(mSpUtil.getUserId(), message);
        }
        ToastUtils2.showToast(ForwardPictureSelectGroupInfoActivity.this, "发送成功");
        // The listener gets the message after the toast, with its send status already set.
        if (sMessageListener != null) {
            sMessageListener.onMessageSent(message);
        }
    }

    /**
     * Mirrors saveSentMessage with the status set to false. It applies no server id or time and
     * makes no MessageUtils or GroupMsgUtils call.
     */
    private void saveFailedMessage(ChatMessage message) {
        message.setMsgSendStatus(false);
        message.setMsgSending(false);
        message.setReaded(true);
        message.setMsgId(mSpUtil.getUserId());// 用于标识当前用户id
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), mSpUtil.getUserId());
        }
        if (YjbApplication.messageDao.containsMessage(mSpUtil.getUserId(), message)) {
            YjbApplication.messageDao.updateMessage(mSpUtil.getUserId(), message);
        }
        ToastUtils2.showToast(ForwardPictureSelectGroupInfoActivity.this, "发送失败，请重试");
        if (sMessageListener != null) {
            sMessageListener.onMessageSent(message);
        }
    }

    /**
     * msgtype is parsed with Integer.valueOf, so non-numeric text throws NumberFormatException; a
     * code without a case leaves the body unset. This screen only passes "1" and "2".
     */
    private ChatMessage createMessage(int type, String msgtype, String content,
                                      String smallImageUrl, String bigImageUrl, String title, String sourece) {
        ChatMessage message = new ChatMessage();
        switch (Integer.valueOf(msgtype)) {
            case 1:
                message.setMessage(content);
                message.setSending(true);
                break;
            case 2:
                message.setMessage("[图片]");
                message.setImage(!smallImageUrl.startsWith("http://") ? "file:/" + smallImageUrl : smallImageUrl);
                message.setRealImage(!bigImageUrl.startsWith("http://") ? "file:/" + bigImageUrl : bigImageUrl);
                message.setPicMsgSend(true);
                break;

            case 3:
                message.setVoiceMsgSend(true);
                message.setMessage("[语音]");
                message.setImage(smallImageUrl);
                message.setRealImage(bigImageUrl);
                break;

            case 4:
                message.setVideoMsgSend(true);
                message.setMessage("[视频]");
                message.setImage(!smallImageUrl.startsWith("http://") ? "file:/" + smallImageUrl : smallImageUrl);
                message.setRealImage(!bigImageUrl.startsWith("http://") ? "file:/" + bigImageUrl : bigImageUrl);
                break;

            case 7:
                message.setSendShareMsg(true);
                message.setMessage("[分享消息]");
                message.setUrlBlog(title);
                message.setUrlTitle(sourece);
                break;

            case 101:
                message.isPicEmotionMsgSend = true;
                message.setMessage("[动态表情]");
                message.setImage("http://" + smallImageUrl);

                break;


        }
        // Overwritten below by setNickname(mSpUtil.getNickName()), which is the value that
        // remains.
        message.setNickname(mSpUtil.getNick());
        message.setUserId(mSpUtil.getUserId());// 用于标识当前登录用户
        message.setFrom(mSpUtil.getUserId());

        // Display name of the recipient: remark, then nickname, then name, then a fixed
        // placeholder. For type 2 the group name or a default group title replaces it.
        String to = "";
        if (!TextUtils.isEmpty(mSelectedInfo.getRemark())) {
            to = mSelectedInfo.getRemark();
        } else if (!TextUtils.isEmpty(mSelectedInfo.getNickname())) {
            to = mSelectedInfo.getNickname();
        } else if (!TextUtils.isEmpty(mSelectedInfo.getName())) {
            to = mSelectedInfo.getName();
        } else {
            to = "星聊土豪金不存在";
        }

        if (type == 2) {
            to = !TextUtils.isEmpty(mSelectedInfo.getGroupName()) ? mSelectedInfo.getGroupName() : "星聊群聊";
        }
        message.setTo(to);
        message.setTouserid(mSelectedInfo.getTargetId());
        message.setFrouserid(mSpUtil.getUserIdentifier());
        message.setNickname(mSpUtil.getNickName());
        message.setMsgId(mSpUtil.getUserId());// 用于标识当前用户id
        message.setHeadImg(mSpUtil.getHeadImageUrl());

        message.setType(type);
        message.setMsgType(msgtype);
        message.setReaded(true);
        // Temporary id from the current time; saveSentMessage replaces it with the server id.
        message.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        message.setMsgSendStatus(true);
        message.setMsgSending(true);

        // Format and then parse, as in saveSentMessage, truncates the current time to whole
        // seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = null;
            String sd = sdf.format(System.currentTimeMillis());
            d = sdf.parse(sd);
            message.setDate(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Display time string for the message; parse or number errors are printed and leave it
        // unset.
        try {
            message.setShowTimeStr(TimeUtil.formatShowTime(sdf.format(message
                    .getDate())));

        } catch (NumberFormatException | java.text.ParseException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Called for both successful and failed sends; the receiver has to check the message's send
     * status to tell them apart.
     */
    public interface MessageSentListener {
        void onMessageSent(ChatMessage message);
    }

}
