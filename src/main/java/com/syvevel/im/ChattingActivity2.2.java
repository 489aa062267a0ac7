package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.FaceDownloadInfo;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.draft.DraftInfo;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.EmojiManager;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.ControllerActivity;
import com.quatenix.share.AlbumActivity4Tryant;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Chat screen for one conversation. It wires the input box, voice button, face and extension
 * panels, and the message list. It also serves as the listener for emoji pages, presenter events,
 * and picture and album results.
 */
public class ChattingActivity2 extends FragmentActivity implements
        Face01.EmojiSelectListener, Face02.EmojiSelectListener,
        Face03.EmojiSelectListener, Face04.EmojiSelectListener,
        Face05.EmojiSelectListener, Face06.EmojiSelectListener,
        Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener,
        View.OnClickListener, AdapterView.OnItemClickListener,
        FaceDownloadAdapter.DownloadRefreshListener, RecordButton.RecordListener, ChatPresenterView, ChatEventListener, ChatPresenterCallback, ChatPresenterHandler, GroupInfo2.ClearListener, ChatMessageAdapter.NameLongPressListener, CollectEmotionsInfoAc.DestroyCallback, WsNoticeDispatcher.GroupChatCallback, ControllerActivity.PictureUpdateListener, AlbumActivity4Tryant.OnFinishListener, EasyPermissions.PermissionCallbacks {
    /**
     * Static callbacks shared across instances. Each holds whatever object was assigned last.
     */
    public static ActionCallback actionCallback;
    public static ChatStatusCallback chatListener;
    public static TextCallback textCallback;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private TextView tvTransactionWarn;//交易警告
    private ChatMessageAdapter chatAdapter;
    private YjbApplication application;
    private Gson gson;
    private SharePreferenceUtil spUtil;
    private String chatUserId;
    private String userName;
    private ImageView image_text_more;//显示图片或者表情的控件
    protected ChatMessage currentMessage;
    private LinearLayout ll_dot;//分类点父布局
    private List<List<StatusInfo>> list_faces;
    private RecordButton sppekV;
    private LinearLayout llLoading;
    private String[] more;//更多界面的文本
    private ViewPager viewpager;//更多界面的viewPager
    private LinearLayout ll_dot02;//更多界面的点的父控件
    private NotificationManager notificationManager;
    private ImageView image_face_chat;//显示图片或者表情的控件
    private RelativeLayout ll_facechoose;//表情选择背景布局
    private RelativeLayout rv_chatting_more;//弹出更多扩展和表情的父布局
    private LinearLayout lin_chatting_talk;//显示图片或者表情的父布局
    private LinearLayout lin_face_more;//弹出更多扩展和表情的父布局的条目父布局
    private LinearLayout shop_emotion_container;//收藏界面父布局
    private FrameLayout rl_face_add2;//下部更多扩展的父布局
    private DisplayMetrics dm;
    private ViewPager vp_contains;
    protected ProgressBar progressBar;
    private String chatType;
    private Bitmap bitmap;
    private ViewPager emotionPager;//收藏表情的viewPager
    private LinearLayout shop_emotion_container3;//收藏下部点父布局
    private FrameLayout rl_face_add3;//收藏页面布局
    private ImageView collect2Icon;
    private ArrayList<ImageView> dotViews2;//表情选择 对应的点
    private TextView nicknameTv;
    private EditText contentEt;
    private Button sendMsgBtn;
    private ImageView iv_add_more;//增加更多图片的按钮
    private ListView msgList;
    private LinearLayout face_layout;//表情界面父布局
    private ImageView defaultFaceTab;
    private ImageView collectFaceTab;
    private FrameLayout collectPanel;
    private ViewPager facePager2;//表情选择的viewPager
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    protected boolean autoScroll2 = true;

    /**
     * Notifies that the chat content should be reloaded.
     */
    public interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Delivers a text result back to the caller.
     */
    public interface TextCallback {
        void onResult(String content);
    }

    /**
     * Reports a message added to or removed from the chat.
     */
    public interface MessageListener {
        void onMessageAdded(ChatMessage message);

        void onMessageRemoved(ChatMessage message);
    }

    /**
     * Asks the listener to close its screen.
     */
    public interface ActionCallback {
        void onClose();
    }

    /**
     * onCallbackData delivers one status item. onCallbackDone signals the work is finished.
     */
    public interface ChatCallback {
        void onCallbackDone();

        void onCallbackData(StatusInfo info);
    }

    /**
     * 初始化界面、监听、消息和草稿
     */
    private void initViews() {
        tvTransactionWarn = (TextView) findViewById(R.id.tv_transaction_warn);
        list_faces = EmojiManager.getInstance().pages;
        vp_contains = (ViewPager) findViewById(R.id.vp_contains);
        ll_dot = (LinearLayout) findViewById(R.id.iv_image);
        ll_facechoose = (RelativeLayout) findViewById(R.id.ll_facechoose);
        msgList = (ListView) findViewById(R.id.id_chat_listView);
        contentEt = (EditText) findViewById(R.id.id_chat_msg);
        sendMsgBtn = (Button) findViewById(R.id.id_chat_send);
        nicknameTv = (TextView) findViewById(R.id.id_nickname);
        image_face_chat = (ImageView) findViewById(R.id.image_face_chat);
        image_text_more = (ImageView) findViewById(R.id.image_text_more);
        iv_add_more = (ImageView) findViewById(R.id.chatting_person);
        rv_chatting_more = (RelativeLayout) findViewById(R.id.rv_chatting_more);
        lin_chatting_talk = (LinearLayout) findViewById(R.id.lin_chatting_talk);
        lin_face_more = (LinearLayout) findViewById(R.id.lin_face_more);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        ll_dot02 = (LinearLayout) findViewById(R.id.ll_dot);
        rl_face_add2 = (FrameLayout) findViewById(R.id.rl_face_add2);
        rl_face_add3 = (FrameLayout) findViewById(R.id.rl_face_add3);
        more = this.getResources().getStringArray(R.array.chatting_more);
        // Image loading pauses while the list scrolls and while it flings.
        msgList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        sppekV = (RecordButton) findViewById(R.id.speak_voice);
        shop_emotion_container = (LinearLayout) findViewById(R.id.shop_emotion_container);
        shop_emotion_container3 = (LinearLayout) findViewById(R.id.shop_emotion_container3);
        face_layout = (LinearLayout) findViewById(R.id.face_container);
        llLoading = (LinearLayout) findViewById(R.id.loading);

        dm = getResources().getDisplayMetrics();
        application = (YjbApplication)getApplication();
        gson = application.getGson();
        spUtil = YjbApplication.getInstance().getSpUtil();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = getIntent();
        // chatType is set only when the intent type is "2" and stays null for any other type.
        if (!TextUtils.isEmpty(intent.getStringExtra("type")) && intent.getStringExtra("type").equals("2")) {
            chatType = intent.getStringExtra("type");
        }
        //取得标题组建，并为其设置值
        nicknameTv.setText(intent.getStringExtra("user_name"));
        chatUserId = intent.getStringExtra("recv_id");
        // The chat id is stored on the application as the group currently open.
        YjbApplication.getInstance().chatting_cur_group_id = chatUserId;
        userName = intent.getStringExtra("user_name");
        createPicVideoDir();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        image_text_more.setOnClickListener(this);
        image_face_chat.setOnClickListener(this);
        iv_add_more.setOnClickListener(this);
        //监听输入框的变化
        contentEt
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!TextUtils.isEmpty(contentEt.getText()
                                .toString())) {
                            sendMsgBtn
                                    .setBackgroundResource(R.drawable.chatting_send_pressed);
                            sendMsgBtn.setEnabled(true);
                        } else {
                            sendMsgBtn.setBackgroundResource(R.drawable.chatting_send_normal);
                            sendMsgBtn.setEnabled(false);
                            //若取消对草稿的编辑，重置草稿的状态并更新最近聊天状态
                            if (YjbApplication.messageDao.hasDraft(chatUserId) && YjbApplication.getInstance().mDrafts != null && YjbApplication.getInstance().mDrafts.containsKey(chatUserId)) {
                                YjbApplication.getInstance().mDrafts.remove(chatUserId);
                                updateLastMessage();
                            }
                        }
                        // The picker opens only when the whole input is exactly "@", not when "@"
                        // is typed after other text. The result returns with request code 1.
                        if(contentEt.getText().toString().equals("@")) {
                            Intent intent = new Intent();
                            intent.setClass(ChattingActivity2.this, GroupContactLvAc.class);
                            intent.putExtra("recv_id1", chatUserId);
                            startActivityForResult(intent, 1);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
        //监听点击输入框时的情况
        contentEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        if(lin_face_more.isShown()){
                            lin_face_more.setVisibility(View.GONE);
                            image_face_chat.setImageResource(R.drawable.chatting_face_normal);
                            image_text_more.setImageResource(R.drawable.chatting_more_normal);
                        }
                        break;
                    default:

                        break;
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement after the panel closes.
                return false;
            }
        });
        msgList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        if(lin_face_more.isShown()){
                            lin_face_more.setVisibility(View.GONE);
                            image_face_chat.setImageResource(R.drawable.chatting_face_normal);
                            image_text_more.setImageResource(R.drawable.chatting_more_normal);
                        }
                        // A touch on the list closes both the face panel and the keyboard.
                        // Returning false below keeps list scrolling and item clicks working.
                        hideKeyboard();
                        break;
                    default:

                        break;
                }
                return false;
            }
        });
        loadMessages();
        //加载本地库里聊天页面的草稿
        try {
            if(YjbApplication.messageDao==null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), spUtil.getUserId());
            }
            // Setting the draft text fires the text watcher as well. The explicit enable and focus
            // calls below keep the send button and cursor ready in either case.
            DraftInfo draftInfo = YjbApplication.messageDao.getDraft(chatUserId);
            if(draftInfo!=null&&!TextUtils.isEmpty(draftInfo.content)){
                sendMsgBtn.setEnabled(true);
                contentEt.setText(draftInfo.content);
                sendMsgBtn.setBackgroundResource(R.drawable.chatting_send_pressed);
                contentEt.setFocusable(true);
                contentEt.setFocusableInTouchMode(true);
                contentEt.requestFocus();
            }else{
                sendMsgBtn.setEnabled(false);
                sendMsgBtn.setBackgroundResource(R.drawable.chatting_send_normal);
            }
        } catch (Exception e) {
            Logger.error("ChattingActivity2", e.toString());
            return;
        }
        // Registered after messages and the draft are loaded, so incoming group notices reach a
        // screen that already shows history.
        WsNoticeDispatcher.setGroupChatCallback((WsNoticeDispatcher.GroupChatCallback) new WeakReference(this).get());
        loadFaceIcons();
    }

    /**
     * 加载聊天界面的消息
     * */
    private void loadMessages() {
        // The shared message DAO can be null here. It is created on demand for the current user,
        // as in the two other loaders.
        if(YjbApplication.messageDao==null){
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), spUtil.getUserId());
        }
        // Unread counts are cleared before the query, so opening the chat counts as reading it.
        YjbApplication.messageDao.resetUnread(spUtil.getUserId(), chatUserId);
        YjbApplication.messageDao.markAsRead(chatUserId);
        try {
            // Rows are sorted below, so the order returned here does not matter.
            List<ChatMessage> listMsg = YjbApplication.messageDao.queryMessages(spUtil.getUserId(), chatUserId, 1, 50, false, 2);
            // An empty or null result leaves the existing list and adapter untouched. A chat with
            // no stored messages gets no adapter here.
            if(listMsg!=null&&listMsg.size()>0){
                if(!messages.isEmpty()){
                    messages.clear();
                }
                messages.addAll(listMsg);
                if(messages.size()>0){
                    // The sort compares date strings as text. This matches time order only when
                    // every string has the same fixed-width layout. The oldest message ends up
                    // first.
                    Collections.sort(messages, new Comparator() {
                        public int compare(Object arg0, Object arg1) {
                            ChatMessage msg1 = (ChatMessage) arg0;
                            ChatMessage msg2 = (ChatMessage) arg1;
                            return msg1.getDateStr().compareTo(msg2.getDateStr());
                        }
                    });
                    if (chatAdapter == null) {
                        chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                        msgList.setAdapter(chatAdapter);
                        // After the ascending sort the newest message is last, so selecting size -
                        // 1 opens the list at the bottom.
                        msgList.setSelection(messages.size() - 1);
                    } else {
                        chatAdapter.setMessages(messages);
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("ChattingActivity2", "初始化聊天信息失败"+e.toString());
        }
    }

    /**
     * 加载已下载的表情分类图标，点击后显示对应的表情页
     */
    private void loadFaceIcons() {
        if(YjbApplication.messageDao==null){
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
        }
        ArrayList<FaceDownloadInfo> arrayList = YjbApplication.messageDao.queryFaceDownloads();
        if(arrayList!=null){
            // The icon row and its dot list are rebuilt on every call, so repeated loads never
            // stack duplicate icons.
            if(dotViews2!=null&&!dotViews2.isEmpty()){
                dotViews2.clear();
            }
            if(face_layout!=null){
                face_layout.removeAllViews();
            }
            dotViews2 = new ArrayList<>();
            for(final FaceDownloadInfo info:arrayList){
                final ImageView imageView = new ImageView(this);
                // Each set icon is 40dp square with a fifth of that as padding on every side. At
                // density 3 this is 120px with 24px padding.
                final int realPixels2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40,getResources().getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(realPixels2, realPixels2);
                imageView.setLayoutParams(layoutParams);
                imageView.setPadding(realPixels2 / 5, realPixels2 / 5, realPixels2 / 5, realPixels2 / 5);
                Glide.with(YjbApplication.getInstance()).load("http://"+info.faceName).asBitmap().into(imageView);
                imageView.setClickable(true);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fixed tabs are reset to white before the chosen set icon is
                        // highlighted. This leaves one highlighted tab across both tab kinds.
                        defaultFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                        collectFaceTab.setBackgroundColor(Color.parseColor("#ffffff"));
                        collect2Icon.setBackgroundColor(Color.parseColor("#ffffff"));
                        highlightPageDot(imageView,dotViews2);
                        ArrayList<StatusInfo> arrayList1 = YjbApplication.messageDao.queryFaceEmojis(info.faceId);
                        if(arrayList1!=null&&arrayList1.size()>0){
                            // A fresh dot list for each click keeps dots from an earlier set out
                            // of this set's indicator.
                            final ArrayList dotViews3 = new ArrayList<>();
                            if(shop_emotion_container!=null){
                                shop_emotion_container.removeAllViews();
                            }
                            // Only the download pane stays visible. The default face pane, collect
                            // panel and collect page are hidden so the panes never overlap.
                            ll_facechoose.setVisibility(View.GONE);
                            collectPanel.setVisibility(View.GONE);
                            rl_face_add2.setVisibility(View.VISIBLE);
                            rl_face_add3.setVisibility(View.GONE);
                            int size2;
                            int k = 0;
                            // Emojis are paged 8 to a screen. Worked example: 19 emojis give size2
                            // = 2, and fewer than 8 give 0. Both branches come to size / 8.
                            if((arrayList1.size()/8)==0){
                                size2 = 0;
                            }else{
                                size2 = arrayList1.size()/8;
                            }
                            List<Fragment> list = new ArrayList<>();
                            // 每页8个表情，每页对应一个指示点
                            for (int i = 0; i < size2; i++) {
                                ImageView dotView = new ImageView(ChattingActivity2.this);
                                int realPixels = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, -2, getResources()
                                                .getDisplayMetrics());
                                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                                        realPixels, realPixels);
                                dotView.setLayoutParams(dotParams);
                                // The first dot starts gray to mark the page shown on open. Later
                                // dots are white until setFaceIndicator changes them.
                                if (i == 0) {
                                    dotView.setBackgroundResource(R.drawable.circle_gray_dot);
                                } else {
                                    dotView.setBackgroundResource(R.drawable.circle_white_dot);
                                }
                                FaceFragment faceFragment = new FaceFragment();
                                ArrayList<StatusInfo> list1 = new ArrayList<>();
                                // Page i takes indices i*8 to i*8+7. For example, page 1 takes
                                // 8..15. k records the last index used so the remainder page can
                                // start right after it.
                                for (int m = i * 8; m < (i + 1) * 8; m++) {
                                    list1.add(arrayList1.get(m));
                                    k = m;
                                }
                                faceFragment.setItems(list1);
                                list.add(faceFragment);
                                shop_emotion_container.addView(dotView);
                                dotViews3.add(dotView);
                            }
                            // The remainder page takes everything after k, the last index the full
                            // pages used. With 19 emojis, k = 15, so this page holds 16..18 and
                            // size2 becomes 3. With exactly 16, k = 15 and this page holds no
                            // items.
                            if(size2>0){
                                ImageView imageView1 = new ImageView(ChattingActivity2.this);
                                int realPixels1 = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, -2, getResources()
                                                .getDisplayMetrics());
                                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                                        realPixels1, realPixels1);
                                imageView1.setLayoutParams(layoutParams1);
                                imageView1.setBackgroundResource(R.drawable.circle_white_dot);
                                shop_emotion_container.addView(imageView1);
                                dotViews3.add(imageView1);
                                FaceFragment faceFragment = new FaceFragment();
                                ArrayList<StatusInfo> list1 = new ArrayList<>();
                                for (int n = k + 1; n < arrayList1.size(); n++) {
                                    list1.add(arrayList1.get(n));
                                }
                                faceFragment.setItems(list1);
                                list.add(faceFragment);
                                size2++;
                            }
                            // Only reached with fewer than 8 emojis. The block above lifts any
                            // nonzero size2 to at least 2, so the two blocks never both run. The
                            // single page holds every emoji and its dot starts gray.
                            if (size2 == 0) {
                                ImageView imageView1 = new ImageView(ChattingActivity2.this);
                                int realPixels1 = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, -2, getResources()
                                                .getDisplayMetrics());
                                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                                        realPixels1, realPixels1);
                                imageView1.setLayoutParams(layoutParams1);
                                imageView1.setBackgroundResource(R.drawable.circle_gray_dot);
                                shop_emotion_container.addView(imageView1);
                                dotViews3.add(imageView1);
                                FaceFragment faceFragment = new FaceFragment();
                                ArrayList<StatusInfo> list1 = new ArrayList<>();
                                for (int j = 0; j < arrayList1.size(); j++) {
                                    list1.add(arrayList1.get(j));
                                }
                                faceFragment.setItems(list1);
                                list.add(faceFragment);
                                size2++;
                            }
                            // The listener captures this set's dotViews3. Each new set replaces
                            // the listener, so the indicator follows only the set shown last.
                            emotionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                        setFaceIndicator(position,dotViews3);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            emotionPager.setAdapter(new com.tools.MyFragmentPagerAdapter(getSupportFragmentManager(), list));
                            // The offscreen limit equals the page count, so every page of this set
                            // stays alive while swiping.
                            emotionPager.setOffscreenPageLimit(size2);

                        }
                    }
                });
                face_layout.addView(imageView);
                dotViews2.add(imageView);
            }
        }
    }


}
