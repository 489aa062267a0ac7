package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.log.Logger;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.unread.UnReadMsgGroupDispatcher;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.recent.MsgHandlerUtils;
import com.syvevel.im.Presenter.Im.recent.ResendMsgUtils;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MediaInfo;
import com.syvevel.im.bean.User;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.video.ControllerActivity;
import com.quatenix.share.AlbumActivity4Tryant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Chat screen for one conversation. It implements emoji, recording, presenter, websocket and
 * picture callbacks so that each of those sources reports straight back to this activity.
 */
public class ChattingActivity extends FragmentActivity implements Face01.EmojiSelectListener, Face02.EmojiSelectListener, Face03.EmojiSelectListener,
        Face04.EmojiSelectListener, Face05.EmojiSelectListener, Face06.EmojiSelectListener, Face07.EmojiSelectListener,
        FaceFragment.EmojiSelectListener,
        View.OnClickListener, AdapterView.OnItemClickListener, FaceDownloadAdapter.DownloadRefreshListener, RecordButton.RecordListener,
        ChatPresenterView, ChatEventListener, ChatPresenterCallback, ChatPresenterHandler,
        CollectEmotionsInfoAc.DestroyCallback, ChattingOtherInfoSet.ChatClearListener,
        WsNoticeDispatcher.ChatCallback, ControllerActivity.PictureUpdateListener, AlbumActivity4Tryant.OnFinishListener,
        EasyPermissions.PermissionCallbacks {

    private static final int MAX_PAGE_SIZE = 100;
    private static final String TAG = "ChattingActivity";
    private static final int REQUEST_CODE = 1;


    private static final int MODE_REMOTE = 2;

    private SharePreferenceUtil userInfo;

    private ListView messageList;
    private Button sendButton;
    private ImageView voiceButton;

    protected boolean isLoading2;
    protected ChatMessage currentMessage2;
    protected ProgressBar progressBar;

    /**
     * Static, so the same callback is shared by every instance of this activity and lives beyond
     * any one of them.
     */
    public static ActionCallback refreshListener;

    /**
     * Static, like refreshListener, and shared across instances.
     */
    public static ChatIdListener chatIdListener;

    private int selectedIndex = -1;

    private String friendId;

    public interface ChatIdListener {
        void onDraftSaved(String draft);
    }

    public interface ChangeListener {
        void onRefresh();
    }

    public interface ActionCallback {
        void onAction();
    }

    protected ArrayList<Integer> selectedPositions;

    private ImageView backImage;

    private ArrayList<String> imagePaths;


    private LinearLayout bottomLayout;

    private LinearLayout bottomLayout2;

    private ViewPager facePager;

    private ViewPager facePager2;

    private DisplayMetrics displayMetrics;

    private MediaInfo chatInfo;

    /**
     * Backing list for the message view. Offline sync appends to it directly from its callback.
     */
    private List<ChatMessage> messages = new ArrayList<>();

    private ChatDao chatDao;

    /**
     * Page index for the local history query, used with a page size of 10. It is advanced each
     * time the list settles at the top, before the load starts, whatever the load's outcome.
     */
    private int listPosition = 0;

    private boolean isLoading = false;

    private com.google.gson.Gson gson;

    /**
     * Guards the top-of-list history load so that only one runs at a time. It is volatile because
     * the sync result arrives from UnReadMsgGroupDispatcher and ThreadPoolUtils callbacks. The
     * flag is cleared here only when the sync returns nothing or fails to persist. The success and
     * error paths hand off to loadHistory instead.
     */
    private volatile boolean isBusy = false;

    private User currentUser;

    protected int scrollState = ListView.OnScrollListener.SCROLL_STATE_IDLE;

    private RelativeLayout rootLayout;
    /**
     * Starts true so that new messages scroll into view until the user first scrolls away from the
     * bottom.
     */
    protected boolean autoScroll2 = true;


    private void setupListeners() {
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Automatic scrolling stays on only while the user rests on the last row.
                        // Scrolling away turns it off until they come back to the bottom.
                        autoScroll2 = messageList.getLastVisiblePosition() == messageList.getCount() - 1;
                        if (messageList.getLastVisiblePosition() == messageList.getCount() - 1) {
                            Logger.log(TAG, "================滚动到底部=================");
                            // getChildAt indexes visible children only, so the index is the last
                            // position minus the first. For example, with rows 40–47 visible,
                            // child 7 is row 47.
                            View v = messageList.getChildAt(messageList.getLastVisiblePosition() - messageList.getFirstVisiblePosition());

                            // The bottom row must sit flush with the list's bottom edge, including
                            // padding, not merely be partly visible. Only this full
                            // overscroll-to-bottom gesture pulls offline messages.
                            if ((v.getBottom() + messageList.getPaddingBottom()) == messageList.getHeight()) {
                                Logger.log(TAG,"================最底部向下滑动，去请求离线离线消息=================");
                                // A pull already in progress, as recorded in the application-wide
                                // flag, suppresses a second one.
                                if (!YjbApplication.getInstance().isGetUnReadMsgStaus) {
                                    Logger.log("dev", "---非离线消息拉取过程中-------------拉取离线消息--------");
                                    loadOfflineMessages();
                                } else {
                                    Logger.log("dev", "---离线消息拉取过程中-------------不拉取离线消息--------");
                                }

                            }
                        } else if (messageList.getFirstVisiblePosition() == 0) {
                            Logger.log(TAG, "================滚动到顶部=================");
                            // This branch is reached only when the last row is not visible. A
                            // conversation short enough to fit on screen therefore never triggers
                            // a history load. A second top hit while a load is still running is
                            // dropped.
                            if (isBusy) {
                                Logger.log(TAG,"下拉刷新状态中,不触发.....");
                                return;
                            }
                            // The page is advanced before the query, so the first top hit asks for
                            // page 1 rather than page 0.
                            listPosition++;
                            isBusy = true;
                            Logger.log(TAG,"非下拉刷新状态中,触发下拉刷新.....");

                            //重新加载本地数据
                            if (YjbApplication.messageDao == null) {
                                // The shared DAO is created lazily with the current user's id, and
                                // every later caller reuses it.
                                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), userInfo.getUserId());
                            }
                            // Fetches up to 10 message ids for this friend at page listPosition.
                            // The ids are then resolved against the server before the local page
                            // is reloaded.
                            ArrayList<String> msgIds = YjbApplication.messageDao.loadPage(friendId, listPosition, 10);
                            Logger.log(TAG,"==========msgIds==" + msgIds.size());
                            // With no ids for this page, the server round trip is skipped and the
                            // history is read straight from local storage.
                            if (null != msgIds && msgIds.size() > 0) {
                                // Filled with the ids of every message the server returns,
                                // including those already on screen, so that all of them are
                                // marked synced.
                                ArrayList<String> syncedIds = new ArrayList<>();

                                //加载离线消息
                                UnReadMsgGroupDispatcher groupDispatcher = new UnReadMsgGroupDispatcher(userInfo.getUserIdentifier(),
                                        msgIds, userInfo.getUserId(), "Android", "api/message.php");
                                groupDispatcher.setOfflineListener(new UnReadMsgGroupDispatcher.OfflineListener() {
                                    @Override
                                    public void onOfflineMessages(ArrayList<ChatMessage> messages) {
                                        if (null != messages && messages.size() > 0) {

                                            int count = messages.size();
                                            for (int i = 0; i < count; i++) {
                                                syncedIds.add(messages.get(i).getMsgIdAlt());
                                            }

                                            List<ChatMessage> valiMessages = new ArrayList<ChatMessage>();

                                            int count2 = messages.size();
                                            for (int j = 0; j < count2; j++) {
                                                // Duplicates are found with List.contains, which
                                                // relies on ChatMessage.equals. This is a linear
                                                // scan per returned message, so 10 returned against
                                                // 500 shown costs up to 5,000 comparisons.
                                                if (!ChattingActivity.this.messages.contains(messages.get(j))) {
                                                    valiMessages.add(messages.get(j));
                                                }
                                            }

                                            // New messages are appended to the end of the
                                            // in-memory list, not placed in time order. The reload
                                            // triggered below is what puts the page into its final
                                            // order.
                                            ChattingActivity.this.messages.addAll(valiMessages);
                                            // Persists the batch through ThreadPoolUtils and waits
                                            // for a boolean answer. Any exception inside the task
                                            // becomes false, so the scroll callback never sees it.
                                            boolean flag = ThreadPoolUtils.runForBoolean(new Callable<Boolean>() {
                                                @Override
                                                public Boolean call() {
                                                    Boolean result;
                                                    try {
                                                        // The && short-circuits, so messages are saved only
                                                        // after marking them synced succeeds. All returned
                                                        // messages are saved, not only the ones newly added
                                                        // to the list.
                                                        result = YjbApplication.messageDao.markSynced(syncedIds) && YjbApplication.messageDao.saveMessages(messages);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        result = false;
                                                    }
                                                    return result;
                                                }
                                            });
                                            //更新本地数据
                                            if (flag) {
                                                // On success the same page is reloaded with true. On
                                                // a failed save, isBusy is released so the next top
                                                // hit can retry with the following page.
                                                loadHistory(listPosition, true);
                                            } else {
                                                isBusy = false;
                                            }
                                        } else {
                                            // An empty or null server reply still releases the
                                            // lock. Otherwise no further history load could ever
                                            // start.
                                            isBusy = false;
                                        }
                                    }
                                });
                                groupDispatcher.setErrorListener(new UnReadMsgGroupDispatcher.ErrorListener() {
                                    @Override
                                    public void onError(String error) {
                                        // A network failure falls back to the local page with
                                        // false. The lock is not released in this callback itself.
                                        loadHistory(listPosition, false);
                                    }
                                });
                                // The request is asynchronous, so the scroll handler returns
                                // immediately and the listeners above run later.
                                groupDispatcher.loadUnReadMessages();
                            } else {
                                loadHistory(listPosition, false);
                            }
                        }
                        break;
                    // Touch scrolling and flinging are ignored. Loading is decided only once the
                    // list comes to rest.
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {

            }
        });

        // Long press opens a context menu chosen by the message's type flags.
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object itemObj = messageList.getItemAtPosition(position);
                // The global long-press flag is set before the item is checked, so it is raised
                // even when the row is not a ChatMessage.
                YjbApplication.getInstance().longClickFlag = true;
                if (null != itemObj) {
                    // The type checks below are separate ifs, not else-ifs. A message matching
                    // several flags opens several menus in this order. The final int tells
                    // MsgHandlerUtils which message kind it is handling. Code 13 is shared by red
                    // packets, transfers, contact cards and claims, which all get the delete menu.
                    if (itemObj instanceof ChatMessage) {
                        currentMessage2 = (ChatMessage) itemObj;
                        if (currentMessage2.isSending()) {//发送文字
                            TextView contentView = (TextView) view.findViewById(R.id.chat_send_content);
                            MsgHandlerUtils.showTextMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 1);
                        }
                        if (currentMessage2.isComing()) {//接收文字
                            TextView contentView = (TextView) view.findViewById(R.id.chat_from_content);
                            MsgHandlerUtils.showTextMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 2);
                        }
                        if (currentMessage2.isSendShareMsg()) {//发送分享链接文字
                            LinearLayout contentView = (LinearLayout) view.findViewById(R.id.jumptoweb);
                            contentView.setClickable(true);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            MsgHandlerUtils.showShareMenuAlt(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 3);
                        }
                        if (currentMessage2.isShareMsgComing()) {//接收分享链接文字
                            LinearLayout contentView = (LinearLayout) view.findViewById(R.id.jumptoweb2);
                            contentView.setClickable(true);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            MsgHandlerUtils.showShareMenuAlt(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 4);
                        }
                        //重发
                        if (!currentMessage2.isMsgSendStatus()) {
                            // Resend is offered only for picture messages whose send status is
                            // false. Other failed kinds fall through to their normal menus.
                            if (currentMessage2.isPicMsgSend()) {
                                ImageView resend = (ImageView) view.findViewById(R.id.send_staus);
                                // Replaces the activity-wide progressBar with this row's bar.
                                // Every menu call after this one, in this press and in later ones,
                                // receives this row's bar until it is replaced again.
                                progressBar = (ProgressBar) view.findViewById(R.id.progress);
                                ResendMsgUtils.resendMessage(ChattingActivity.this, resend, currentMessage2,
                                        ChattingActivity.this, friendId, progressBar);
                            }
                        }
                        if (currentMessage2.isPicMsgSend()) {//发送图片
                            ImageView contentView = (ImageView) view.findViewById(R.id.chat_send_img_video);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showPictureMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 5);
                        }
                        if (currentMessage2.isPicMsgCome()) {//接收图片
                            ImageView contentView = (ImageView) view.findViewById(R.id.chat_from_img_video);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showPictureMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 6);
                        }
                        if (currentMessage2.isPicEmotionMsgSend) {//自定义表情发送
                            ImageView contentView = (ImageView) view.findViewById(R.id.chat_send_img_video);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showPictureMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 11);
                        }
                        if (currentMessage2.isPicEmotionMsgCome) {//自定义表情接收
                            ImageView contentView = (ImageView) view.findViewById(R.id.chat_from_img_video);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showPictureMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 12);
                        }
                        if (currentMessage2.isVideoMsgSend()) {//发送视频
                            ImageView contentView = (ImageView) view.findViewById(R.id.chat_send_img_video);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showVideoMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 7);
                        }
                        if (currentMessage2.isVideoMsgCome()) {//接收视频
                            ImageView contentView = (ImageView) view.findViewById(R.id.chat_from_img_video);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showVideoMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 8);
                        }
                        if (currentMessage2.isVoiceMsgSend()) {//发送声音
                            FrameLayout voiceLayout = (FrameLayout) view.findViewById(R.id.recorder_length_send);
                            voiceLayout.setLongClickable(true);
                            voiceLayout.setFocusable(true);
                            voiceLayout.setClickable(true);
                            MsgHandlerUtils.showAudioMenu(ChattingActivity.this, voiceLayout, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 9);
                        }
                        if (currentMessage2.isVoiceMsgCome()) {//接收声音
                            FrameLayout voiceLayout = (FrameLayout) view.findViewById(R.id.recorder_length_receive);
                            voiceLayout.setLongClickable(true);
                            voiceLayout.setFocusable(true);
                            voiceLayout.setClickable(true);
                            MsgHandlerUtils.showAudioMenu(ChattingActivity.this, voiceLayout, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 10);
                        }
                        if (currentMessage2.isRedPkgSend()) {//发送红包
                            Logger.log(TAG, "----  发送红包-----");
                            ImageView contentView = (ImageView) view.findViewById(R.id.send_red_pkg);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showDeleteMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 13);
                        }

                        if (currentMessage2.isRedPkgComing()) {//接收红包
                            Logger.log(TAG, "----  接收红包-----");
                            ImageView contentView = (ImageView) view.findViewById(R.id.receive_red_pkg);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showDeleteMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 13);
                        }

                        if (currentMessage2.isTransMoneySend) {//发送转账
                            Logger.log(TAG, "---- 发送转账-----");
                            ImageView contentView = (ImageView) view.findViewById(R.id.transfer_send);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showDeleteMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 13);
                        }

                        if (currentMessage2.isTransMoneyRecv) {//接收转账
                            Logger.log(TAG, "----  接收转账-----");
                            ImageView contentView = (ImageView) view.findViewById(R.id.transfer_from);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showDeleteMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 13);
                        }

                        if (currentMessage2.mShareContact2FriendSend) {//发送名片
                            Logger.log(TAG, "---- 发送名片-----");
                            LinearLayout contentView = (LinearLayout) view.findViewById(R.id.lin_send_recom);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showDeleteMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 13);
                        }

                        if (currentMessage2.mShareContact2FriendCome) {//接收名片
                            Logger.log(TAG, "---- 接收名片-----");
                            LinearLayout contentView = (LinearLayout) view.findViewById(R.id.lin_from_recom);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showDeleteMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 13);
                        }

                        if (currentMessage2.isMusicMsgSend) {//发送音乐信息
                            LinearLayout contentView = (LinearLayout) view.findViewById(R.id.lin_send_music);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showMusicMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 15);
                        }

                        if (currentMessage2.isMusicMsgCome) {//接收音乐信息
                            LinearLayout contentView = (LinearLayout) view.findViewById(R.id.lin_from_music);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showMusicMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 16);
                        }

                        if (currentMessage2.isClaimSend()) {//发送索币信息
                            Logger.log(TAG, "----  发送索币-----");
                            LinearLayout contentView = (LinearLayout) view.findViewById(R.id.lin_from_claim);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showDeleteMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 13);
                        }

                        if (currentMessage2.isMClaim2FriendCome()) {//接收索币信息
                            Logger.log(TAG, "----  接收索币-----");
                            LinearLayout contentView = (LinearLayout) view.findViewById(R.id.lin_from_claim);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showDeleteMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 13);
                        }

                    }
                }
                // Returning true consumes the press, so the list does not also deliver an item
                // click when the finger lifts.
                return true;
            }
        });
    }

}
