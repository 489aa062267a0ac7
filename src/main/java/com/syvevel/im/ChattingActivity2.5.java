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
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.log.Logger;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MediaInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.ChattingFaceDownloadAc;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.VibratorUtils;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.im.voice.AudioPlayer;
import com.syvevel.im.voice.AudioRecorder;
import com.quatenix.share.AlbumActivity4Tryant;
import com.quatenix.share.BitmapLoader;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

//聊天主页面
public class ChattingActivity2 extends FragmentActivity implements Face01.EmojiSelectListener,
        Face02.EmojiSelectListener, Face03.EmojiSelectListener, Face04.EmojiSelectListener,
        Face05.EmojiSelectListener, Face06.EmojiSelectListener, Face07.EmojiSelectListener,
        FaceFragment.EmojiSelectListener, View.OnClickListener,
        AdapterView.OnItemClickListener, FaceDownloadAdapter.DownloadRefreshListener, RecordButton.RecordListener,
        ChatPresenterView, ChatEventListener, ChatPresenterCallback, ChatPresenterHandler, GroupInfo2.ClearListener,
        ChatMessageAdapter.NameLongPressListener, CollectEmotionsInfoAc.DestroyCallback,
        WsNoticeDispatcher.GroupChatCallback, ControllerActivity.PictureUpdateListener,
        AlbumActivity4Tryant.OnFinishListener, EasyPermissions.PermissionCallbacks {
    private static final int REQUEST_CODE_PERMISSION = 200;
    private boolean autoScroll = true;
    private boolean isScrollEnabled = true;
    private String chatType;
    private ListView messageList;//消息列表
    private List<ChatMessage> messages = new ArrayList<>();
    private RecordButton RecordButton;//录音
    private ImageView avatarView2;
    protected ImageView attachButton;
    private ImageView ivAddMore;
    private File cameraFile;
    private RelativeLayout faceChooseLayout;
    private RelativeLayout moreLayout;
    private LinearLayout llFaceBar;
    private LinearLayout faceContainer;
    private FrameLayout bottomPanel;
    private MediaInfo friendInfo;
    private String lastTag;
    protected ProgressBar progressBar;
    private ChatMessageAdapter chatAdapter;
    private String recv_id;// 对方id 群id
    private SharePreferenceUtil spUtil;
    private Bitmap bitmap;
    private String recv_name;
    private String atUsername;//@的ID

    protected ChatMessage currentMessage;//当前消息
    private AudioRecorder recorder;
    /**
     * volatile, so a change made on another thread is seen by appendMessage.
     */
    private volatile boolean isBusy = false;
    private ArrayList<ChatMessage> msgQueue = new ArrayList<>();
    protected boolean autoScroll2 = true;
    /**
     * This is static, so one listener is shared by every instance and outlives the activity.
     * setMessageListener replaces it.
     */
    public static MessageListener messageListener;
    public static TextCallback textCallback;
    private LinearLayout faceDefaultBar;
    private ImageView defaultFaceTab;
    private ImageView collectFaceTab;
    private FrameLayout collectPanel;
    private FrameLayout collect2Panel;
    private ImageView collect2Icon;
    private EditText inputEditText;
    private ArrayList<ImageView> dotViews2;
    private LinearLayout faceLayout;
    private LinearLayout layoutMore;
    private LinearLayout layoutFace;
    private ImageView imageTextMore;
    private ArrayList<String> selectedImagePaths;

    public interface ActionCallback {
        void onAction();
    }

    public interface TextCallback {
        void onText(String text);
    }

    public interface MessageListener {
        public void onMessageAdded(ChatMessage message);

        public void onMessageRemoved(ChatMessage message);
    }

    public interface EventCallback {
        void onEvent();
    }

    @Override
    protected void onResume() {

        super.onResume();
        YjbApplication.getInstance().chatttingActivityGroupforegroud = true;
        try {
            loadFaceIcons();
            // 把通知栏里的未读消息全部清除
            if (!YjbApplication.getInstance().notifyIds.isEmpty()) {
                for (String item : YjbApplication.getInstance().notifyIds) {
                    // Each stored id must parse as an Integer. A bad entry throws, and the outer
                    // catch then skips the rest of onResume, including AudioPlayer.resume().
                    YjbApplication.getInstance().getNotificationManager().cancel(Integer.valueOf(item));
                }
                // 清空
                YjbApplication.getInstance().notifyIds.clear();
            }
            // chatType "2" is handled once; it is reset so later resumes skip this branch.
            if (!TextUtils.isEmpty(chatType) && chatType.equals("2")) {
                Logger.log("ChattingActivity2", "impushservice 触发-----");
                chatType = null;
            }
            if (!TextUtils.isEmpty(YjbApplication.getInstance().groupChatType) && YjbApplication.getInstance().groupChatType.equals("2")) {
                YjbApplication.getInstance().groupChatType = null;
            }
            //分享，转发
            if (YjbApplication.getInstance().shareType || YjbApplication.getInstance().forward) {
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), spUtil.getUserId());
                }
                YjbApplication.messageDao.markAsRead(spUtil.getUserId(), recv_id);
                List<ChatMessage> data = YjbApplication.messageDao.getMessages(spUtil.getUserId(), recv_id, 1, 50, false, 2);
                // An empty query result leaves the current list untouched.
                if (data != null && data.size() > 0) {
                    if (!messages.isEmpty()) {
                        messages.clear();
                        if (chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                    messages.addAll(data);
                    if (messages.size() > 0) {
                        // 去除掉重复的
                        HashSet h = new HashSet<ChatMessage>(messages);
                        // 将去除重复后的 list 覆盖到原先的里面
                        List<ChatMessage> newList = new ArrayList<ChatMessage>(h);
                        messages.clear();
                        messages.addAll(newList);
                        Collections.sort(messages, new Comparator<ChatMessage>() {
                            @Override
                            public int compare(ChatMessage lhs, ChatMessage rhs) {
                                // Dates are compared as plain strings, so the order is
                                // chronological only for fixed-width, zero-padded values: "10:00"
                                // sorts before "9:05".
                                return lhs.getDateStr().compareTo(rhs.getDateStr());
                            }
                        });
                        chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                        messageList.setAdapter(chatAdapter);
                        // The last row is selected so the newest message is shown.
                        messageList.setSelection(messages.size() - 1);
                    }
                }
                // The flags are reset only after this block finishes. An exception above skips
                // these lines, so the reload runs again on the next resume.
                YjbApplication.getInstance().shareType = false;
                YjbApplication.getInstance().forward = false;
            }
            //发红包
            if (YjbApplication.getInstance().redPkgType) {
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), spUtil.getUserId());
                }
                YjbApplication.messageDao.markAsRead(spUtil.getUserId(), recv_id);
                List<ChatMessage> data = YjbApplication.messageDao.getMessages(spUtil.getUserId(), recv_id, 1, 50, false, 2);
                if (data != null && data.size() > 0) {
                    if (!messages.isEmpty()) {
                        messages.clear();
                        if (chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                    messages.addAll(data);
                    if (messages.size() > 0) {
                        // 去除掉重复的
                        HashSet h = new HashSet<ChatMessage>(messages);
                        // 将去除重复后的 list 覆盖到原先的里面
                        List<ChatMessage> newList = new ArrayList<ChatMessage>(h);
                        messages.clear();
                        messages.addAll(newList);
                        Collections.sort(messages, new Comparator<ChatMessage>() {
                            @Override
                            public int compare(ChatMessage lhs, ChatMessage rhs) {
                                return lhs.getDateStr().compareTo(rhs.getDateStr());
                            }
                        });
                        chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                        messageList.setAdapter(chatAdapter);
                        messageList.setSelection(messages.size() - 1);
                    }
                }
                YjbApplication.getInstance().redPkgType = false;
            }
            // This runs last, so it is skipped whenever anything earlier in onResume throws.
            AudioPlayer.resume();
        } catch (Exception e) {
            Logger.log("ChattingActivity2", e.toString());
        }
    }

    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public static void setTextCallback(TextCallback callback) {
        textCallback = callback;
    }

    // 群聊消息刷新页面，忙时先放入队列
    private void appendMessage(ChatMessage message) {
        try {
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }
            // This relies on ChatMessage equality: a message equal to one already in the list is
            // ignored.
            if (!messages.contains(message)) {
                // While busy, messages wait in msgQueue and are not marked read.
                if (isBusy) {
                    msgQueue.add(message);
                } else {
                    message.setReaded(true);
                    if (messageListener != null) {
                        Logger.log("ChattingActivity2", "群聊天界面回调---------刷新消息列表");
                        messageListener.onMessageAdded(message);
                    }
                    // Only type 2 is added to the list. Other types are marked read and passed to
                    // the listener, but they are not shown here.
                    if (message.getType() == 2) {
                        // When autoScroll2 is off, the list is not moved to the new message, and
                        // the phone vibrates for 300 ms instead.
                        if (!autoScroll2) {
                            VibratorUtils.vibrate5(300L);
                        }
                        Logger.log("ChattingActivity2", "群消息已保存成功，刷新聊天界面");
                        messages.add(message);
                        if (chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                            if (autoScroll2) {
                                messageList.setSelection(messages.size() - 1);
                            }
                        } else {
                            chatAdapter = new ChatMessageAdapter(this, messages);
                            messageList.setAdapter(chatAdapter);
                            if (autoScroll2) {
                                messageList.setSelection(messages.size() - 1);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("ChattingActivity2", "接收群聊消息刷新界面异常--3--->" + e.toString());
        }
    }

    private void reloadMessages(String id) {
        try {
            // "sendError" only logs. Any other id, including null or empty, reloads from the dao.
            if (!TextUtils.isEmpty(id) && id.equals("sendError")) {
                Logger.log("ChattingActivity2", "网络差重发失败....");
            } else {
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                List<ChatMessage> data = YjbApplication.messageDao.getMessages(spUtil.getUserId(), recv_id, 1, 50, false, 2);
                // Unlike onResume, there is no dedupe or sort here; rows stay in the order the dao
                // returns them.
                if (data != null && data.size() > 0) {
                    if (!messages.isEmpty()) {
                        messages.clear();
                    }
                    messages.addAll(data);
                }
                // The adapter is rebuilt even when the query came back empty, as long as earlier
                // messages remain.
                if (messages.size() > 0) {
                    chatAdapter = new ChatMessageAdapter(this, messages);
                    messageList.setAdapter(chatAdapter);
                    if (autoScroll2) {
                        messageList.setSelection(messages.size() - 1);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("ChattingActivity2", e.toString());
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.chatting_person:// 去群详情
                Intent intent = new Intent(this, GroupInfo2.class);
                intent.putExtra("recv_id1", recv_id);
                intent.putExtra("group_name", recv_name);
                startActivity(intent);
                break;
            case R.id.image_text_more: {
                // Opening the more panel hides the face panel, so the face toggle is reset and the
                // next face click opens it again.
                isScrollEnabled = true;
                // autoScroll is the open/closed toggle for the more panel: true means closed, so
                // this click opens it.
                if (autoScroll) {
                    hideKeyboard();
                    faceContainer.setVisibility(View.VISIBLE);
                    faceChooseLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.VISIBLE);
                    llFaceBar.setVisibility(View.VISIBLE);
                    faceDefaultBar.setVisibility(View.GONE);
                    collectPanel.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    collect2Panel.setVisibility(View.GONE);
                    avatarView2.setImageResource(R.drawable.chatting_face_normal);
                    imageTextMore.setImageResource(R.drawable.chatting_more_pressed);
                    // Without the permission, no recorder is created. The button gets one only
                    // when this panel is opened again after the permission is granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestRecordPermission();
                        RecordButton.setText(getResources().getString(R.string.hold_talk));

                    } else {
                        // 录音
                        recorder = new AudioRecorder();
                        RecordButton.setAudioRecord(recorder);
                        RecordButton.setRecordListener(new WeakReference<ChattingActivity2>(this).get());
                    }
                    autoScroll = false;
                } else {
                    imageTextMore.setImageResource(R.drawable.chatting_more_normal);
                    moreLayout.setVisibility(View.GONE);
                    llFaceBar.setVisibility(View.GONE);
                    inputEditText.setFocusable(true);
                    inputEditText.setFocusableInTouchMode(true);
                    inputEditText.requestFocus();
                    autoScroll = true;
                }
                break;
            }

            case R.id.image_face_chat: {
                // The more-panel toggle is reset because the face panel replaces it.
                autoScroll = true;
                // isScrollEnabled true means the face panel is closed.
                if (isScrollEnabled) {
                    initFacePages2();
                    initDots();
                    initFacePager();
                    hideKeyboard();
                    faceContainer.setVisibility(View.VISIBLE);
                    faceChooseLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.GONE);
                    llFaceBar.setVisibility(View.GONE);
                    faceDefaultBar.setVisibility(View.VISIBLE);
                    collectPanel.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    collect2Panel.setVisibility(View.GONE);
                    defaultFaceTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    collectFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    avatarView2.setImageResource(R.drawable.chatting_face_pressed);
                    imageTextMore.setImageResource(R.drawable.chatting_more_normal);
                    isScrollEnabled = false;
                } else {
                    avatarView2.setImageResource(R.drawable.chatting_face_normal);
                    faceContainer.setVisibility(View.GONE);
                    inputEditText.setFocusable(true);
                    inputEditText.setFocusableInTouchMode(true);
                    inputEditText.requestFocus();
                    isScrollEnabled = true;
                }
                break;
            }


            case R.id.lin_chatting_face_add: {

                startActivity(new Intent(this, ChattingFaceDownloadAc.class));
                break;
            }
            case R.id.lin_chatting_face_default: {

                faceChooseLayout.setVisibility(View.VISIBLE);
                collectPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                collect2Panel.setVisibility(View.GONE);
                defaultFaceTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
                collectFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collect2Icon.setBackgroundColor(Color.parseColor("#ffffff"));
                resetPageDots(dotViews2);
                break;
            }

            case R.id.lin_chatting_face_collect: {

                faceChooseLayout.setVisibility(View.GONE);
                collectPanel.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.GONE);
                collect2Panel.setVisibility(View.GONE);
                defaultFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collectFaceTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
                collect2Icon.setBackgroundColor(Color.parseColor("#ffffff"));
                resetPageDots(dotViews2);
                break;
            }
            case R.id.lin_chatting_face_collect2: {

                faceChooseLayout.setVisibility(View.GONE);
                collectPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                collect2Panel.setVisibility(View.VISIBLE);
                defaultFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collectFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collect2Icon.setBackgroundColor(Color.parseColor("#e5e5e5"));
                resetPageDots(dotViews2);
                loadEmojiPanels();
                break;
            }


        }
    }

    private void createPicVideoDir() {
        // The path is kept in lastTag with its trailing slash; the mkdirs result is not checked.
        lastTag = FileUtils.getAppDir() + "/pic_video/";
        File defaultDir = new File(lastTag);
        if (!defaultDir.exists()) {

            defaultDir.mkdirs();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        try {
            // This runs before the request-code switch and does not depend on it. Any request
            // returning result code 1 is taken as an @-member pick, and data must then carry
            // "group_username".
            if (resultCode == 1) {
                // 获取@的群成员
                atUsername = data.getStringExtra("group_username");
                int cuPosition = inputEditText.getSelectionStart();
                // The name is inserted at the cursor with a trailing space to separate it from
                // what follows.
                inputEditText.getText().insert(cuPosition, atUsername + " ");
                //显示软键盘
                InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEditText, 0);
            }
            // A fresh MediaInfo is made for every result, so no path or type carries over from an
            // earlier pick.
            friendInfo = new MediaInfo();
            switch (requestCode) {
                case 12: {  // 本地选择
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // managedQuery leaves the cursor's lifecycle to the activity, so the
                        // cursor is not closed here.
                        Cursor cursor = this.managedQuery(selectedImage, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String filePath = cursor.getString(column_index);
                        friendInfo.srcPath = filePath;
                        friendInfo.mediaType = 3;
                        prepareMedia();
                    }
                    break;
                }

                case 16: {  // 发红包返回
                    // data is read without a null check. A null intent throws here and is caught
                    // by the outer catch.
                    ChatMessage redMessage = data.getParcelableExtra("red_pkg");
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), spUtil.getUserId());
                    }
                    List<ChatMessage> data2 = YjbApplication.messageDao.getMessages(spUtil.getUserId(), recv_id, 1, 50, false, 2);
                    if (data2 != null && data2.size() > 0) {
                        if (messages != null && !messages.isEmpty()) {
                            messages.clear();
                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        messages.addAll(data2);
                        if (messages.size() > 0) {
                            // 去除掉重复的
                            HashSet h = new HashSet<ChatMessage>(messages);
                            // 将去除重复后的 list 覆盖到原先的里面
                            List<ChatMessage> newList = new ArrayList<ChatMessage>(h);
                            messages.clear();
                            messages.addAll(newList);
                            Collections.sort(messages, new Comparator<ChatMessage>() {
                                @Override
                                public int compare(ChatMessage lhs, ChatMessage rhs) {
                                    return lhs.getDateStr().compareTo(rhs.getDateStr());
                                }
                            });
                            chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                            messageList.setAdapter(chatAdapter);
                            messageList.setSelection(messages.size() - 1);
                        }
                    }
                    if (messageListener != null) {
                        Logger.log("ChattingActivity2", "发红包群聊天界面回调---------刷新消息列表");
                        redMessage.setReaded(true);
                        // The red-packet message is passed to onMessageRemoved after the list has
                        // been reloaded from the dao.
                        messageListener.onMessageRemoved(redMessage);
                    }

                    break;
                }

                case 100: {  // capture new image
                    // cameraFile must be set before the camera is launched. resultCode is not
                    // checked here, so every result for code 100 reaches prepareMedia.
                    String filePath = cameraFile.getAbsolutePath();
                    friendInfo.srcPath = filePath;
                    Logger.log("ChattingActivity2", "infor.srcPath=" + friendInfo.srcPath);
                    friendInfo.mediaType = 0;
                    prepareMedia();

                    break;
                }

                case 200: {   // 拍照模块返回
                    if (data != null) {
                        String filePath = data.getStringExtra("path");
                        friendInfo.srcPath = filePath;
                        Logger.log("ChattingActivity2", "video infor.srcPath=" + friendInfo.srcPath);
                        friendInfo.mediaType = 1;
                        prepareMedia();
                    }
                    break;
                }

                case 256: {   // 相册模块返回
                    // Only RESULT_OK is handled; any other result sends nothing.
                    if (resultCode == Activity.RESULT_OK) {  //可用
                        try {
                            selectedImagePaths = data
                                    .getStringArrayListExtra("select_result");
                            for (String _path : selectedImagePaths) {
                                // send orignal image
                                if (!new File(_path).isFile()) {
                                    Logger.log("ChattingActivity2", "相册选择回调图片地址----" + _path + "文件已经不存在");
                                } else {
                                    Logger.log("ChattingActivity2", "相册选择回调图片地址----" + _path);
                                    // This first pass reads the original and writes into PIC/
                                    // under the app dir. Its output is sent as the full image only
                                    // when the original is over the threshold.
                                    File compress_file_parent = new c.a.a.b_2.a_2(new WeakReference<ChattingActivity2>(ChattingActivity2.this).get())
                                            .a(720.0F).b(1280.0F).a(100)
                                            .a(Bitmap.CompressFormat.JPEG).a(Bitmap.Config.ARGB_8888)
                                            .a(FileUtils.getAppDir() + File.separator + "PIC" + File.separator)
                                            .a()
                                            .a(new File(_path));
                                    Logger.log("ChattingActivity2", "压缩后的原图地址" + compress_file_parent.getAbsolutePath());  //压缩图
                                    //     缩略图
                                    File compress_file_son = new c.a.a.b_2.a_2(ChattingActivity2.this)
                                            .a(320.0F).b(480.0F).a(40)
                                            .a(Bitmap.CompressFormat.JPEG).a(Bitmap.Config.RGB_565)
                                            .a(FileUtils.getAppDir() + File.separator + "PIC" + File.separator + "thumb"
                                                    + File.separator)
                                            .a()
                                            .a(compress_file_parent);
                                    Logger.log("ChattingActivity2", "压缩后的缩略图地址" + compress_file_son.getAbsolutePath());
                                    Double cuSize = new Double(FileSizeUtils.getSizeIn(_path, 2));  // 获取文件大小
                                    // The test is strictly greater: a size of 850.0 sends the
                                    // compressed copy, while exactly 600.0 sends the original. The
                                    // log calls the threshold 600k.
                                    if (cuSize.compareTo(new Double("600.0")) > 0) {  // original image size over 600k,
                                        // compression
                                        Logger.log("ChattingActivity2",
                                                "图片大于600k 压缩");
                                        Logger.log("ChattingActivity2", "8**************压缩前的地址--------" + _path);
                                        sendImage(compress_file_parent.getAbsolutePath(), compress_file_parent.getAbsolutePath(),
                                                compress_file_son.getAbsolutePath()); // send thumb file
                                    } else {
                                        Logger.log("ChattingActivity2","图片不大于600k   不压缩");
                                        sendImage(_path, _path, compress_file_son.getAbsolutePath());
                                    }
                                }
                            }
                            // This is reached only when every path went through without an
                            // exception.
                            if (selectedImagePaths != null) {
                                selectedImagePaths.clear();
                            }
                        } catch (Exception e) {
                            Logger.log("ChattingActivity2","相册回调异常----->" + e.toString());
                            // The exception ends the loop, so paths after the failing one are not
                            // sent, and selectedImagePaths is not cleared.
                            BitmapLoader.imageItems.clear();
                        }
                    }
                    break;
                }

                default:
                    break;
            }

        } catch (Exception e) {
            Logger.log("ChattingActivity2", e.toString());
        }
    }



}
