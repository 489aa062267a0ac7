package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.adapter.EmotionAdapter;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.bean.CategoryItem;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MediaInfo;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.server.MessageServer;
import com.syvevel.im.utils.EmojiManager;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.im.voice.AudioPlayer;
import com.syvevel.newpage.MainActivity2;
import com.quatenix.share.AlbumActivity4Tryant;
import id.zelory.compressor.Compressor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Chat screen that sends text with emoji, pictures and videos, and runs the emoji pager and the
 * category pager with their dot indicators.
 */
public class ChattingActivity2 extends FragmentActivity implements Face01.EmojiSelectListener, Face02.EmojiSelectListener, Face03.EmojiSelectListener, Face04.EmojiSelectListener, Face05.EmojiSelectListener, Face06.EmojiSelectListener, Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener, View.OnClickListener, AdapterView.OnItemClickListener, FaceDownloadAdapter.DownloadRefreshListener, RecordButton.RecordListener, ChatPresenterCallback, ChatPresenterHandler, ChatPresenterView, ChatEventListener, GroupInfo2.GroupChatCallback, ChatAdapter.ClearListener, CollectEmotionsInfoAc.DestroyCallback, MessageServer.PictureUpdateListener, ControllerActivity.VideoListener, AlbumActivity4Tryant.OnFinishListener,
        EasyPermissions.PermissionCallbacks {

    private static final int  REQUEST_CODE = 100;
    public static final int DEFAULT_MAX_COUNT = 256;
    public static ActionCallback actionCallback;
    public static ChatStatusCallback chatListener;
    public static TextCallback textCallback;
    private static final int PERMISSION_REQUEST_CODE = 1;

    private ChatAdapter chatAdapter;
    private ChatDao     chatDao; //数据库操作类
    private SharePreferenceUtil spUtil;//当前用户
    private String      chatUserId;
    private ImageView   imageTextMore;
    protected ChatMessage currentMessage;
    private LinearLayout dotContainer;
    private ArrayList<ImageView> dotViews;
    private List<List<StatusInfo>> faceGroups; //表情组数据
    private List<EmotionAdapter> faceAdapters; //表情数据
    private String[] categoryNames;
    private ViewPager categoryPager;
    private List<CategoryItem> categoryItems;
    private LinearLayout categoryDotContainer;
    private LayoutInflater inflater;
    private int categoryPageCount;
    private ImageView avatarView2;
    private LinearLayout faceContainer;
    private MediaInfo   friendInfo; //当前选择的图片或视频
    private String      lastTag;
    private ChatCallback faceListener;
    private ViewPager    containsPager; //表情容器
    private ArrayList<View> emotionViews;
    protected ProgressBar  progressBar;
    /**
     * 压缩后的数据
     */
    private Bitmap  bitmap, extraBitmap;
    protected ImageView stateImage;
    private EditText     editText;
    private ListView     messageList;
    private LinearLayout toBottomLayout;
    private LinearLayout mChatMoreLayout;
    private LinearLayout bottomContainer;
    private ImageView attachButton;
    private ViewPager  facePager2;
    /**
     * The adapter is rebuilt over this same list on every media send, so entries added here show
     * up after the next setAdapter call.
     */
    protected List<ChatMessage> messages = new ArrayList<ChatMessage>();//当前页面Message列表
    private int                    currentPageIndex = 0;//表情当前页面索引
    /**
     * 是否已经初始化表情面板小点
     */
    private boolean dotsInitialized = false;
    /**
     * 当前位置
     */
    private int     currentDotIndex = 0;
    protected boolean autoScroll = true;
    /**
     * Keeps a reference to every upload that was started, one entry per media send.
     */
    private ArrayList<UploadFilesPresenterWithListeners> uploadTasks = new ArrayList<UploadFilesPresenterWithListeners>();

    public interface RefreshCallback {
        void onRefresh();
    }

    public interface TextCallback {
        void onResult(String result);
    }

    public interface MessageListener {
        void onMessageAdded(ChatMessage message);
        void onMessageRemoved(ChatMessage message);
    }

    public interface ActionCallback {
        void onClose();
    }

    public interface ChatCallback {
        void onCallbackData(StatusInfo info);

        void onCallbackDone();
    }

    /**
     * Types 0 and 3 go through the picture path and type 1 through the video path. Any other type
     * sends nothing. Both bitmaps are cleared first so a frame from an earlier send is not reused.
     */
    private void prepareMedia() {
        bitmap = null;
        extraBitmap = null;

        if (friendInfo.type == 0 || friendInfo.type == 3) {
            // First pass fits the picture within 640x800 at quality 100. The thumbnail below is
            // compressed from this output, not from the source file, so it is at most 320x480 at
            // quality 40.
            File thumbnailFile = new Compressor.Builder(this).setMaxWidth(640.0F).setMaxHeight(800.0F).setQuality(100).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/").build().compressToFile(new File(friendInfo.path));
            Logger.d("ChattingActivity2", "压缩后的原图地址" + thumbnailFile.getAbsolutePath());

            //压缩缩略图
            File extraThumbnailFile = new Compressor.Builder(this).setMaxWidth(320.0F).setMaxHeight(480.0F).setQuality(40).setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/").build().compressToFile(thumbnailFile);
            Logger.d("ChattingActivity2", "压缩后的缩略图地址" + extraThumbnailFile.getAbsolutePath());
            // The source path goes in for local display, and the two compressed files go in for
            // upload.
            sendMediaMessage(0, friendInfo
                    .path, thumbnailFile.getAbsolutePath(), extraThumbnailFile.getAbsolutePath());
        } else if (friendInfo.type == 1) {
            // The MINI_KIND frame is cut down to 320x480 and kept in the bitmap field. The video
            // branch of sendMediaMessage reads it from there, which is why no paths are passed.
            bitmap = ThumbnailUtils.createVideoThumbnail(friendInfo.path, MediaStore.Video.Thumbnails.MINI_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 320, 480);

            sendMediaMessage(1, null, null, null);
        }
    }

    /**
     * 发送多媒体
     */
    private void sendMediaMessage(int type, String path, String thumbpath, String extraThumbPath) {
        // Any exception before messages.add leaves the list unchanged. The catch at the bottom
        // only logs it.
        try {
            String dir = lastTag + "/Thumbnail/";
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                // mkdir creates only the last directory, so the lastTag directory has to exist
                // already.
                dirFile.mkdir();
            }

            if (type == 1) {
                Date nowtime = new Date();
                // The thumbnail file is named after the current time in milliseconds. Two sends in
                // the same millisecond write to the same file.
                String str = String.valueOf(nowtime.getTime());

                File vedioImg = new File(dir + str + ".jpeg"); //视频截屏图片路径地址
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(vedioImg));//写入流
                // The frame is written as JPEG at quality 50. This is the file that gets uploaded
                // as the video thumbnail.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);//压缩
                bos.flush();
                bos.close();

                friendInfo.thumbPath = vedioImg.getAbsolutePath();

                Logger.d("ChattingActivity2", "原视频地址--->" + friendInfo.path);
                Logger.d("ChattingActivity2", "视频缩略图地址--->" + friendInfo.thumbPath);
                //回收bitmap
                if (bitmap != null) {
                    // Recycled only after the JPEG has been written. From here on the bitmap must
                    // not be read.
                    bitmap.recycle();
                    bitmap = null;
                }

                if (extraBitmap != null) {
                    extraBitmap.recycle();
                    extraBitmap = null;
                }
                // Type "4" is a video message. It shows the local thumbnail and the video path
                // until the upload finishes.
                final ChatMessage message = buildMessage("4", null, friendInfo.thumbPath, friendInfo.path, null, null);
                message.setVideoMsgSend(true);
                message.setFileSize(String.valueOf(FileSizeUtils.getSizeIn(friendInfo.path, 3)));
                messages.add(message);
                // A new adapter is set and the list jumps to the last row, so the message appears
                // in its sending state straight away.
                chatAdapter = new ChatAdapter(ChattingActivity2.this, messages);
                messageList.setAdapter(chatAdapter);
                messageList.setSelection(messages.size() - 1);
                // Order matters: the video goes at index 0 and the thumbnail at index 1. onSuccess
                // reads liststr.get(0) and get(1) in that order.
                ArrayList<String> list = new ArrayList<>();
                list.add(friendInfo.path);
                list.add(friendInfo.thumbPath);
                UploadFilesPresenterWithListeners dh1 = new UploadFilesPresenterWithListeners(null, null, list, spUtil.getUserId(), "Android", "http://files.example/api/file.php");
                dh1.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                    @Override
                    public void onSuccess(ArrayList<String> liststr) {
                        try {
                            Logger.d("ChattingActivity2", "原始视频地址path------->" + liststr.get(0));
                            Logger.d("ChattingActivity2", "视频缩略图地址path------->" + liststr.get(1));
                            message.setMsgSendStatus(true);
                            message.setMsgSending(false);
                            // The uploaded addresses replace the local ones on the message before
                            // it is dispatched.
                            message.mVideoAddr = liststr.get(0);
                            message.mVideoThumbnail = liststr.get(1);

                            SendMsgPresenter4Many p = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), chatUserId, 2, message.getMessage(), "http://" + liststr.get(1), "http://" + liststr.get(0), "4", "", "", message.getFileSize(), spUtil.getUserId(), "Android", "api/message.php");
                            p.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                                @Override
                                public void onSuccess(String result) {
                                    hideKeyboard();
                                    onMessageSent(result, message);
                                }

                                @Override
                                public void onError(String result) {
                                    markMessageFailed(message);
                                }
                            });
                            dispatchMessage(spUtil.getUserIdentifier(), chatUserId, 2, message.getMessage(), "http://" + liststr.get(1), "http://" + liststr.get(0), "4", "", "", message.getFileSize(), spUtil.getUserId(), "Android", "api/message.php", message);
                        } catch (Exception e) {
                            Logger.d("ChattingActivity2", e.toString());
                        }
                    }

                    @Override
                    public void onError(String result) {
                        try {
                            markMessageFailed(message);
                        } catch (Exception e) {
                            Logger.d("ChattingActivity2", e.toString());
                        }
                    }
                });
                dh1.uploadFiles();

                // The task is stored only after uploadFiles has been called.
                uploadTasks.add(dh1);
            } else if (type == 0) {
                // From here on friendInfo points at the compressed picture and its small
                // thumbnail, not at the file the user picked.
                friendInfo.path = thumbpath;
                friendInfo.thumbPath = extraThumbPath;

                // Type "2" is a picture message. It displays the small thumbnail and keeps the
                // source path.
                final ChatMessage message = buildMessage("2", null, friendInfo.thumbPath, path, null, null);
                message.setPicMsgSend(true);
                messages.add(message);
                chatAdapter = new ChatAdapter(ChattingActivity2.this, messages);
                messageList.setAdapter(chatAdapter);
                messageList.setSelection(messages.size() - 1);

                // Same order rule as for video: compressed picture at index 0, thumbnail at index
                // 1. The source file is not uploaded.
                ArrayList<String> list = new ArrayList<>();
                list.add(friendInfo.path);
                list.add(friendInfo.thumbPath);
                UploadFilesPresenterWithListeners dh1 = new UploadFilesPresenterWithListeners(null, null, list, spUtil.getUserId(), "Android", "http://files.example/api/file.php");
                dh1.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                    @Override
                    public void onSuccess(ArrayList<String> liststr) {
                        try {
                            Logger.d("ChattingActivity2", "原始图片地址path------->" + liststr.get(0));
                            Logger.d("ChattingActivity2", "缩略图地址path------->" + liststr.get(1));
                            message.setMsgSendStatus(true);
                            message.setMsgSending(false);

                            SendMsgPresenter4Many p = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), chatUserId, 2, message.getMessage(), "http://" + liststr.get(1), "http://" + liststr.get(0), "2", "", "", "", spUtil.getUserId(), "Android", "api/message.php");
                            p.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                                @Override
                                public void onSuccess(String result) {
                                    onMessageSent(result, message);
                                }

                                @Override
                                public void onError(String result) {
                                    markMessageFailed(message);
                                }
                            });
                            // Same argument order as the video send, with type "2" and an empty
                            // file size.
                            dispatchMessage(spUtil.getUserIdentifier(), chatUserId, 2, message.getMessage(), "http://" + liststr.get(1), "http://" + liststr.get(0), "2", "", "", "", spUtil.getUserId(), "Android", "api/message.php", message);
                        } catch (Exception e) {
                            Logger.d("ChattingActivity2", e.toString());
                        }
                    }

                    @Override
                    public void onError(String result) {
                        markMessageFailed(message);
                    }
                });
                dh1.uploadFiles();

                uploadTasks.add(dh1);
            }
        } catch (Exception e) {
            Logger.d("ChattingActivity2", "保存图片或视频异常--->" + e.toString());
        }
    }

    /**
     * 回退
     *
     * @param view
     */
    public void doback(View view) {
        YjbApplication.getInstance();
        hideKeyboard();

        // Both back paths open MainActivity2 with chat_type "2".
        Intent i = new Intent(ChattingActivity2.this, MainActivity2.class);
        i.putExtra("chat_type","2");
        startActivity(i);

        overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. The main screen is started
        // afterwards, and the transition is set after finish.
        super.onBackPressed();

        Intent i = new Intent(ChattingActivity2.this, MainActivity2.class);
        i.putExtra("chat_type","2");
        startActivity(i);

        finish();
        overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
    }

    /**
     * Builds the emoji pages with a transparent placeholder at each end. There are
     * faceGroups.size() + 2 pages. Page i from 1 to n uses faceAdapters.get(i - 1).
     */
    private void initFacePages2() {
        emotionViews = new ArrayList<View>();

        View lineGlView = new View(this);
        lineGlView.setBackgroundColor(Color.TRANSPARENT);
        emotionViews.add(lineGlView);

        // 初始化表情viewpager
        faceAdapters = new ArrayList<EmotionAdapter>();

        for (int i = 0; i < faceGroups.size(); i++) {
            GridView gridView = new GridView(this);
            EmotionAdapter gridAdapter = new EmotionAdapter(this, faceGroups.get(i));
            gridView.setAdapter(gridAdapter);
            faceAdapters.add(gridAdapter);
            gridView.setOnItemClickListener(this);
            gridView.setNumColumns(6);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setPadding(5, 0, 5, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            emotionViews.add(gridView);
        }

        View lineGrView = new View(this);
        lineGrView.setBackgroundColor(Color.TRANSPARENT);
        emotionViews.add(lineGrView);
    }

    /**
     * Runs only once per flag reset. Calling it again would add a second row of dots to
     * dotContainer.
     */
    private void initDots() {
        if (!dotsInitialized) {
            //表情下小圆点
            dotViews = new ArrayList<ImageView>();
            // There is one dot per page, placeholders included. The placeholder dots are hidden,
            // so indexes stay the same as page indexes.
            for (int i = 0; i < emotionViews.size(); i++) {
                ImageView imageView = new ImageView(ChattingActivity2.this);
                imageView.setBackgroundResource(R.drawable.circle_white_dot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup
                        .LayoutParams.WRAP_CONTENT));
                // These sizes are raw pixels, not dp.
                params.leftMargin = 10;
                params.rightMargin = 10;
                params.width = 10;
                params.height = 10;
                dotContainer.addView(imageView, params);

                if (i == 0 || i == emotionViews.size() - 1) {//由于有占位，所以前后都是占位图片
                    imageView.setVisibility(View.GONE);
                }

                // Dot 1 starts gray because the pager opens on page 1.
                if (i == 1) {
                    imageView.setBackgroundResource(R.drawable.circle_gray_dot);
                }

                dotViews.add(imageView);
            }

            dotsInitialized = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Logger.d("ChattingActivity2", "onPause失去焦点");
            AudioPlayer.pause();
        } catch (Exception e) {
            Logger.d("ChattingActivity2", e.toString());
        }
    }

    /**
     * Needs initFacePages2 and initDots to have run first, because it reads emotionViews and
     * dotViews.
     */
    private void initFacePager() {
        containsPager.setAdapter(new ViewPagerAdapter(emotionViews));
        // Opens on the first real page. Adapter index 0 then matches page 1.
        containsPager.setCurrentItem(1);
        currentPageIndex = 0;

        containsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int arg0) {
                //fixing the index of ViewPage
                currentPageIndex = arg0 - 1;

                //fixing the dot indicator of ViewPage
                updateDotIndicator(arg0);
                // Landing on a placeholder bounces back to its real neighbour. Example with 3
                // groups (pages 0 to 4): page 4 goes back to 3 with index 2, and page 0 goes back
                // to 1 with index 0.
                if (arg0 == dotViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        containsPager.setCurrentItem(arg0 + 1);
                        dotViews.get(1).setBackgroundResource(R.drawable.circle_gray_dot);
                    } else {
                        containsPager.setCurrentItem(arg0 - 1);
                        dotViews.get(arg0 - 1).setBackgroundResource(R.drawable.circle_gray_dot);
                    }
                }
            }

        });
    }

    public void updateDotIndicator(int index) {
        // Starts at 1 so the leading placeholder dot is never changed.
        for (int i = 1; i < dotViews.size(); i++) {
            if (index == i) {
                dotViews.get(i).setBackgroundResource(R.drawable.circle_gray_dot);
            } else {
                dotViews.get(i).setBackgroundResource(R.drawable.circle_white_dot);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            // currentPageIndex selects the adapter for the visible page. This relies on it staying
            // at page minus one.
            StatusInfo info = (StatusInfo) faceAdapters.get(currentPageIndex).getItem(position);
            if (info.getCode() == R.drawable.face_del_icon) {


                int selectionStart = editText.getSelectionStart();

                String text = editText.getText().toString();
                if (selectionStart > 0) {
                    // substring runs to the end of the text, so this equals "]" only when the
                    // cursor is at the very end. Example: "ab[smile]" with the cursor at 9 deletes
                    // from 2 to 9.
                    String text2 = text.substring(selectionStart - 1);
                    Logger.d("ChattingActivity2", "text2=" + text2);
                    if ("]".equals(text2)) {
                        // The last "[" anywhere in the text marks where the emoji tag starts.
                        int start = text.lastIndexOf("[");
                        Logger.d("ChattingActivity2", "start=" + start);
                        Logger.d("ChattingActivity2", "end=" + selectionStart);
                        editText.getText().delete(start, selectionStart);
                        return;
                    }
                    // With the cursor at 0, nothing is deleted.
                    editText.getText().delete(selectionStart - 1, selectionStart);
                }
            }

            // The delete item also reaches this step, and it is skipped here only if its message
            // is empty.
            if (!TextUtils.isEmpty(info.getMessage())) {
                if (faceListener != null) {
                    faceListener.onCallbackData(info);
                }
                SpannableString span = EmojiManager.getInstance().buildIconSpan(this, info.getCode(), info.getMessage());

                editText.append(span);
            }
        } catch (Exception e) {
            Logger.d("ChattingActivity2", "---face onItemClick---" + e.toString());
        }

    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //判断当前界面是否有焦点，且当前界面的软键盘是否弹出
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the hardware key does not reach onBackPressed.
        // The first press closes an open face panel, and the second opens MainActivity2 without
        // the chat_type extra.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (faceContainer.isShown()) {
                faceContainer.setVisibility(View.GONE);
                avatarView2.setImageResource(com.syvevel.im.R.drawable.chatting_face_normal);
                imageTextMore.setImageResource(com.syvevel.im.R.drawable.chatting_more_normal);
            } else {
                //跳转到主页面
                dotsInitialized = false;
                Intent intent = new Intent(ChattingActivity2.this, MainActivity2.class);
                startActivity(intent);
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onGroupNotice(String s) {
        try {
            // Only the "message" field of the JSON is logged. Errors while parsing are logged too,
            // not thrown.
            Logger.d("ChattingActivity2", JsonHelper.getString2(s, "message"));
        } catch (Exception e) {
            Logger.d("ChattingActivity2", e.toString());
        }
    }

    @Override
    public void onGroupError(String s) {
        try {
            Logger.d("ChattingActivity2", JsonHelper.getString2(s, "message"));
        } catch (Exception e) {
            Logger.d("ChattingActivity2", e.toString());
        }
    }

    private void buildData() {
        categoryItems = new ArrayList<>();
        for (int i = 0; i < categoryNames.length; i++) {
            // Looks up drawables named ic_category_0, ic_category_1 and so on, in category order.
            // A missing one gives resource id 0.
            int smiley_normal = getResources().getIdentifier("ic_category_" + i, "drawable", getPackageName());
            categoryItems.add(new CategoryItem(categoryNames[i], smiley_normal));
        }
        loadOrderStatus();
    }

    /**
     * Needs categoryPageCount to be at least 1, because child 0 is highlighted right after the
     * loop.
     */
    public void initCategoryDots() {
        for (int i = 0; i < categoryPageCount; i++) {
            //创建用来显示小点点的View
            View dotView = inflater.inflate(R.layout.dot, null);

            categoryDotContainer.addView(dotView);
        }

        View selectDotView = categoryDotContainer.getChildAt(0);
        View selectDot = selectDotView.findViewById(R.id.v_dot);
        selectDot.setBackgroundResource(R.drawable.dot_selected_chatmore);

        // currentDotIndex starts at 0, which matches the dot highlighted above, so the first page
        // change clears the right dot.
        categoryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //重置上一个点显示的资源
                View previousDotView = categoryDotContainer.getChildAt(currentDotIndex);
                previousDotView.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);

                //当前选中的显示亮的点
                View cursorDotView = categoryDotContainer.getChildAt(position);
                cursorDotView.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected_chatmore);

                //将当前选中的position赋值给currentDotIndex
                currentDotIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
