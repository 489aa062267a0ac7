package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.json.JsonHelper;
import com.log.Logger;
import com.tools.MyFragmentPagerAdapter;
import com.tools.TimeUtil;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.DelMsgPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenterWithListener;
import com.syvevel.im.Presenter.Im.message.MessageUtils;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.im.voice.AudioRecorder;
import com.quatenix.share.AlbumActivity4Tryant;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ChattingActivity extends FragmentActivity implements Face01.EmojiSelectListener, Face02.EmojiSelectListener, Face03.EmojiSelectListener, Face04.EmojiSelectListener, Face05.EmojiSelectListener, Face06.EmojiSelectListener, Face07.EmojiSelectListener, FaceFragment
        .EmojiSelectListener, View.OnClickListener, AdapterView.OnItemClickListener, FaceDownloadAdapter.DownloadRefreshListener, RecordButton.RecordListener, ChatPresenterView, ChatEventListener, ChatPresenterCallback, ChatPresenterHandler, CollectEmotionsInfoAc.DestroyCallback,
        ChattingOtherInfoSet.ChatClearListener, WsNoticeDispatcher.ChatCallback, ControllerActivity.PictureUpdateListener, AlbumActivity4Tryant.OnFinishListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "ChattingActivity";

    private List<ChatMessage> messages = new ArrayList<ChatMessage>();


    private String friendId;
    private EditText inputEdit;

    private int selectedIndex = -1;

    private int unreadCount = 0;

    private ArrayList<UploadFilesPresenterWithListeners> downloadTasks = new ArrayList<>();
    private RelativeLayout rootLayout;
    private SharePreferenceUtil userInfo;
    private String chatUserName;

    private ChatMessageAdapter chatAdapter;


    private LoadingDialog2 fileUtil;

    private ArrayList<String> imagePaths;
    private AudioRecorder faceAdapter;


    private ListView messageList;

    private DelMsgPresenter deleteMessageRequest;
    private Intent intent;



    private ViewPager facePager2;

    private ImageView dotImage1;
    private ImageView dotImage2;
    private ImageView dotImage3;
    private ImageView dotImage4;
    private ImageView dotImage5;
    private ImageView dotImage6;
    private ImageView dotImage7;


    private String draftSource;

    protected ProgressBar progressBar;
    protected boolean isLoading2;
    protected int scrollState = 0;
    protected boolean autoScroll2 = true;
    protected ArrayList<Integer> selectedPositions;
    protected ChatMessage currentMessage2;


    /**
     * These static listeners are shared by every instance and outlive any single activity.
     */
    public static MessageListener messageListener;
    public static ChatIdListener chatIdListener;

    public static WeakReference<ChangeListener> changeListenerRef;


    @Override
    public void onMessageError(String message) {
        try {
            // "sendError" is a sentinel for a timed-out request and gets the long timeout toast.
            // Any other text is read as JSON and its "message" field is shown.
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_out_time), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getApplicationContext(), JsonHelper.getString2(message, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // The pending delete request is released on every path, including when the toast or
            // JSON parsing throws.
            if (deleteMessageRequest != null) {
                deleteMessageRequest = null;
            }
        }

    }

    /**
     * A weak reference keeps this static field from holding the listener alive. get() can return
     * null after collection, which is why refreshUi checks it twice.
     */
    public static void setRefreshListener(ChangeListener changeListener) {
        changeListenerRef = new WeakReference<>(changeListener);
    }


    @Override
    public void refreshUi(ChatMessage message) {
        try {
            Logger.log(TAG, "----refreshUi  ---");
            // Removal goes through the list's equals lookup. The adapter is notified before
            // listeners, so the screen is current when they run.
            messages.remove(message);
            chatAdapter.notifyDataSetChanged();
            if (changeListenerRef != null && changeListenerRef.get() != null) {
                changeListenerRef.get().onRefresh();
            }
            if (messages.size() > 0) {
                if (messageListener != null) {
                    ChatMessage chatMessage = messages.get(messages.size() - 1);

                    // Tip, notice, system and group-build messages are skipped, so listeners hear
                    // only about user content.
                    if (!chatMessage.isTipMsg() && !chatMessage.isNoticeMsg() &&
                            !chatMessage.isSystemMsg() && !chatMessage.isGetBuildGroupTipsSend
                            && !chatMessage.isGetBuildGroupTipsCome) {
                        // A plain text-like last message is reported as added. Any media, link,
                        // card, emotion, transfer, contact share or red-packet message is reported
                        // as removed.
                        if (!(chatMessage.isPictureType() || chatMessage.isAudioType() || chatMessage.isVideoType() || chatMessage.isFileType()
                                || chatMessage.isLinkType() || chatMessage.isCardType() || chatMessage.isPicEmotionMsgSend || chatMessage.isTransMoneySend
                                || chatMessage.mShareContact2FriendSend || chatMessage.isFlagI || message.isRedPacketType())) {
                            messageListener.onMessageAdded(chatMessage);
                        } else {
                            messageListener.onMessageRemoved(chatMessage);
                        }
                    }
                }
            } else {
                // With the list empty, listeners receive a blank text message, so they can clear
                // what they last showed.
                if (messageListener != null) {
                    messageListener.onMessageRemoved(buildTextMessage("", null));
                }
            }

        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }


    /**
     * time is expected as epoch milliseconds in a string; null means now. A value that is not a
     * number is only logged, leaving the date from createMessage.
     */
    private ChatMessage buildTextMessage(String text, String time) {
        ChatMessage message = createMessage("1", text, null, null, null, null);
        message.setTextMsg(true);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (time != null) {
            try {
                String str = simpleDateFormat.format(Long.valueOf(time));
                Date date = simpleDateFormat.parse(str);
                message.setDate(date);
                message.setTimeText(TimeUtil.formatChatTime(simpleDateFormat.format(date)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String str = simpleDateFormat.format(Long.valueOf(System.currentTimeMillis()));
                Date date = simpleDateFormat.parse(str);
                message.setDate(date);
                message.setTimeText(TimeUtil.formatChatTime(simpleDateFormat.format(date)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The id is the local clock in milliseconds, so two messages built in the same millisecond
        // share it.
        message.setMessageId(String.valueOf(System.currentTimeMillis()));
        message.setSendSuccess(true);
        message.setSending(false);
        message.setSelfSend(true);
        message.setOwnerId(userInfo.getUserId());
        return message;
    }


    @Override
    public void sendVoice(String seconds, String filePath) {
        try {
            // The recorder reference is dropped both here and on the exception path.
            if (faceAdapter != null) {
                faceAdapter = null;
            }
            Logger.log(TAG, "录音文件---" + filePath);
            Logger.log(TAG, "录音文件长度---" + seconds);
            final ChatMessage message = createMessage("3", null, seconds, filePath, null, null);
            message.setVoiceMsg(true);
            messages.add(message);
            // A new adapter is set on every send, and selecting the last row scrolls the list to
            // the bottom.
            chatAdapter = new ChatMessageAdapter(this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size() - 1);

            ArrayList<String> uploadPaths = new ArrayList<>();
            uploadPaths.add(filePath);
            UploadFilesPresenterWithListeners uploadFilesRequest = new UploadFilesPresenterWithListeners(null, null, uploadPaths, userInfo.getUserId(), "Android", "http://im-server.example/api/file.php");
            uploadFilesRequest.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                @Override
                public void onSuccess(ArrayList<String> uploadUrls) {
                    // The message is marked sent as soon as the upload succeeds. The later send
                    // callbacks overwrite these flags.
                    message.setSendSuccess(true);
                    message.setSending(false);
                    Logger.log(TAG, "录音文件---" + uploadUrls.get(0));
                    SendMsgPresenter4Many sendMsgRequest = new SendMsgPresenter4Many(null, null, null, userInfo.getUserIdentifier(), friendId, 1, message.getContent(), message.getAttachment(), "http://" + uploadUrls
                            .get(0), "3", "", "", "", userInfo.getUserId(), "Android", "api/message.php");
                    sendMsgRequest.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                        @Override
                        public void onSuccess(String s) {
                            onSendSuccess2(s, message);
                            Logger.log(TAG, "录音文件--1-");
                        }

                        @Override
                        public void onError(String s) {
                            markSendFailed(message);
                            Logger.log(TAG, "录音文件---");
                        }
                    });
                    sendMessageViaBinder(userInfo.getUserIdentifier(), friendId, 1, message.getContent(), message.getAttachment(), "http://" + uploadUrls.get(0), "3", "", "", "", userInfo.getUserId(), "Android", "api/message.php", message);
                }

                @Override
                public void onError(String error) {
                    // A failed upload ends the send here; no message request is made.
                    markSendFailed(message);
                }
            });
            uploadFilesRequest.uploadFiles();
            // The upload task is kept in downloadTasks after it starts.
            downloadTasks.add(uploadFilesRequest);
        } catch (Exception e) {
            if (faceAdapter != null) {
                faceAdapter = null;
            }
            Logger.log(TAG, e.toString());
        }
    }


    private void sendEmotion(String url, String title) {
        try {
            final ChatMessage message = createMessage("101", null, url, null, null, null);
            message.isPicEmotionMsgSend = true;
            messages.add(message);
            chatAdapter = new ChatMessageAdapter(this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size() - 1);
            SendMsgPresenter4Many request = new SendMsgPresenter4Many(null, null, null, userInfo.getUserIdentifier(), friendId, 1, message.getContent(), message.getAttachment(), "", "101", "", "", "", userInfo.getUserId
                    (), "Android", "api/message.php");
            request.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String s) {
                    onSendSuccess2(s, message);
                }

                @Override
                public void onError(String error) {
                    markSendFailed(message);
                }
            });
            sendMessageViaBinder(userInfo.getUserIdentifier(), friendId, 1, message.getContent(), message.getAttachment(), "", "101", "", "", "", userInfo.getUserId(), "Android", "api/message.php", message);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    private void onSendSuccess2(String result, ChatMessage message) {
        Logger.log(TAG, "发送消息回调成功------");
        // Only a message still in the list is updated, saved and redrawn. If it was removed
        // meanwhile, for example through refreshUi, the server reply is ignored and nothing is
        // persisted.
        if (messages.contains(message)) {
            Logger.log(TAG, "发送消息回调成功-----2-");
            // Removing and then re-adding moves the message to the end of the list. The list order
            // therefore follows the order in which sends complete, not the order they were
            // started.
            messages.remove(message);
            String data = JsonHelper.getString2(result, "data");
            // The server's message_id replaces the local millisecond id that createMessage
            // assigned.
            message.setMessageId(String.valueOf(JsonHelper.getString2(data, "message_id")));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // create_time arrives in seconds and is scaled to milliseconds, so 1500 becomes
                // 1500000. Formatting and re-parsing through the pattern drops the milliseconds,
                // so the stored Date is always on a whole second.
                String str = simpleDateFormat.format(Long.valueOf(Long.parseLong(JsonHelper.getString2(data, "create_time")) * 1000L));
                Date date = simpleDateFormat.parse(str);
                message.setDate(date);
                message.setTimeText(TimeUtil.formatChatTime(simpleDateFormat.format(date)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            MessageUtils.sendMessageType04(userInfo.getUserIdentifier(), friendId, message.getMessageId());
            message.setSendSuccess(true);
            message.setSending(false);
            messages.add(message);
            message.setSelfSend(true);
            message.setOwnerId(userInfo.getUserId());
            // The DAO is shared application-wide and is created lazily for the current user id.
            // Without this check saveMessage would be called on null.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), userInfo.getUserId());
            }
            // updateMessage runs only when saveMessage reports success.
            boolean isSuccess = YjbApplication.messageDao.saveMessage(userInfo.getUserId(), message);
            if (isSuccess) {
                YjbApplication.messageDao.updateMessage(userInfo.getUserId(), message);
            }
            chatAdapter = new ChatMessageAdapter(this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size() - 1);
            if (messageListener != null) {
                messageListener.onMessageRemoved(message);
            }
            inputEdit.setText("");
        }
    }

    /**
     * This mirrors onSendSuccess2 but flags the send as failed. The failed message is still moved
     * to the end, persisted and redrawn, so it survives a reload. Unlike the success path it does
     * not check that the message is still in the list.
     */
    private void markSendFailed(ChatMessage message) {
        messages.remove(message);
        message.setSendSuccess(false);
        message.setSending(false);
        messages.add(message);
        message.setSelfSend(true);
        message.setOwnerId(userInfo.getUserId());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), userInfo.getUserId());
        }
        boolean isSuccess = YjbApplication.messageDao.saveMessage(userInfo.getUserId(), message);
        if (isSuccess) {
            YjbApplication.messageDao.updateMessage(userInfo.getUserId(), message);
        }
        chatAdapter = new ChatMessageAdapter(this, messages);
        messageList.setAdapter(chatAdapter);
        messageList.setSelection(messages.size() - 1);
        if (messageListener != null) {
            messageListener.onMessageRemoved(message);
        }
        // The input field is cleared on failure as well as on success.
        inputEdit.setText("");
    }


    public void initFacePager() {
        //加载view
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        Face01 face01 = new Face01();
        Face02 face02 = new Face02();
        Face03 face03 = new Face03();
        Face04 face04 = new Face04();
        Face05 face05 = new Face05();
        Face06 face06 = new Face06();
        Face07 face07 = new Face07();
        list.add(face01);
        list.add(face02);
        list.add(face03);
        list.add(face04);
        list.add(face05);
        list.add(face06);
        list.add(face07);

        FragmentManager fm = getSupportFragmentManager();

        facePager2.setAdapter(new MyFragmentPagerAdapter(fm, list));
        // An offscreen limit of 6 keeps all seven face pages alive, so swiping between them never
        // rebuilds a fragment.
        facePager2.setOffscreenPageLimit(6);
    }

    /**
     * All seven dots are reset to white before the current one is greyed. A position outside 0..6
     * leaves every dot white.
     */
    public void setCurPage(int position) {
        Logger.log(TAG, "setCurPage------------>");
        dotImage1.setImageResource(R.drawable.circle_white_dot);
        dotImage2.setImageResource(R.drawable.circle_white_dot);
        dotImage3.setImageResource(R.drawable.circle_white_dot);
        dotImage4.setImageResource(R.drawable.circle_white_dot);
        dotImage5.setImageResource(R.drawable.circle_white_dot);
        dotImage6.setImageResource(R.drawable.circle_white_dot);
        dotImage7.setImageResource(R.drawable.circle_white_dot);

        if (position == 0) {
            dotImage1.setImageResource(R.drawable.circle_gray_dot);
        }
        if (position == 1) {
            dotImage2.setImageResource(R.drawable.circle_gray_dot);
        }
        if (position == 2) {
            dotImage3.setImageResource(R.drawable.circle_gray_dot);
        }
        if (position == 3) {
            dotImage4.setImageResource(R.drawable.circle_gray_dot);
        }
        if (position == 4) {
            dotImage5.setImageResource(R.drawable.circle_gray_dot);
        }
        if (position == 5) {
            dotImage6.setImageResource(R.drawable.circle_gray_dot);
        }
        if (position == 6) {
            dotImage7.setImageResource(R.drawable.circle_gray_dot);
        }
    }

    /**
     * 发送表情请求回调
     */
    @Override
    public void onEmojiSelected2(String filePath) {
        Logger.log(TAG, "emotionUrls filePath=" + filePath);
        sendEmotion(filePath, getResources().getString(R.string.dynamic_expression));
    }


    @Override
    public void onFinish() {

    }

    /**
     * The path order matters. path (the compressed original) is uploaded first and path2 (the
     * thumbnail) second. The result lists the URLs in the same order: index 0 is the original and
     * index 1 the thumbnail.
     */
    private void sendImage(String str, String path, String path2) {
        BufferedOutputStream bos = null;
        BufferedOutputStream bos2 = null;
        FileOutputStream fos = null;
        FileOutputStream fos2 = null;
        try {
            Logger.log(TAG, "￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥压缩后原文件大小=" + String.valueOf(FileSizeUtils.getSizeIn(path, 3)));

            // path2 becomes the attachment that previews the image, and str becomes the file URL.
            final ChatMessage message = createMessage("2", null, path2, str, null, null);
            message.setImageMsg(true);
            messages.add(message);
            chatAdapter = new ChatMessageAdapter(this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size() - 1);

            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            paths.add(path2);

            UploadOneImagePresenterWithListener uploadOneImageRequest = new UploadOneImagePresenterWithListener(null, paths, userInfo.getUserId(), "Android", "http://im-server.example/api/upload_image.php");
            uploadOneImageRequest.setResultListener(new UploadOneImagePresenterWithListener.UploadOneImageResultListener() {
                @Override
                public void onSuccess(ArrayList<String> uploadUrls) {
                    try {
                        Logger.log(TAG, "原始图片地址path------->" + uploadUrls.get(0));//二张(一张原始,一张缩略图)
                        Logger.log(TAG, "缩略图图片地址path------->" + uploadUrls.get(1));//二张(一张原始,一张缩略图)

                        message.setSendSuccess(true);
                        message.setSending(false);

                        // The thumbnail URL goes in the attachment slot and the original in the
                        // file slot, matching how the local message was built.
                        SendMsgPresenter4Many requesrt = new SendMsgPresenter4Many(null, null, null, userInfo.getUserIdentifier(), friendId, 1, message.getContent(), "http://" + uploadUrls.get(1), "http://" +
                                uploadUrls.get(0), "2", "", "", "", userInfo.getUserId(), "Android", "api/message.php");
                        requesrt.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    onSendSuccess2(result, message);
                                } catch (Exception e) {
                                    Logger.log(TAG, "send msg error------" + e.toString());
                                } finally {
                                    // draftSource is cleared once a send result arrives, on both
                                    // success and error.
                                    if (!TextUtils.isEmpty(draftSource)) {
                                        draftSource = null;
                                    }
                                }

                            }

                            @Override
                            public void onError(String error) {
                                markSendFailed(message);

                            }
                        });
                        sendMessageViaBinder(userInfo.getUserIdentifier(), friendId, 1, message.getContent(), "http://" + uploadUrls.get(1), "http://" + uploadUrls.get(0), "2", "", "", "", userInfo
                                .getUserId(), "Android", "api/message.php", message);
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    try {
                        markSendFailed(message);
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        if (!TextUtils.isEmpty(draftSource)) {
                            draftSource = null;
                        }
                    }
                }
            });

            uploadOneImageRequest.uploadOneImage();


        } catch (Exception e) {
            Logger.log(TAG, "保存图片异常--->" + e.toString());
        } finally {
            // The loading dialog is dismissed and released whenever this method returns, including
            // after an exception.
            if (fileUtil != null) {
                if (fileUtil.isShowing()) {
                    fileUtil.dismiss();
                }
                fileUtil = null;
            }


            if (bos2 != null) {
                try {
                    bos2.close();
                } catch (Exception e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (fos2 != null) {
                try {
                    fos2.close();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * msg_type must be a numeric string, or Integer.valueOf throws NumberFormatException.
     */
    private ChatMessage createMessage(String msg_type, String text, String durationStr, String rawUrl, String shareUrl, String shareTitle) {
        ChatMessage chat = new ChatMessage();
        switch (Integer.valueOf(msg_type)) {
            case 1:
                chat.setContent(text);
                chat.setTextMsg(true);
                break;
            // For types 2 and 4, durationStr is the preview path and rawUrl the full file, both
            // given a "file:/" prefix. For type 3, durationStr holds the length in seconds and
            // rawUrl the recording path.
            case 2:
                chat.setContent(getResources().getString(R.string.picture));
                chat.setAttachment("file:/" + durationStr);
                chat.setFileUrl("file:/" + rawUrl);
                chat.setImageMsg(true);
                break;
            case 3:
                chat.setVoiceMsg(true);
                chat.setContent(getResources().getString(R.string.voice));
                chat.setAttachment(durationStr);
                chat.setFileUrl(rawUrl);
                break;
            case 4:
                chat.setVideoMsg(true);
                chat.setContent(getResources().getString(R.string.video));
                chat.setAttachment("file:/" + durationStr);
                chat.setFileUrl("file:/" + rawUrl);
                break;
            case 7:
                chat.setShareMsg(true);
                chat.setContent(getResources().getString(R.string.share_msg));
                chat.setShareUrl(shareUrl);
                chat.setShareTitle(shareTitle);
                break;
            case 101:
                chat.isPicEmotionMsgSend = true;
                chat.setContent("[" + getResources().getString(R.string.dynamic_expression) + "]");
                chat.setAttachment("http://" + durationStr);
                break;
            // Unknown types get only the common fields below, with no content or type flag.
            default:
                break;
        }
        chat.setNickName(userInfo.getNick());
        chat.setFromId(userInfo.getUserId());
        chat.setUserId(userInfo.getUserId());
        chat.setChatName(chatUserName);
        chat.setToId(friendId);
        chat.setFromIdentifier(userInfo.getUserIdentifier());
        // setNickName runs twice. The value from getNickName is the one kept.
        chat.setNickName(userInfo.getNickName());
        chat.setOwnerId(userInfo.getUserId());
        chat.setHeadImage(userInfo.getHeadImageUrl());
        chat.setChatType(1);
        chat.setMsgType(msg_type);
        chat.setSelfSend(true);
        //设置状态值
        chat.setMessageId(String.valueOf(System.currentTimeMillis()));
        // A new message starts with both sendSuccess and sending set to true. The send callbacks
        // later clear sending and settle sendSuccess.
        chat.setSendSuccess(true);
        chat.setSending(true);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The format-then-parse round trip truncates now to whole seconds, matching the dates
            // set from server replies.
            String str = simpleDateFormat.format(Long.valueOf(System.currentTimeMillis()));
            Date date = simpleDateFormat.parse(str);
            chat.setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            chat.setTimeText(TimeUtil.formatChatTime(simpleDateFormat.format(chat.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return chat;
    }


    /**
     * Notified with the latest user-content message in the chat, as added or removed depending on
     * its type.
     */
    public interface MessageListener {
        void onMessageAdded(ChatMessage message);

        void onMessageRemoved(ChatMessage message);
    }

    public interface ChatIdListener {
        void onDraftSaved(String draft);
    }

    public interface ActionCallback {
        void onAction();
    }

    public interface ChangeListener {
        void onRefresh();
    }
}
