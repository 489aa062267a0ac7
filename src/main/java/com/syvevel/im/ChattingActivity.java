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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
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
import com.google.gson.Gson;
import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvevel.adapter.EmotionAdapter;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.adapter.GridPagerAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.DelMsgPresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.GetListPresenter;
import com.syvevel.im.Presenter.Im.GetMessageListPresenter;
import com.syvevel.im.Presenter.Im.ImSendMsgPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadEmotionImagePresenter;
import com.syvevel.im.Presenter.Im.UploadFilesPresenter;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenter;
import com.syvevel.im.Presenter.Im.redpacket.GiveRedPacketActivity;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.Presenter.chat.AudioHelper;
import com.syvevel.im.bean.CategoryItem;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MediaInfo;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.bean.User;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.draft.DraftInfo;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.module.transmoney.TransMoneyAc;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.EmojiManager;
import com.syvevel.im.utils.LoadingDialog2;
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
import me.nereo.multi_image_selector.MultiImageSelector;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ChattingActivity extends FragmentActivity implements Face01.EmojiSelectListener,
        Face02.EmojiSelectListener, Face03.EmojiSelectListener, Face04.EmojiSelectListener,
        Face05.EmojiSelectListener,
        Face06.EmojiSelectListener, Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener,
        View.OnClickListener, AdapterView.OnItemClickListener, FaceDownloadAdapter.DownloadRefreshListener,
        RecordButton.RecordListener, ChatPresenterView, ChatEventListener, ChatPresenterCallback,
        ChatPresenterHandler, CollectEmotionsInfoAc.DestroyCallback,
ChattingOtherInfoSet.ChatClearListener, WsNoticeDispatcher.ChatCallback, ControllerActivity.PictureUpdateListener, AlbumActivity4Tryant.OnFinishListener
, EasyPermissions.PermissionCallbacks{
    // 请求码
    private static final int REQUEST_CODE_100 = 100;
    public static final int REQUEST_MULTI_IMAGE = 256;
        private static final int REQUEST_VIDEO_RECORD = 200;
        private static final int REQUEST_PICK_IMAGE = 12;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Forwarding the result here is what lets EasyPermissions call onPermissionsGranted or
            // onPermissionsDenied and the annotated request methods.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            // 已获得对应权限的回调
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            // 拒绝对应权限的回调
        }

    /**
     * 申请录音权限
     */
    @AfterPermissionGranted(1)
    private void requestVoicePermission() {
        String[] perms = {Manifest.permission.RECORD_AUDIO
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // The request code must equal the @AfterPermissionGranted value (REQUEST_CODE is 1) so
            // EasyPermissions calls this method again once both permissions are granted. When they
            // are already held, the method does nothing further.
            EasyPermissions.requestPermissions( this, getResources().getString(R.string.voice_recording), REQUEST_CODE, perms);
        }
    }

    /**
     * 申请拍照权限
     */
    @AfterPermissionGranted(2)
    private void requestCameraPermission() {
        String[] perms = {Manifest.permission.CAMERA
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // MODE_REMOTE is 2, matching @AfterPermissionGranted(2). If either value changes, the
            // method is no longer re-run after the grant.
            EasyPermissions.requestPermissions( this, getResources().getString(R.string.open_camera), MODE_REMOTE, perms);
        }
    }

    public interface ActionCallback{
       void onAction();
    }
    public static ActionCallback refreshListener;

    public interface ChangeListener {
        void onRefresh();
    }
    public static WeakReference<ChangeListener> changeListenerRef;

    public interface MessageListener{
        void onMessageAdded(ChatMessage msg);
        void onMessageRemoved(ChatMessage msg);
    }
    public static MessageListener messageListener;

    public interface ChatIdListener{
        void onDraftSaved(String draft);
    }
    public static ChatIdListener chatIdListener;

    public interface ChatMessageListener{
        void onStatus(StatusInfo faceInfo);
        void onReady();
    }
    private ChatMessageListener faceItemListener;
    // 设置监听器
    public void setItemListener(ChatMessageListener listener) {
        this.faceItemListener = new WeakReference<ChatMessageListener>(listener).get();
    }

    private static final String TAG = "ChattingActivity";
    private ChatMessageAdapter chatAdapter;
    private YjbApplication app;
    private User currentUser;
    private ChatDao chatDao;
    private Gson gson;
    private SharePreferenceUtil userInfo;

    private SendMsgPresenter presenter;
    private GetMessageListPresenter imPresenter;
    private String friendId;
    private String chatUserName;
    private ImageView moreButton;
    private ImageView faceButton;
    private LinearLayout bottomLayout;
    private File cameraFile;
    private RelativeLayout emotionPanel;
    private RelativeLayout rootLayout;
    private LinearLayout bottomLayout2;
    private LinearLayout faceMoreLayout;
    private MediaInfo chatInfo;
    private DisplayMetrics displayMetrics;


    private ChatMessage currentMessage;

    private NotificationManager notificationManager;

    private List<CategoryItem> categoryItems;
    private LinearLayout attachmentLayout;
    private LayoutInflater layoutInflater;
    private int gridPageCount;
    private ExtractUrlPresenter chatHelper;
    private DelMsgPresenter deleteMessageRequest;
    private String deleteMessageId;
    private CharSequence chatType;
    private String friendUserName;
    private UploadFilesPresenter pageCallback;
    private UploadOneImagePresenter faceCallback;
    private RecordButton recordButton;

    private AudioRecorder faceAdapter;


    private Bitmap bitmapOne;
    private Bitmap bitmapTwo;
    private AudioHelper audioHelper;
    private String cachedText;
    private ImSendMsgPresenter emotionPresenter;
    private UploadEmotionImagePresenter emotionCallback;
    private LinearLayout faceChangeLayout;
    private Intent intent;
    private String chatCacheDir;
    private GetListPresenter listPresenter;
    private ViewPager facePager;
    private ArrayList<View> facePages;
    private LinearLayout dotContainer;
    private ArrayList<ImageView> dotImages;
    private List<List<StatusInfo>> faceGroups;
    private List<EmotionAdapter> faceAdapters;
    private final static int REQUEST_CODE = 1;
    private final static int MODE_REMOTE = 2;
    private int unreadCount = 0;
    private boolean isLoading = false;
    private String headImage;
    private String draftSource;
    private ArrayList<SendMsgPresenter4Many> sendTasks = new ArrayList<SendMsgPresenter4Many>();
    private ArrayList<UploadFilesPresenterWithListeners>  downloadTasks = new ArrayList<UploadFilesPresenterWithListeners>();
    private LoadingDialog2 fileUtil;
    private LinearLayout loadingLayout;
    private volatile boolean isBusy = false;
    private ArrayList<ChatMessage> pendingMessages = new ArrayList<ChatMessage>();
    private String[] categoryNames;
    //GridView 模块
    private android.support.v4.view.ViewPager gridViewPager;
    private List<View> gridViews;
    protected boolean isLoading2;
    private boolean keyboardVisible;
    private MessageService binder;
    private LinearLayout faceAddLayout;

    private ImageView defaultTab;

    private ImageView cameraButton;
    private ImageView collectTab2;
    private FrameLayout faceContainer;
    private ViewPager facePager2;
    private ViewPager faceAddPager2;
    // 标记当前显示的页数
    private int currentPageIndex;
    private ImageView dotImage1;
    private ImageView dotImage2;
    private ImageView dotImage3;
    private ImageView dotImage4;
    private ImageView dotImage5;
    private ImageView dotImage6;
    private ImageView dotImage7;
    private LinearLayout faceContainer2;
    private LinearLayout shopEmotionContainer;
    private LinearLayout pageIndicatorLayout;
    private LinearLayout bottomLayout3;
    private FrameLayout defaultFacePanel;
    private FrameLayout albumContainer;
    private FrameLayout faceAddFrame4;
    private boolean collectSelected;


    private ViewPager customPager;
    private ArrayList<ImageView> faceAddImages;
    private ArrayList<String> imagePaths;
    protected ArrayList<Integer> selectedPositions;
    protected ChatMessage currentMessage2;
    protected ProgressBar progressBar;
    protected boolean loadingFlag;

    private TextView titleView;
    private EditText inputEdit;
    private Button sendButton;
    private ImageView voiceButton;
    private ListView messageList;
    private ImageView backImage;
    private int selectedIndex = -1;
    private List<ChatMessage> messages = new ArrayList<>();
    private List<ChatMessage> pendingMessages2 = new ArrayList<>();
    private int listPosition = 0;
    private HashMap messageMap = new HashMap<>();
    private final BroadcastReceiver chatReceiver = new MessageBroadcastReceiver(this);
    private final IpcMessageCallback serviceCallback = new IpcMessageCallback(this);
    private int gridColumns = 4;
    private int currentMoreDot = 0;
    protected int scrollState = 0;

    private int unusedIndex = 0;
    protected boolean autoScroll2 = true;
    private boolean isRecalling = false;
    private boolean firstLoad = true;

    private boolean autoScroll = true;

    /**
     * When the service process dies, the stale binder is unlinked and dropped before rebinding.
     * Code that checks binder for null then sees no connection until onServiceConnected runs
     * again.
     */
    IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Logger.d("ChattingActivity","binderDied");
            if (binder != null){
                binder.asBinder().unlinkToDeath(this,0);
                binder = null;
            }

            bindChatService();
        }
    };

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = MessageService.Stub.asInterface(service);
            try {
                // The death link is set before the callback is registered, so a service that dies
                // mid-setup still triggers a rebind. If either call throws, binder stays assigned
                // but the callback may not be registered.
                binder.asBinder().linkToDeath(deathRecipient,0);
                binder.registerCallback(serviceCallback);
                Logger.d("ChattingActivity", "=======ServiceConnection========初始化完成");
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        // Nothing is reset here. Recovery after the service dies relies on binderDied above, which
        // clears binder and rebinds.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The language is switched before the layout is inflated so that inflated text uses the
        // chosen locale.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.main_chatting);
        YjbApplication.getInstance().isGetUnReadMsgStaus=false;
        // findViews assigns the pagers, the list and the category names that the init calls below
        // depend on, so it has to run first.
        findViews();
        initSendButton();
        initFacePagers();
        initCategories();
        // This needs categoryItems, which initCategories fills just above.
        initGridMenu();

        // The service is bound last, after the views and listeners exist, because its callbacks
        // update them.
        bindChatService();
    }

    private void initFacePagers() {
        //选中表情的监听
        FaceFragment.setListener(new WeakReference<FaceFragment.EmojiSelectListener>(this).get());
        FaceDownloadAdapter.setRefreshListener(new WeakReference<FaceDownloadAdapter.DownloadRefreshListener>(this).get());
        AlbumActivity4Tryant.setCallback(new WeakReference<AlbumActivity4Tryant.OnFinishListener>(this).get());
        CollectEmotionsInfoAc.setDestroyCallback(new WeakReference<CollectEmotionsInfoAc.DestroyCallback>(this).get());
        ControllerActivity.setListener(new WeakReference<ControllerActivity.PictureUpdateListener>(this).get());
        ChattingOtherInfoSet.setChatClearListener(new WeakReference<ChattingOtherInfoSet.ChatClearListener>(this).get());
        // 表情小圆点
        dotImage1 = (ImageView) findViewById(R.id.iv_1);
        dotImage2 = (ImageView) findViewById(R.id.iv_2);
        dotImage3 = (ImageView) findViewById(R.id.iv_3);
        dotImage4 = (ImageView) findViewById(R.id.iv_4);
        dotImage5 = (ImageView) findViewById(R.id.iv_5);
        dotImage6 = (ImageView) findViewById(R.id.iv_6);
        dotImage7 = (ImageView) findViewById(R.id.iv_7);
        // 表情页改变的监听器
        facePager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentPageIndex = arg0;
                setCurPage(currentPageIndex);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        initFacePager();
        // Both face pagers start on page 0, and currentPageIndex is shared by both of them.
        facePager2.setCurrentItem(0);
        isLoading = false;
        faceAddPager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentPageIndex = arg0;
                setCurPage(currentPageIndex);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        faceAddPager2.setCurrentItem(0);
        //注册广播
        IntentFilter chatFilter = new IntentFilter();
        chatFilter.addAction("914");
        chatFilter.addAction("919");
        chatFilter.addAction("941");
        // With the highest priority, this receiver runs before other receivers of ordered
        // broadcasts for these actions.
        chatFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(chatReceiver, chatFilter);


        setupListeners();
    }

    @Override
    public void onMessageUpdated(ChatMessage message) {

        try {
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                // Matching is by getMsgIdAlt, and only the first match is removed. If the incoming
                // message has a null id this throws, the catch below swallows it, and the message
                // is never added.
                if (message.getMsgIdAlt().equals(messages.get(i).getMsgIdAlt())) {
                    messages.remove(messages.get(i));
                    Logger.d(TAG, "下载成功后,集合包含该元素并删除");
                    break;
                }
            }

            messages.add(message);
            // The list is re-sorted on every update by comparing date strings as plain text. This
            // gives time order only while every getDateStr value uses the same fixed-width,
            // most-significant-first format.
            Collections.sort(messages, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    return compareByTime((ChatMessage) o, (ChatMessage) o2);
                }

                public int compareByTime(ChatMessage left, ChatMessage right) {
                    return left.getDateStr().compareTo(right.getDateStr());
                }
            });

            chatAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            // Any failure leaves the list and adapter as they were before the update, apart from a
            // removal that has already happened.
            Logger.d(TAG, e.toString());
        }

    }
    private void initGridMenu() {

        //初始化布局
        layoutInflater = LayoutInflater.from(this);
        // One grid page per gridColumns items, rounded up. For example, 6 categories with 4
        // columns gives ceil(1.5) = 2 pages. With no categories this is 0 and the pager gets no
        // pages.
        gridPageCount = (int) Math.ceil(categoryItems.size() * 1.0 / gridColumns);
        gridViews = new ArrayList<>();
        for (int i = 0; i < gridPageCount; i++) {
            final int currentPage = i;
            // 使用自定义的gridview
            GridView gridView = (GridView) layoutInflater.inflate(R.layout.gridview, gridViewPager, false);
            gridView.setAdapter(new GridPagerAdapter(this, categoryItems, currentPage, gridColumns));
            gridViews.add(gridView);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The absolute item index is rebuilt from currentMoreDot, not from
                    // currentPage, so it is only right while currentMoreDot holds the page now
                    // shown. With 4 columns, position 1 on page 1 gives 5. Only indices 0 to 3
                    // trigger an action; any other index falls through and does nothing.
                    int index = position + currentMoreDot * gridColumns;
                    switch (index) {
                        case 0: //相册
                            // The selector allows up to 9 images with a camera entry, and passes
                            // imagePaths as the current selection. Results arrive under
                            // REQUEST_MULTI_IMAGE.
                            MultiImageSelector.create(ChattingActivity.this)
                                    .showCamera(true).count(9).b().c().origin(imagePaths).start(ChattingActivity.this, REQUEST_MULTI_IMAGE);

                            break;
                        case 1:  //拍照
                            Intent intent10 = new Intent(ChattingActivity.this,
                                    VideoRecordActivity.class);
                            startActivityForResult(intent10,
                                    REQUEST_VIDEO_RECORD);
                            break;
                        case 2:  //红包
                            Intent intent2 = new Intent(ChattingActivity.this, GiveRedPacketActivity.class);
                            intent2.putExtra("redpkg_type", "1");
                            intent2.putExtra("recv_id", friendId);
                            intent2.putExtra("user_name", chatUserName);
                            // Red packet results come back with request code 16, and transfer
                            // results with 17.
                            startActivityForResult(intent2, 16);
                            break;
                        case 3: //转账
                            Intent intent3 = new Intent(ChattingActivity.this, TransMoneyAc.class);
                            intent3.putExtra("redpkg_type", "1");
                            intent3.putExtra("recv_id", friendId);
                            intent3.putExtra("user_name", titleView.getText().toString().trim());
                            startActivityForResult(intent3, 17);
                            break;
                    }
                }
            });
        }
        //设置viewpager的数据适配器
        gridViewPager.setAdapter(new ViewPagerAdapter(gridViews));

        // 初始化dot
        initMoreDots();
        WsNoticeDispatcher.setChatCallback(new WeakReference<WsNoticeDispatcher.ChatCallback>(this).get());
    }

    /** 打开图片选择器 */
    private void openImagePicker() {

        Intent intent = null;
        // Before API 19, any openable file type can be picked. From API 19 on, the picker is
        // limited to images in external media storage. Results come back under REQUEST_PICK_IMAGE.
        if (Build.VERSION.SDK_INT < 19) {// 19以下用GET_CONTENT，一下用ACTION_PICK
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }else{
            intent = new Intent(Intent.ACTION_PICK,	android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);

    }
    private void findViews() {
        faceGroups = EmojiManager.getInstance().pages;
        facePager = (ViewPager) findViewById(R.id.vp_contains);
        dotContainer = (LinearLayout) findViewById(R.id.iv_image);
        emotionPanel = (RelativeLayout) findViewById(R.id.ll_facechoose);
        messageList = (ListView) findViewById(R.id.id_chat_listView);
        inputEdit = (EditText) findViewById(R.id.id_chat_msg);
        sendButton = (Button) findViewById(R.id.id_chat_send);
        titleView = (TextView) findViewById(R.id.id_nickname);
        faceButton = (ImageView) findViewById(R.id.image_face_chat);
        moreButton = (ImageView) findViewById(R.id.image_text_more);
        voiceButton = (ImageView) findViewById(R.id.chatting_person);
        rootLayout = (RelativeLayout) findViewById(R.id.rv_chatting_more);
        bottomLayout2 = (LinearLayout) findViewById(R.id.lin_chatting_talk);
        faceMoreLayout = (LinearLayout) findViewById(R.id.lin_face_more);
        faceChangeLayout = (LinearLayout) findViewById(R.id.lin_chatting_face_change);
        faceAddLayout = (LinearLayout) findViewById(R.id.lin_chatting_face_add);
        defaultTab = (ImageView) findViewById(R.id.lin_chatting_face_default);
        cameraButton = (ImageView) findViewById(R.id.lin_chatting_face_collect);
        collectTab2 = (ImageView) findViewById(R.id.lin_chatting_face_collect2);
        faceContainer = (FrameLayout) findViewById(R.id.rl_face_add);
        defaultFacePanel = (FrameLayout) findViewById(R.id.rl_face_add2);
        albumContainer = (FrameLayout) findViewById(R.id.rl_face_add3);
        gridViewPager = (android.support.v4.view.ViewPager) findViewById(R.id.viewpager);
        attachmentLayout = (LinearLayout) findViewById(R.id.ll_dot);
        facePager2 = (ViewPager) findViewById(R.id.vp_face_add);
        faceAddPager2 = (ViewPager) findViewById(R.id.vp_face_add2);
        customPager = (ViewPager) findViewById(R.id.vp_face_add3);
        categoryNames = getResources().getStringArray(R.array.chatting_more);
        // Image loading pauses while the list scrolls and while it flings, and resumes when
        // scrolling stops.
        messageList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        faceContainer2 = (LinearLayout) findViewById(R.id.face_container);
        recordButton = (RecordButton) findViewById(R.id.speak_voice);
        pageIndicatorLayout = (LinearLayout) findViewById(R.id.shop_emotion_container);
        bottomLayout3 = (LinearLayout) findViewById(R.id.shop_emotion_container3);
        shopEmotionContainer = (LinearLayout) findViewById(R.id.shop_emotion_container);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        displayMetrics = getResources().getDisplayMetrics();
        app = (YjbApplication) getApplication();
        gson = app.getGson();
        userInfo = YjbApplication.getInstance().getSpUtil();
        notificationManager = YjbApplication.getInstance().getNotificationManager();
        Intent intent = getIntent();
        // chatType is set only when the type extra is exactly "1". Otherwise it stays null.
        if(!TextUtils.isEmpty(intent.getStringExtra("type")) && intent.getStringExtra("type").equals("1") ){
            chatType = intent.getStringExtra("type");
        }


        headImage = intent.getStringExtra("head_img");
        friendId = intent.getStringExtra("recv_id");
        chatUserName = intent.getStringExtra("user_name");
        // 将当前的聊天id存下来
        YjbApplication.getInstance().chatting_cur_user_id = friendId;
        friendUserName = intent.getStringExtra("friend_user_name");

        // The display name wins when it is present. Otherwise the title falls back to the
        // user_name extra.
        if(!TextUtils.isEmpty(intent.getStringExtra("user_name_show"))){
            titleView.setText(intent.getStringExtra("user_name_show"));
        }else{
            titleView.setText(chatUserName);
        }

        // A preset message takes precedence over any saved draft. In that case the draft is not
        // loaded at all.
        if(!TextUtils.isEmpty(intent.getStringExtra("defMsg"))){
            inputEdit.setText(intent.getStringExtra("defMsg"));
            sendButton.setBackgroundResource(R.drawable.chatting_send_pressed);
            sendButton.setEnabled(true);
        }else{
            // 有草稿的做法
            if (YjbApplication.messageDao == null) {
                // The message DAO is created once per process for the logged-in user and reused
                // after that.
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                        getApplicationContext(), userInfo.getUserId());
            }

            DraftInfo draftInfo = YjbApplication.messageDao.getDraft(friendId);
            // The send button's enabled state and background are set together, so it looks active
            // only when the input already has text.
            if (draftInfo != null&& !TextUtils.isEmpty(draftInfo.content)) {
                sendButton.setEnabled(true);
                inputEdit.setText(draftInfo.content);
                sendButton.setBackgroundResource(R.drawable.chatting_send_pressed);
                inputEdit.setFocusable(true);
                inputEdit.setFocusableInTouchMode(true);
                inputEdit.requestFocus();
            }else{
                sendButton.setEnabled(false);
                sendButton.setBackgroundResource(R.drawable.chatting_send_normal);
            }
        }



        createPicVideoDir();

        bindListeners();
        loadMessages();
        loadFaceTabs();
    }

}
