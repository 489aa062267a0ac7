package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.log.Logger;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MediaInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.ChattingFaceDownloadAc;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.VibratorUtils;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.im.voice.AudioRecorder;
import com.quatenix.share.AlbumActivity4Tryant;
import compress.image.lib.ImageCompressor;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ChattingActivity extends FragmentActivity implements Face01.EmojiSelectListener, Face02.EmojiSelectListener,
        Face03.EmojiSelectListener, Face04.EmojiSelectListener, Face05.EmojiSelectListener, Face06.EmojiSelectListener,
        Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener, View.OnClickListener, AdapterView.OnItemClickListener,
        FaceDownloadAdapter.DownloadRefreshListener, RecordButton.RecordListener, ChatPresenterView, ChatEventListener,
        ChatPresenterCallback, ChatPresenterHandler, CollectEmotionsInfoAc.DestroyCallback,
        ChattingOtherInfoSet.ChatClearListener, WsNoticeDispatcher.ChatCallback,
        ControllerActivity.PictureUpdateListener, AlbumActivity4Tryant.OnFinishListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Static, so one listener is shared by every instance of this activity and outlives each of
     * them.
     */
    public static MessageListener messageListener;
    private ChatMessageAdapter chatAdapter;
    private SharePreferenceUtil userInfo;
    private String friendId;
    private ImageView moreButton;
    private ImageView faceButton;
    private File cameraFile;
    private RelativeLayout emotionPanel;
    private RelativeLayout rootLayout;
    private LinearLayout bottomLayout2;
    private LinearLayout panelLayout;
    private MediaInfo mediaInfo;
    private String friendUserName;
    private RecordButton recordButton;
    private AudioRecorder audioRecorder;
    private Bitmap bitmapOne;
    private Bitmap bitmapTwo;
    private LinearLayout faceChangeLayout;
    private String chatCacheDir;
    private String headImage;
    protected boolean isLoading2;
    private ImageView defaultTab;
    private ImageView collectTab;
    private ImageView collectTab2;
    private FrameLayout collectFacePanel;
    private ViewPager facePager;
    private FrameLayout defaultFacePanel;
    private FrameLayout albumContainer;
    private boolean collectSelected;
    private ArrayList<ImageView> faceAddImages;
    private ArrayList<String> imagePaths;
    protected ArrayList<Integer> selectedPositions;
    protected ChatMessage currentMessage;
    private EditText inputEdit;
    private Button sendButton;
    private ImageView cameraButton;
    private ListView messageList;
    private int selectedIndex = -1;
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private boolean isLoading = false;
    /**
     * volatile so a change made on one thread is seen by appendMessage running on another.
     */
    private volatile boolean isBusy = false;
    /**
     * Holds messages that arrived while isBusy was set, in arrival order.
     */
    private ArrayList<ChatMessage> pendingMessages = new ArrayList<ChatMessage>();
    protected int scrollState = 0;
    protected boolean autoScroll2 = true;
    private boolean firstLoad = true;
    private boolean autoScroll = true;

    /**
     * Request codes must differ from each other and from the literal 16 and 17 handled in
     * onActivityResult. 0x100 is 256.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 100;
    private static final int CAMERA_RESULT = 12;
    private static final int RECORD_VIDEO_REQUEST_CODE_PICK_VIDEO2 = 200;
    private static final int REQUEST_CODE_SHOWALBUM = 0x100;

    public interface ActionCallback {
        void onAction();
    }

    public interface ChatIdListener {
        void onDraftSaved(String text);
    }

    public interface ChangeListener {
        void onRefresh();
    }

    private void appendMessage(ChatMessage chatMessage) {
        try {
            // Duplicates are dropped with List.contains, so this relies on ChatMessage equality. A
            // message equal to one already listed is ignored entirely, even by the listener.
            if (!messages.contains(chatMessage)) {
                // While isBusy is set, new messages are only parked in pendingMessages. The
                // listener call, the read flag and the on-screen update below all skip them here.
                if (isBusy) {
                    pendingMessages.add(chatMessage);
                } else {
                    // The message DAO is shared on the application and created lazily for the
                    // current user id. Every path that queries it repeats this check.
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                userInfo.getUserId());
                    }
                    if (messageListener != null) {
                        Logger.log("ChattingActivity", "聊天界面回调---------刷新消息列表");
                        //更新消息列表页
                        chatMessage.setReaded(true);
                        messageListener.onMessageAdded(chatMessage);
                    }

                    // Only type 1 messages reach the visible list. Other types are still passed to
                    // messageListener above but are never shown by this method.
                    if (chatMessage.getType() == 1) {

                        // When the list is not following the bottom, the new row will not scroll
                        // into view, so a 300 ms vibration signals its arrival.
                        if (!autoScroll2) {
                            VibratorUtils.vibrate5(300L);
                        }
                        try {
                            chatMessage.setHeadImg(headImage);
                            // A message of type "3" is marked read only when messageListener
                            // exists, through the step above. A null msg type throws here, is
                            // logged below, and the message is not added.
                            if (!chatMessage.getMsgType().equals("3")) {
                                chatMessage.setReaded(true);
                            }
                            messages.add(chatMessage);
                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                                if (autoScroll2) {
                                    messageList.setSelection(messages.size() - 1);
                                }
                            } else {
                                // If no reload has built an adapter yet, it is created on the
                                // first shown message. Later messages only notify it.
                                chatAdapter = new ChatMessageAdapter(this, messages);
                                messageList.setAdapter(chatAdapter);
                                if (autoScroll2) {
                                    messageList.setSelection(messages.size() - 1);
                                }
                            }
                        } catch (Exception e) {
                            Logger.log("ChattingActivity", e.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("ChattingActivity", "接收消息刷新界面异常--3--->" + e.toString());
        }
    }

    public void reloadMessages(String isWhat) {
        try {
            // A "sendError" notice only logs and never reloads the list.
            if (!TextUtils.isEmpty(isWhat) && isWhat.equals("sendError")) {
                Logger.log("ChattingActivity", "网络差重发失败....");
            } else {
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                            userInfo.getUserId());
                }
                // Loads page 1, 50 rows, for this friend. A null or empty result leaves the
                // current list untouched.
                List<ChatMessage> list = YjbApplication.messageDao.queryMessages(userInfo.getUserId(),
                        friendId, 1, 50, false, 1);
                if (list != null && list.size() > 0) {
                    List<ChatMessage> removeRepeatList = new ArrayList<ChatMessage>();
                    if (!messages.isEmpty()) {
                        messages.clear();
                    }
                    messages.addAll(list);
                    // This loop keeps every message. Its only effect is to put the friend's head
                    // image on incoming ones, so the list after it equals the query result.
                    for (ChatMessage chatMes : messages) {
                        if (chatMes.isComing()) {
                            chatMes.setHeadImg(headImage);
                            removeRepeatList.add(chatMes);
                        } else {
                            removeRepeatList.add(chatMes);
                        }
                    }
                    if (removeRepeatList.size() > 0) {
                        messages.clear();
                        messages.addAll(removeRepeatList);
                        // A new adapter resets the scroll position, so the last row is selected
                        // again only when autoScroll2 is on.
                        chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                        messageList.setAdapter(chatAdapter);
                        if (autoScroll2) {
                            messageList.setSelection(messages.size() - 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("ChattingActivity", e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatting_person:
                Intent intent = new Intent(ChattingActivity.this, ChattingOtherInfo.class);
                intent.putExtra("friend_id", friendId);
                intent.putExtra("user_name", friendUserName);
                // user_name_show is forwarded only when non-empty, so the next screen sees it
                // absent rather than blank.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("user_name_show"))) {
                    intent.putExtra("user_name_show", getIntent().getStringExtra("user_name_show"));
                }
                intent.putExtra("nick_name", getIntent().getStringExtra("nick_name"));
                intent.putExtra("head_img", headImage);
                // This replaces the user_name value put above, since an Intent keeps only the last
                // extra for each key.
                intent.putExtra("user_name", getIntent().getStringExtra("friend_user_name"));
                intent.putExtra("type", "1");
                intent.putExtra("friend_user_name", friendUserName);
                startActivity(intent);
                break;
            case R.id.image_text_more:
                autoScroll = true;
                // firstLoad is the more panel's toggle: true means it is closed and this tap opens
                // it. The face button sets it back to true, so switching from faces to more never
                // needs two taps.
                if (firstLoad) {
                    // 显示更多面板
                    hideKeyboard();
                    panelLayout.setVisibility(View.VISIBLE);
                    emotionPanel.setVisibility(View.GONE);
                    rootLayout.setVisibility(View.VISIBLE);
                    bottomLayout2.setVisibility(View.VISIBLE);
                    faceChangeLayout.setVisibility(View.GONE);
                    collectFacePanel.setVisibility(View.GONE);
                    defaultFacePanel.setVisibility(View.GONE);
                    albumContainer.setVisibility(View.GONE);
                    faceButton.setImageResource(R.drawable.chatting_face_normal);
                    moreButton.setImageResource(R.drawable.chatting_more_pressed);
                    // The recorder is attached only if RECORD_AUDIO is already granted when the
                    // panel opens. A grant given after the request takes effect on a later open.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestVoicePermission();
                        recordButton.setText(getResources().getString(R.string.hold_talk));
                    } else {
                        audioRecorder = new AudioRecorder();
                        recordButton.setAudioRecord(audioRecorder);
                        recordButton.setRecordListener(this);
                    }
                    firstLoad = false;
                } else {
                    // 隐藏更多面板
                    moreButton.setImageResource(R.drawable.chatting_more_normal);
                    rootLayout.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                    firstLoad = true;
                }
                break;
            case R.id.image_face_chat:
                firstLoad = true;
                // autoScroll is the face panel's toggle. The more button sets it back to true, so
                // a tap after using the more panel always opens the faces.
                if (autoScroll) {
                    // The face pages, dots and pager are rebuilt every time the face panel opens.
                    initFacePages();
                    initDots();
                    setupFacePager();
                    hideKeyboard();
                    panelLayout.setVisibility(View.VISIBLE);
                    emotionPanel.setVisibility(View.VISIBLE);
                    defaultFacePanel.setVisibility(View.GONE);
                    albumContainer.setVisibility(View.GONE);
                    rootLayout.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                    faceChangeLayout.setVisibility(View.VISIBLE);
                    collectFacePanel.setVisibility(View.GONE);
                    // The selected emoji tab gets #e5e5e5 and the others white. The three tab
                    // cases below keep the same pairing.
                    defaultTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    collectTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    faceButton.setImageResource(R.drawable.chatting_face_pressed);
                    moreButton.setImageResource(R.drawable.chatting_more_normal);
                    autoScroll = false;
                } else {
                    faceButton.setImageResource(R.drawable.chatting_face_normal);
                    panelLayout.setVisibility(View.GONE);
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                    autoScroll = true;
                }
                break;
            case R.id.lin_chatting_face_add:// 添加表情
                Intent intent2 = new Intent(ChattingActivity.this, ChattingFaceDownloadAc.class);
                startActivity(intent2);
                break;
            case R.id.lin_chatting_face_default:
                emotionPanel.setVisibility(View.VISIBLE);
                collectFacePanel.setVisibility(View.GONE);
                defaultFacePanel.setVisibility(View.GONE);
                albumContainer.setVisibility(View.GONE);
                defaultTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
                collectTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collectTab2.setBackgroundColor(Color.parseColor("#ffffff"));
                resetDotBackgrounds(faceAddImages);
                break;
            case R.id.lin_chatting_face_collect:
                collectSelected = true;
                emotionPanel.setVisibility(View.GONE);
                collectFacePanel.setVisibility(View.VISIBLE);
                defaultFacePanel.setVisibility(View.GONE);
                albumContainer.setVisibility(View.GONE);
                defaultTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collectTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
                collectTab2.setBackgroundColor(Color.parseColor("#ffffff"));
                resetDotBackgrounds(faceAddImages);
                break;
            case R.id.lin_chatting_face_collect2:
                collectSelected = true;
                emotionPanel.setVisibility(View.GONE);
                collectFacePanel.setVisibility(View.GONE);
                defaultFacePanel.setVisibility(View.GONE);
                albumContainer.setVisibility(View.VISIBLE);
                defaultTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collectTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collectTab2.setBackgroundColor(Color.parseColor("#e5e5e5"));
                resetDotBackgrounds(faceAddImages);
                // Remote emojis are fetched every time this tab is shown.
                loadRemoteEmojis();
                break;
            default:
                break;
        }

    }

    /**
     * 創建存放圖片，視頻的文件夾
     */
    private void createPicVideoDir() {
        // mkdirs also creates missing parents. Its result is ignored, so a failure shows up only
        // when files are written here.
        chatCacheDir = FileUtils.getAppDir() + "/pic_video/";
        File chatCache = new File(chatCacheDir);
        if (!chatCache.exists()) {
            chatCache.mkdirs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        try {
            // Any non-OK result returns before mediaInfo is replaced, so a cancelled pick leaves
            // the previous MediaInfo in place.
            if (resultCode != RESULT_OK) { // 点击取消按钮
                Logger.log("ChattingActivity", "ActivityResult resultCode error");
                return;
            }
            mediaInfo = new MediaInfo();
            switch (requestCode) {
                case REQUEST_CODE_SHOWALBUM:// 相册
                    if (resultCode == RESULT_OK) {
                        try {
                            //一次返回所有已选择的图片
                            imagePaths = result.getStringArrayListExtra("select_result");
                            for (String selectImageUrl : imagePaths) {
                                Logger.log("ChattingActivity", "相册选择回调图片地址----" + selectImageUrl);
                                File file = new File(selectImageUrl);
                                if (!file.isFile()) {
                                    Logger.log("ChattingActivity", "相册选择回调图片地址----" + selectImageUrl + "文件已经不存在");
                                } else {
                                    // Every picked image is compressed twice. First a full copy is
                                    // fitted within 720x1280 at quality 100 in PIC/. Then a
                                    // thumbnail of that copy is fitted within 320x480 at quality
                                    // 40 in PIC/thumb/.
                                    File outFile = new ImageCompressor.Builder(this).setMaxWidth(720.0F).setMaxHeight(1280.0F)
                                            .setQuality(100)
                                            .setCompressFormat(Bitmap.CompressFormat.JPEG).setBitmapConfig(Bitmap.Config.ARGB_8888)
                                            .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/")
                                            .build().compressToFile(new File(selectImageUrl));
                                    Logger.log("ChattingActivity", "压缩后的原图地址" + outFile.getAbsolutePath());
                                    File outFile2 = new ImageCompressor.Builder(this).setMaxWidth(320.0F).setMaxHeight(480.0F)
                                            .setQuality(40)
                                            .setCompressFormat(Bitmap.CompressFormat.JPEG).setBitmapConfig(Bitmap.Config.RGB_565)
                                            .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                                            .build().compressToFile(outFile);
                                    Logger.log("ChattingActivity", "压缩后的缩略图地址" + outFile2.getAbsolutePath());
                                    // Only sources above 600 by getSizeIn unit 2 (the log calls it
                                    // 600k) send the compressed copy. Smaller ones send the
                                    // untouched file and use only the generated thumbnail, so a
                                    // 450k pick goes out as is.
                                    if (new Double(FileSizeUtils.getSizeIn(selectImageUrl, 2)).compareTo(new Double("600.0")) > 0) {
                                        Logger.log("ChattingActivity", "图片大于600k 压缩");
                                        sendImage(outFile.getAbsolutePath(), outFile.getAbsolutePath(), outFile2.getAbsolutePath());
                                    } else {
                                        Logger.log("ChattingActivity", "图片不大于600k   不压缩");
                                        sendImage(selectImageUrl,
                                                selectImageUrl,
                                                outFile2.getAbsolutePath());
                                    }
                                }
                            }
                            // Cleared so the next album result starts from an empty list.
                            if (imagePaths != null) {
                                imagePaths.clear();
                            }
                        } catch (Exception e) {
                            Logger.log("ChattingActivity", "相册回调异常----->" + e.toString());
                        }

                    }
                    break;
                case 16: // 红包发送成功 通知刷新
                    Logger.log("ChattingActivity", "红包发送成功，刷新聊天界面");
                    final ChatMessage redPkg = result.getParcelableExtra("red_pkg");
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(this.getApplicationContext(),
                                userInfo.getUserId());
                    }
                    List<ChatMessage> listPkg = YjbApplication.messageDao.queryMessages(userInfo.getUserId(),
                            friendId, 1, 50, false, 1);
                    // An empty or null query skips the whole refresh, so the screen keeps its
                    // current messages.
                    if (listPkg != null && listPkg.size() > 0) {
                        if (messages != null && !messages.isEmpty()) {
                            messages.clear();
                            if (chatAdapter != null) {
                                // The old adapter still shows this same list, so it is told about
                                // the clear before the list is refilled.
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        messages.addAll(listPkg);
                        if (messages.size() > 0) {
                            List<ChatMessage> removeRepeatList = new ArrayList<ChatMessage>();
                            for (ChatMessage chatMes : messages) {
                                if (chatMes.isComing()) {
                                    chatMes.setHeadImg(headImage);
                                    removeRepeatList.add(chatMes);
                                } else {
                                    removeRepeatList.add(chatMes);
                                }
                            }
                            messages.clear();
                            messages.addAll(removeRepeatList);
                            // Dates are compared as plain strings. This matches time order only
                            // while every date string uses the same fixed-width,
                            // largest-unit-first format.
                            Collections.sort(messages, new Comparator<ChatMessage>() {
                                @Override
                                public int compare(ChatMessage arg0, ChatMessage arg1) {
                                    return compareByTime(arg0, arg1);
                                }

                                public int compareByTime(ChatMessage left, ChatMessage right) {
                                    return left.getDateStr().compareTo(right.getDateStr());
                                }
                            });
                            chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                            messageList.setAdapter(chatAdapter);
                            // 刷新消息列表
                            messageList.setSelection(messages.size() - 1);

                            if (messageListener != null) {
                                // The list is rebuilt before the listener hears of the removal. If
                                // the "red_pkg" extra is absent, redPkg is null and is passed on
                                // as null.
                                messageListener.onMessageRemoved(redPkg);
                            }
                        }
                    }
                    break;
                case 17:
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(this.getApplicationContext(),
                                userInfo.getUserId());
                    }
                    List<ChatMessage> listRecall = YjbApplication.messageDao.queryMessages(userInfo.getUserId(),
                            friendId, 1, 50, false, 1);
                    if (listRecall != null && listRecall.size() > 0) {
                        if (messages != null && !messages.isEmpty()) {
                            messages.clear();
                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        messages.addAll(listRecall);
                        if (messages.size() > 0) {
                            List<ChatMessage> removeRepeatList = new ArrayList<ChatMessage>();
                            for (ChatMessage chatMes : messages) {
                                if (chatMes.isComing()) {
                                    chatMes.setHeadImg(headImage);
                                    removeRepeatList.add(chatMes);
                                } else {
                                    removeRepeatList.add(chatMes);
                                }
                            }
                            messages.clear();
                            messages.addAll(removeRepeatList);
                            Collections.sort(messages, new Comparator<ChatMessage>() {
                                @Override
                                public int compare(ChatMessage arg0, ChatMessage arg1) {
                                    return compareByTime(arg0, arg1);
                                }

                                public int compareByTime(ChatMessage left, ChatMessage right) {
                                    return left.getDateStr().compareTo(right.getDateStr());
                                }
                            });
                            chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                            messageList.setAdapter(chatAdapter);
                            // 刷新消息列表
                            messageList.setSelection(messages.size() - 1);
                        }
                    }
                    break;
                case CAMERA_RESULT:
                    if (result != null) {
                        Uri uri = result.getData();
                        getContentResolver();
                        // managedQuery ties the cursor to this activity's lifecycle. A null cursor
                        // or an empty result throws, and the outer catch logs it.
                        Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null,
                                null, null); // 系统图库
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        mediaInfo.srcPath = path;
                        // Gallery picks use mediaType 3 and go through the same image compression
                        // as camera shots.
                        mediaInfo.mediaType = 3;
                        prepareMediaSend();
                    }
                    break;
                case REQUEST_CODE_CAPTURE_CAMEIA:// 拍照
                    // The photo is read from cameraFile, not from the result intent, so cameraFile
                    // must be set before the camera is started.
                    mediaInfo.srcPath = cameraFile.getAbsolutePath();
                    Logger.log("ChattingActivity", "infor.srcPath=" + mediaInfo.srcPath);
                    mediaInfo.mediaType = 0;
                    prepareMediaSend();
                    break;
                case RECORD_VIDEO_REQUEST_CODE_PICK_VIDEO2: // 视频发送
                    if (result != null) {
                        // The video screen returns its file path in the "path" extra.
                        mediaInfo.srcPath = result.getStringExtra("path");
                        Logger.log("ChattingActivity", "video infor.srcPath=" + mediaInfo.srcPath);
                        mediaInfo.mediaType = 1;
                        prepareMediaSend();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.log("ChattingActivity", "onActivityResult Exception=" + e.toString());
        }
    }

    /***
     * 发送消息前的准备
     ***/
    private void prepareMediaSend() {
        // Cleared so bitmaps from an earlier send never carry over. The image branch leaves both
        // null.
        bitmapOne = null;
        bitmapTwo = null;
        // Types 0 and 3 are both images and are saved as type 0. Types other than 0, 1 and 3 do
        // nothing.
        if (mediaInfo.mediaType == 0 || mediaInfo.mediaType == 3) { // 创建需要发送的图片的缩略图
            Logger.log("ChattingActivity", "\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\u538b\u7f29\u524d\u6587\u4ef6\u5927\u5c0f="
                    + String.valueOf(FileSizeUtils.getSizeIn(mediaInfo.srcPath, 3)));
            // The sent copy is capped at 640x800 here, smaller than the 720x1280 used for album
            // picks. The thumbnail below is made from this copy, not from the source.
            File out = new ImageCompressor.Builder(this)
                    .setMaxWidth(640.0F)
                    .setMaxHeight(800.0F)
                    .setQuality(100)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/")
                    .build()
                    .compressToFile(new File(mediaInfo.srcPath));
            Logger.log("ChattingActivity", "压缩后的原图地址" + out.getAbsolutePath());
            File out2 = new ImageCompressor.Builder(this)
                    .setMaxWidth(320.0F)
                    .setMaxHeight(480.0F)
                    .setQuality(40)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                    .build()
                    .compressToFile(out);
            Logger.log("ChattingActivity", "压缩后的缩略图地址" + out2.getAbsolutePath());
            saveMediaFile(0, mediaInfo.srcPath, out.getAbsolutePath(), out2.getAbsolutePath());
        } else if (mediaInfo.mediaType == 1) { // 创建视频的缩略图
            // Kind 1 is MediaStore's mini thumbnail. It is null when no frame can be read, and
            // extractThumbnail then returns null as well; otherwise the frame is center-cropped to
            // 320x480.
            bitmapOne = ThumbnailUtils.createVideoThumbnail(mediaInfo.srcPath, 1);
            bitmapOne = ThumbnailUtils.extractThumbnail(bitmapOne, 320, 480); // 减少图片的宽度和高度
            saveMediaFile(1, null, null, null);
        }
    }
}
