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
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.log.Logger;
import com.syvevel.adapter.EmotionAdapter;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.adapter.GridPagerAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.DelMsgPresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.GetListPresenter;
import com.syvevel.im.Presenter.Im.GetMessageListPresenter;
import com.syvevel.im.Presenter.Im.ImSendMsgPresenter;
import com.syvevel.im.Presenter.Im.MessageService;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.UploadEmotionImagePresenter;
import com.syvevel.im.Presenter.Im.UploadFilesPresenter;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenter;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.redpacket.GiveRedPacketActivity;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.bean.CategoryItem;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MediaInfo;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.bean.User;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.im.video.VideoRecordActivity;
import com.syvevel.im.voice.AudioRecorder;
import com.quatenix.share.AlbumActivity4Tryant;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ChattingActivity2 extends FragmentActivity implements
        Face01.EmojiSelectListener, Face02.EmojiSelectListener,
        Face03.EmojiSelectListener, Face04.EmojiSelectListener,
        Face05.EmojiSelectListener, Face06.EmojiSelectListener,
        Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener,
        View.OnClickListener, AdapterView.OnItemClickListener,
        FaceDownloadAdapter.DownloadRefreshListener,
        RecordButton.RecordListener, ChatPresenterView, ChatEventListener,
        ChatPresenterCallback, ChatPresenterHandler,
        GroupInfo2.ClearListener,
        ChatMessageAdapter.NameLongPressListener,
        CollectEmotionsInfoAc.DestroyCallback,
        WsNoticeDispatcher.GroupChatCallback,
        ControllerActivity.PictureUpdateListener,
        AlbumActivity4Tryant.OnFinishListener,
        EasyPermissions.PermissionCallbacks {

    private static final String TAG = "ChattingActivity2";
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int REQUEST_CODE_PERMISSION = 200;

    private String tagValue = "";
    private HashMap<String,String> extraParams;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @AfterPermissionGranted(0)
    private void requestRecordPermission() {
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this,
                    getResources().getString(R.string.voice_recording),
                    0, perms);
        }
    }

    @AfterPermissionGranted(1)
    private void requestCameraPermission() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this,
                    getResources().getString(R.string.open_camera),
                    1, perms);
        }
    }

    private static final int REQUEST_CODE_ALBUM = 34;
    private boolean autoScroll = true;

    protected boolean autoScroll2 = true;

    private int currentPageIndex = 0;

    private ImageView ivVoice;

    private ImageView emotionImage;
    private static final int REQUEST_CODE_FACE = 33;
    private boolean dotsInitialized = false;
    private volatile boolean isBusy = false;
    private boolean isScrollEnabled = true;

    public void setFaceListener(ChatCallback listener) {
        this.faceListener = listener;
    }

    public interface ChatCallback {
        void onCallbackDone();
        void onCallbackData(StatusInfo data);
    }

    private ChatCallback faceListener;

    public static interface ActionCallback {
        void onClose();
    }

    public static TextCallback textCallback;

    public static interface TextCallback {
        void onResult(String s);
    }

    public static interface ChatStatusCallback {
        void onDraftChanged(String text);
    }

    public static ChatStatusCallback chatListener;

    public static interface MessageListener {
        void onMessageAdded(ChatMessage message);
        void onMessageRemoved(ChatMessage message);
    }

    public static MessageListener messageListener;
    public static ActionCallback actionCallback;

    private static final int REQUEST_PICK_IMAGE = 12;
    private LinearLayout llRecordArea;
    private int currentPage;
    private RecordButton recordButton;
    private static final int REQUEST_CODE = 100;
    private ImageView emotionImage2;
    private ChatDao chatDao;
    public static final int DEFAULT_MAX_COUNT = 0x100;
    private AudioRecorder audioRecorder;
    private String[] categoryNames;
    private static final int STATE_IDLE = 0;
    public static WeakReference<RefreshCallback> refreshListenerRef;
    private MessageService chatService;
    private File cameraFile;

    private LayoutInflater inflater;
    private int categoryPageCount;
    private List<View> functionPages;
    private List<CategoryItem> categoryItems;
    private LinearLayout categoryDotContainer;

    // Replaces the stored copy of the updated message and keeps the list ordered by date.
    @Override
    public void onMessageUpdated(ChatMessage msg) {
        try {
            int t = messages.size();
            for (int i = 0; i < t; i++) {


                if (msg.getMsgIdAlt().equals(messages.get(i).getMsgIdAlt())) {
                    messages.remove(messages.get(i));
                    Logger.log(TAG,"下载成功后,集合包含该元素并删除");

                    break;
                }

            }
            messages.add(msg);

            Collections.sort(messages, new Comparator() {
                @Override
                public int compare(Object arg0, Object arg1) {
                    return compareByDate((ChatMessage) arg0,
                            (ChatMessage) arg1);
                }

                public int compareByDate(ChatMessage a, ChatMessage b) {
                    return a.getDateStr().compareTo(b.getDateStr());
                }
            });

            chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.log(TAG,e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去title

        int orientation = getRequestedOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.main_chatting);
        YjbApplication.getInstance().isGetUnReadMsgStaus = false;

        // UI初始化.
        initViews();
        initSendButton();

        collectPanel = (FrameLayout) findViewById(R.id.rl_face_add);
        facePager2 = (ViewPager) findViewById(R.id.vp_face_add);
        emotionPager = (ViewPager) findViewById(R.id.vp_face_add2);
        facePager = (ViewPager) findViewById(R.id.vp_face_add3);
        layoutMore = (LinearLayout) findViewById(R.id.lin_chatting_face_add);    //加号
        defaultFaceTab = (ImageView) findViewById(R.id.lin_chatting_face_default);  // 表情图标
        collectFaceTab = (ImageView) findViewById(R.id.lin_chatting_face_collect); // 收藏图标
        collect2Icon = (ImageView) findViewById(R.id.lin_chatting_face_collect2);
        //表情容器

        faceContainer = (LinearLayout) findViewById(R.id.lin_chatting_face_change);


        // 设置监听.
        FaceFragment.setListener(new WeakReference<FaceFragment.EmojiSelectListener>(this).get());
        FaceDownloadAdapter.setRefreshListener(new WeakReference<FaceDownloadAdapter.DownloadRefreshListener>(this).get());
        ChatMessageAdapter.setCallback(new WeakReference<ChatMessageAdapter.NameLongPressListener>(this).get());
        AlbumActivity4Tryant.setCallback(new WeakReference<AlbumActivity4Tryant.OnFinishListener>(this).get());
        CollectEmotionsInfoAc.setDestroyCallback(new WeakReference<CollectEmotionsInfoAc.DestroyCallback>(this).get());
        ControllerActivity.setListener(new WeakReference<ControllerActivity.PictureUpdateListener>(this).get());
        GroupInfo2.setClearListener(new WeakReference<GroupInfo2.ClearListener>(this).get());

        ivVoice = (ImageView) findViewById(R.id.iv_1);

        emotionImage = (ImageView) findViewById(R.id.iv_2);

        emotionImage2 = (ImageView) findViewById(R.id.iv_3);

        pageDot3 = (ImageView) findViewById(R.id.iv_4);
        pageDot4 = (ImageView) findViewById(R.id.iv_5);
        pageDot5 = (ImageView) findViewById(R.id.iv_6);

        imageView = (ImageView) findViewById(R.id.iv_7);

        facePager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updatePageIndicator(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        this.initFacePages();
        facePager2.setCurrentItem(0);

        collectPanel.setOnClickListener(this);
        defaultFaceTab.setOnClickListener(this);
        collectFaceTab.setOnClickListener(this);
        layoutMore.setOnClickListener(this);
        collect2Icon.setOnClickListener(this);

        dotsInitialized = false;

        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("921");
        intentFilter.addAction("923");
        intentFilter.addAction("941");
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(messageReceiver, intentFilter);
        initCategories();
        inflater = LayoutInflater.from(this);
        categoryPageCount = (int) Math.ceil(categoryItems.size() * 1.0 / pageSize);

        functionPages = new ArrayList<View>();
        for (int i = 0; i < categoryPageCount; i++) {
            // 生成分页的GridView
            GridView page = (GridView) inflater.inflate(R.layout.gridview, categoryPager, false);
            page.setAdapter(new GridPagerAdapter(this, categoryItems, i, pageSize));
            functionPages.add(page);
            page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (currentDotIndex * pageSize + position) {
                        case 0:
                            //相册
                            me.nereo.multi_image_selector.b_2.a(ChattingActivity2.this)
                                    .a(true)
                                    .a(9)
                                    .b()
                                    .c()
                                    .a(selectedImagePaths)
                                    .a(ChattingActivity2.this, DEFAULT_MAX_COUNT);
                            break;
                        case 1:
                            //视频录制
                            Intent intent = new Intent(ChattingActivity2.this, VideoRecordActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_PERMISSION);
                            break;
                        case 2:
                            //发红包
                            Intent intent2 = new Intent(ChattingActivity2.this, GiveRedPacketActivity.class);
                            intent2.putExtra("redpkg_type", "2");
                            intent2.putExtra("group_id", chatUserId);
                            intent2.putExtra("user_name", userName);
                            startActivityForResult(intent2, 0X10);
                            break;
                    }
                }
            });

        }
        categoryPager.setAdapter(new ViewPagerAdapter(functionPages));
        initCategoryDots();

        bindChatService();

        handleIntentTag();
    }


    private String groupId;
    /*
     * 根据不同tag值进行不同操作
     * */
    private void handleIntentTag() {
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("intent_filter_action_close_transaction_activity");
        registerReceiver(closeReceiver, intFilter);
        Intent intent = getIntent();
        if(!TextUtils.isEmpty(intent.getStringExtra("tag"))) {
            tagValue = intent.getStringExtra("tag");
        }else{
            tagValue = "";
        }
        if(!tagValue.trim().equals("")) {
            switch (tagValue) {
                case "assure_trade":
                    groupId = intent.getStringExtra("order_id");
                    String img = intent.getStringExtra("image");
                    String small_img = intent.getStringExtra("small_image");
                    sendTradeGuarantee(groupId, img, small_img);
                    break;
                case "accept_assure":
                    String buyer = intent.getStringExtra("buyer");
                    String seller = intent.getStringExtra("seller");
                    String yesText = "";
                    if(YjbApplication.getInstance().getSpUtil().getUserId().equals(buyer)) {
                        yesText = buyer + "同意了" + seller + "发起的担保交易";
                    }else{
                        yesText = seller + "同意了" + buyer + "发起的担保交易";
                    }
                    sendSystemMessage(yesText);
                    break;
                case "refuse_assure":
                    String buyer2 = intent.getStringExtra("buyer");
                    String seller2 = intent.getStringExtra("seller");
                    String noText = "";
                    if(YjbApplication.getInstance().getSpUtil().getUserId().equals(buyer2)) {
                        noText = buyer2 + "拒绝了" + seller2 + "发起的担保交易";
                    }else{
                        noText = seller2 + "拒绝了" + buyer2 + "发起的担保交易";
                    }
                    sendSystemMessage(noText);
                    break;
                case "apply_unfreeze":
                    sendSystemMessage(YjbApplication.getInstance().getSpUtil().getUserId()+"申请解冻\n（申请解冻后，3天内将自动解冻）");
                    break;
                case "unfreeze_success":
                    sendSystemMessage(YjbApplication.getInstance().getSpUtil().getUserId()+"已解冻\n担保交易结束");
                    break;
            }
        }
    }

    private void openImagePicker() {
        Intent getImage;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getImage = new Intent(Intent.ACTION_GET_CONTENT);
            getImage.setType("*/*");
            getImage.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            getImage = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(getImage, REQUEST_PICK_IMAGE);

    }
    private RelativeLayout moreLayout;
    private LinearLayout llInputBar;
    private GetListPresenter messageHandler;
    private LinearLayout llFaceBar;
    private LinearLayout layoutFace;
    private RelativeLayout faceChooseLayout;
    private LinearLayout layoutMore;
    private LinearLayout dotContainer;
    private ImageView defaultFaceTab;
    private ViewPager facePager2;
    private LinearLayout faceDefaultBar;
    private ViewPager categoryPager;
    private LinearLayout bottomLayout;
    private FrameLayout bottomPanel;

    private ArrayList<ImageView> dotViews;
    private List<List<StatusInfo>> faceGroups;

    private ChatPopupWindow popupWindow;
    private EditText inputEditText;
    private List<EmotionAdapter> faceAdapters;
    private DisplayMetrics displayMetrics;
    private ViewPager emotionPager;

    protected ImageView attachButton;
    protected ProgressBar progressBar;
    protected ChatMessage currentMessage;

    private String pendingId;

    private ViewPager facePager;

    private Intent launchIntent;
    private Bitmap extraBitmap;
    private Bitmap previewBitmap;

    private com.google.gson.e_2 gson;
    private String userName;
    private TextView nicknameText;
    private TextView titleText;
    private ImageView avatarView;
    private YjbApplication application;
    private User currentUser;
    private Button sendButton;
    private ImageView ivAddMore;
    private LinearLayout collect2Panel;
    private FrameLayout collect2Frame;
    private String chatUserId;
    private MediaInfo friendInfo;
    private ListView messageList;
    private ChatMessageAdapter chatAdapter;
    private SendMsgPresenter presenter;
    private NotificationManager notificationManager;
    private ChatMessage selectedMessage;


    private int currentDotIndex = 0;


    private ArrayList<View> emotionViews;

    private FrameLayout collectPanel;
    private LinearLayout faceContainer;

    private String chatType;
    private ImageView collectFaceTab;
    private String atUsername;
    private SharePreferenceUtil spUtil;
    private ImageView imageView;

    private ImageView pageDot3;
    private ImageView pageDot4;
    private ImageView pageDot5;
    private ViewPager containsPager;

    private List<ChatMessage> messages = new ArrayList<>();
    private ArrayList<ChatMessage> pendingMessages = new ArrayList<>();

    private GetMessageListPresenter messagePresenter;
    private int pageIndex = 0;
    private int pageSize = 4;
    private int scrollPosition = 0;
    private boolean isSending = false;

    private ImageView collect2Icon;
    private ImageView avatarView2;
    private Map cacheMap = new HashMap<>();
    private UploadFilesPresenter groupHelper;
    private UploadOneImagePresenter messageSync;
    private UploadEmotionImagePresenter recordHelper;
    private DelMsgPresenter delMsgPresenter;
    private ExtractUrlPresenter extractUrlPresenter;
    private ArrayList<ImSendMsgPresenter> sendPresenters = new ArrayList<>();
    private ArrayList<UploadFilesPresenterWithListeners> uploadPresenters = new ArrayList<>();

    private String pendingMsgId;
    private String extraText;
    private String extraPath;

    private Object lockObject;
    private ArrayList<String> selectedImagePaths;


    private final BroadcastReceiver messageReceiver = new GroupMessageReceiver(this);
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "intent_filter_action_close_transaction_activity":
                    finish();
                    break;
            }
        }
    };

    private final IpcMessageListener serviceCallback = new IpcMessageListener(this);

    public static interface RefreshCallback {
        void onRefresh();
    }

    private ArrayList<ImageView> dotViews2;
}
