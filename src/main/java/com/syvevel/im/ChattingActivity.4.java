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
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.adapter.EmotionAdapter;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.Presenter.Im.GetMessageListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.chat.AudioHelper;
import com.syvevel.im.bean.User;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.draft.DraftInfo;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.im.voice.AudioPlayer;
import com.syvevel.unread.AckUnlineMsgSender;
import com.quatenix.share.AlbumActivity4Tryant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import pub.devrel.easypermissions.EasyPermissions;

public class ChattingActivity extends FragmentActivity implements Face01.EmojiSelectListener,
        Face02.EmojiSelectListener, Face03.EmojiSelectListener, Face04.EmojiSelectListener,
        Face05.EmojiSelectListener, Face06.EmojiSelectListener, Face07.EmojiSelectListener,
        FaceFragment.EmojiSelectListener, View.OnClickListener, AdapterView.OnItemClickListener,
        FaceDownloadAdapter.DownloadRefreshListener, RecordButton.RecordListener,
        ChatPresenterView, ChatEventListener, ChatPresenterCallback, ChatPresenterHandler, CollectEmotionsInfoAc.DestroyCallback, ChattingOtherInfoSet.ChatClearListener, WsNoticeDispatcher.ChatCallback, ControllerActivity.PictureUpdateListener, AlbumActivity4Tryant.OnFinishListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = "ChattingActivity";
    private final static int REQUEST_CODE = 1;
    private final static int MODE_REMOTE = 2;
    private int selectedIndex = -1;
    private static final int MAX_PAGE_SIZE = 100;
    private ChatMessageAdapter mAdapter;
    private List<ChatMessage> mList = new ArrayList<ChatMessage>();
    private List<ChatMessage> pendingMessages2 = new ArrayList<ChatMessage>();
    private ArrayList<ChatMessage> queuedMessages = new ArrayList<>();
    private HashMap mapList = new HashMap<>();
    private SharePreferenceUtil mSpUtil;
    private EditText mEditText;
    private Button mSendBtn;
    private LoadingDialog2 dialog;
    private String headImage;
    protected boolean isLoading2;
    protected ProgressBar progressBar;
    private ListView mListView;
    protected ChatMessage currentMessage2;
    private AudioHelper audioHelper;
    private CharSequence mType;
    protected int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    protected boolean autoScroll2 = true;
    protected ArrayList<Integer> selectedPositions;
    private ArrayList<ImageView> pics;
    private List<EmotionAdapter> mAdapters;
    private ArrayList<String> fileName;
    private YjbApplication mApp;
    private RelativeLayout bottomLayout3;
    private LinearLayout bottomLayout2;
    private LinearLayout mBottom;
    private ViewPager pager;
    private ViewPager facePager;
    private ExtractUrlPresenter urlPresenter;
    private GetMessageListPresenter imPresenter;
    private SendMsgPresenter presenter;
    private NotificationManager notificationManager;
    private IChatService binder;
    private User selfUser;
    private String mFriendId;
    private TextView mTitle;
    private final BroadcastReceiver chatReceiver = new ChatReceiver(this);
    private final ServiceCallback serviceCallback = new ServiceCallback(this);
    private boolean flag = false;
    private ArrayList<SendMsgPresenter4Many> sendTasks = new ArrayList<>();
    private ArrayList<UploadFilesPresenterWithListeners> downloadTasks = new ArrayList<>();
    private volatile boolean isLoadingHistory = false;

    public interface ChangeListener {
        void onRefresh();
    }

    private void sendAck(ArrayList<ChatMessage> list) {
        Logger.d(TAG, "9999999CXCCCCCCCCCCCCCCCCCCCCCCCCCCCCC");
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0, j = list.size(); i < j; i++) {
            arrayList.add(list.get(i).getMsgIdAlt());
        }
        if (arrayList.size() > 0) {
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), mSpUtil.getUserId());
            }
            //保存到本地数据库
            boolean runForBoolean = ThreadPoolUtils.runForBoolean(new Callable() {
                @Override
                public Boolean call() {
                    return save();
                }

                //数据保存到本地
                public Boolean save() {
                    return YjbApplication.messageDao.saveMessages(list);
                }
            });

            if (runForBoolean) {
                //向服务器发送收到消息的ack
                AckUnlineMsgSender sender = new AckUnlineMsgSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), arrayList, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                sender.setSuccessListener(new AckUnlineMsgSender.SuccessCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        Logger.d(TAG, "ack 成功");
                    }
                });
                sender.setResultListener(new AckUnlineMsgSender.ResultCallback() {
                    @Override
                    public void onResult(String msg) {
                        Logger.d(TAG, "ack 失败");

                    }
                });
                sender.sendAckRequest();

            }
        }
    }

    /**
     * Loads one page of up to 10 stored messages starting at offset into mList and redraws the
     * list. isLoadingHistory is cleared in the finally block on every path, including the early
     * returns and the catch.
     */
    private void loadHistory(final int offset, boolean inTransaction) {

        new AsyncTask<Void, Void, List<ChatMessage>>() {
            @Override
            protected List<ChatMessage> doInBackground(Void... params) {
                List<ChatMessage> result;
                try {
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                mSpUtil.getUserId());
                    }
                    result = YjbApplication.messageDao.queryMessages(mSpUtil.getUserId(), mFriendId, offset, 10,
                            true, 1);
                    if (result != null && result.size() > 0) {
                        List<ChatMessage> newMessages = new ArrayList<>();
                        // Seeded with the ids already shown, so a stored message whose msgIdAlt is
                        // already in mList is skipped. Set.add returning false also drops an id
                        // repeated inside the same page.
                        Set<String> msgIds = new HashSet<>();
                        for (ChatMessage message : mList) {
                            msgIds.add(message.getMsgIdAlt());
                        }
                        for (int i = 0, size = result.size(); i < size; i++) {
                            // 跳过已在列表中的消息
                            if (msgIds.add(result.get(i).getMsgIdAlt())) {
                                newMessages.add(result.get(i));
                            } else {
                                Logger.d(TAG, "========数据重复=====");
                            }
                        }
                        mList.addAll(newMessages);
                    }
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                    // On any failure the page is treated as not loaded and onPostExecute gets
                    // null.
                    result = null;
                }
                // This is the whole page, duplicates included, so result.size() below is the page
                // size rather than the count of messages actually added.
                return result;
            }

            @Override
            protected void onPostExecute(List<ChatMessage> result) {
                try {
                    // Messages held in queuedMessages are merged once per load and then dropped;
                    // contains() relies on ChatMessage equality, so an equal message already in
                    // mList is not added twice.
                    if (queuedMessages.size() > 0) {
                        for (ChatMessage message : queuedMessages) {
                            if (!mList.contains(message)) {
                                mList.add(message);
                            }
                        }
                        queuedMessages.clear();
                    }
                    // With nothing to show, the adapter and the listener are left untouched.
                    if (mList.size() <= 0) {
                        return;
                    }
                    for (ChatMessage message : mList) {
                        if (message.isComing()) {
                            message.setHeadImg(headImage);
                        }
                    }
                    // Dates are compared as strings, so the order is chronological only while
                    // every date string has the same fixed-width format.
                    Collections.sort(mList, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage lhs, ChatMessage rhs) {
                            return lhs.getDateStr().compareTo(rhs.getDateStr());
                        }
                    });
                    // This second pass removes messages that ChatMessage equality treats as the
                    // same, which the id check above does not catch. A HashSet has no order, so
                    // the list must be sorted again afterwards.
                    HashSet<ChatMessage> uniqueSet = new HashSet<>(mList);
                    ArrayList<ChatMessage> uniqueList = new ArrayList<>(uniqueSet);
                    mList.clear();
                    mList.addAll(uniqueList);
                    Collections.sort(mList, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage lhs, ChatMessage rhs) {
                            return lhs.getDateStr().compareTo(rhs.getDateStr());
                        }
                    });
                    if (mAdapter != null) {
                        Logger.d(TAG, "mAdapter.notifyDataSetChanged()");
                        Logger.d(TAG, "result.size()===" + result.size());
                        mAdapter.notifyDataSetChanged();
                        // This keeps the view near where it was before older messages were added
                        // above it. For example, after 10 new older messages, index 10 is the item
                        // that was at the top before the load.
                        mListView.setSelection(result.size());
                    } else {
                        mAdapter = new ChatMessageAdapter(ChattingActivity.this, mList);
                        mListView.setAdapter(mAdapter);
                        mListView.setSelection(result.size());
                    }
                    if (messageListener == null) {
                        return;
                    }
                    ChatMessage lastMessage = mList.get(mList.size() - 1);
                    // Recalled, deleted, notice and tip messages do not notify the listener at
                    // all.
                    if (!lastMessage.isRecalled() && !lastMessage.isSystemTip() && !lastMessage.isTimeTip()
                            && !lastMessage.isDeleted && !lastMessage.isNotice) {
                        if (!lastMessage.isImage() && !lastMessage.isVoice() && !lastMessage.isVideo()
                                && !lastMessage.isFile() && !lastMessage.isLocation() && !lastMessage.isCard()
                                && !lastMessage.isRedPacket && !lastMessage.isTransfer && !lastMessage.isEmotion
                                && !lastMessage.isLink && !lastMessage.isShare()) {
                            // Plain text as the last message is reported as added; any media,
                            // card, payment, emotion, link or share type is reported as removed.
                            messageListener.onMessageAdded(lastMessage);
                            return;
                        }
                        messageListener.onMessageRemoved(lastMessage);
                        return;
                    }
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                    return;
                } finally {
                    isLoadingHistory = false;
                }
            }
        }.execute();
    }

    /**
     * 初始化发送按钮监听器
     */
    private void initSendButton() {

        if (!pendingMessages2.isEmpty()) {
            pendingMessages2.clear();
        }
        selectedPositions = new ArrayList<Integer>();

        mSendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String sendmsg = mEditText.getText().toString();

                // Empty input and whitespace-only input show two different toasts; neither one
                // sends anything.
                if (TextUtils.isEmpty(sendmsg)) {
                    ToastUtils.showToast(mApp, getResources()
                            .getString(R.string.have_not_msg));

                    return;
                }
                if (!TextUtils.isEmpty(sendmsg) && sendmsg.trim().equals("")) {
                    ToastUtils.showToast(mApp, getResources()
                            .getString(R.string.enter_cont));
                    return;
                }

                //发送文本消息

                if (YjbApplication.messageDao.deleteDraft(mFriendId) && YjbApplication.getInstance().mDrafts != null && YjbApplication.getInstance().mDrafts.containsKey(mFriendId)) {
                    YjbApplication.getInstance().mDrafts.remove(mFriendId);
                }
                // The message is shown right away in its sending state, before any network result,
                // so the user sees it at once.
                final ChatMessage mCoreMessage = createMessage("1", sendmsg, null, null, null, null);
                mCoreMessage.setSending(true);
                mList.add(mCoreMessage);
                mAdapter = new ChatMessageAdapter(ChattingActivity.this, mList);
                mListView.setAdapter(mAdapter);
                mListView.setSelection(mList.size() - 1);
                // Cleared only after sendmsg has captured the text, so the send below still has
                // the content.
                mEditText.setText("");
                final SendMsgPresenter4Many ammoProvider = new SendMsgPresenter4Many(null, null, null, mSpUtil.getUserIdentifier(), mFriendId, 1, sendmsg, "", "", "1", "", "", "", mSpUtil.getUserId(), "Android", "api/message.php");
                ammoProvider.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                    @Override
                    public void onSuccess(String result) {

                        try {
                            onSendSuccess2(result, mCoreMessage);

                        } catch (Exception e) {
                            Logger.d(TAG, "发送消息异常" + e.toString());
                        }
                    }

                    @Override
                    public void onError(String error) {

                        try {
                            markSendFailed(mCoreMessage);
                        } catch (Exception e) {
                            Logger.d(TAG, "发送消息异常" + e.toString());
                        }
                    }
                });

                Logger.d(TAG, "客户端发起请求3333333333-----");
                // The actual send goes through the service binder with mCoreMessage, so the reply
                // can update that same list item.
                sendMessageViaBinder(mSpUtil.getUserIdentifier(), mFriendId, 1, sendmsg, "", "", "1", "", "", "", mSpUtil.getUserId(), "Android", "api/message.php", mCoreMessage);

            }

        });

    }
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Audio errors are swallowed so that pausing never breaks the lifecycle callback;
            // onResume resumes the same player.
            AudioPlayer.pause();

        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }

    }

    public interface MessageListener {
        void onMessageAdded(ChatMessage message);

        void onMessageRemoved(ChatMessage message);
    }

    public interface ChatIdListener {
        void onDraftSaved(String friendId);
    }

    /**
     * A single static slot shared by every instance. Each setter replaces the previous listener,
     * and it lives on after this activity is destroyed.
     */
    public static MessageListener messageListener;

    public static void setMessageListener(MessageListener messageListener1) {
        messageListener = messageListener1;
    }

    public interface ActionCallback {
        void onAction();
    }

    public static ActionCallback actionCallback;

    public static void setReadyListener(ActionCallback actionCallback1) {
        actionCallback = actionCallback1;
    }

    public static ChatIdListener chatIdListener;

    /**
     * All cleanup runs inside one try block, so an exception at any step skips every later step,
     * including the draft save and the audio release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears the application-wide markers that a chat screen is open and in the
            // foreground.
            YjbApplication.getInstance().chatting_cur_user_id = null;
            YjbApplication.getInstance().chatttingActivityforegroud = false;
            if (chatReceiver != null) {
                // unregisterReceiver throws if the receiver is not currently registered, and that
                // would skip everything below.
                unregisterReceiver(chatReceiver);
            }
            if (binder != null) {
                // The remote callback is only unregistered while the service process is alive.
                // RemoteException is caught here so that the rest of the cleanup still runs.
                if (binder.asBinder().isBinderAlive()) {
                    try {
                        binder.unregisterCallback(serviceCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }

            if (sendTasks != null && sendTasks.size() > 0) {
                // Pending send and file tasks are cancelled so that they do not call back into
                // this finished activity.
                for (SendMsgPresenter4Many presenter : sendTasks) {
                    if (presenter != null)
                        presenter.cancel();
                }
                sendTasks.clear();
                sendTasks = null;
            }
            if (downloadTasks != null && downloadTasks.size() > 0) {
                for (UploadFilesPresenterWithListeners presenter : downloadTasks) {
                    if (presenter != null)
                        presenter.cancel();
                }
                downloadTasks.clear();
                downloadTasks = null;
            }
            if (chatIdListener != null) {
                chatIdListener.onDraftSaved(mFriendId);
            }

            String mSendText = mEditText.getText().toString();
            // Only non-blank text is kept as a draft; whitespace-only input is discarded.
            if (!TextUtils.isEmpty(mSendText) && !mSendText.trim().equals("")) {
                Logger.d(TAG, "保存草稿====" + mSendText);
                // The in-memory draft map is updated only when the database save succeeds, so the
                // two stay in step.
                if (YjbApplication.messageDao.saveDraft(mFriendId, mSendText, String.valueOf(System.currentTimeMillis()))) {
                    DraftInfo draftInfo;
                    String oldTime;
                    if (YjbApplication.getInstance().mDrafts.containsKey(mFriendId)) {
                        draftInfo = new DraftInfo();
                        draftInfo.content = mSendText;
                        draftInfo.friendId = mFriendId;
                        // An existing draft keeps its original time, and only the content is
                        // replaced. A new draft is stamped with the current time.
                        draftInfo.time = YjbApplication.getInstance().mDrafts.get(mFriendId).time;
                        YjbApplication.getInstance().mDrafts.put(mFriendId, draftInfo);
                        oldTime = draftInfo.time;
                        YjbApplication.getInstance().mDrafts.remove(mFriendId);
                        YjbApplication.getInstance().mDrafts.put(mFriendId, draftInfo);
                    } else {
                        draftInfo = new DraftInfo();
                        draftInfo.content = mSendText;
                        draftInfo.friendId = mFriendId;
                        draftInfo.time = String.valueOf(System.currentTimeMillis());
                        YjbApplication.getInstance().mDrafts.put(mFriendId, draftInfo);
                        oldTime = null;
                    }

                    if (messageListener != null) {
                        // The listener receives a text message made of the draft label plus the
                        // content, timed at the draft's original time, or now when the draft is
                        // new.
                        messageListener.onMessageRemoved(buildTextMessage(getResources().getString(R.string.draft) + mSendText, TextUtils.isEmpty(oldTime) ? String.valueOf(System.currentTimeMillis()) : oldTime));
                    }
                }


            }
            if (mAdapters != null) {
                mAdapters.clear();
                mAdapters = null;

            }
            if (mAdapter != null) {
                mAdapter = null;
            }
            if (mListView != null) {
                mListView = null;
            }
            if (mList != null && !mList.isEmpty()) {
                mList.clear();
            }

            if (imPresenter != null) {
                imPresenter.clearRefs();
                imPresenter = null;
            }
            if (urlPresenter != null) {
                urlPresenter.cancel();
                urlPresenter = null;
            }

            if (presenter != null) {
                presenter.cancel();
                presenter = null;
            }

            if (notificationManager != null) {
                notificationManager = null;
            }

            if (mapList != null) {
                mapList = null;
            }

            if (mListView != null) {
                mListView = null;
            }

            if (mAdapter != null) {
                mAdapter = null;
            }

            if (pics != null) {
                pics.clear();
                pics = null;
            }

            // Frees cached bitmaps held by the shared image loader once the chat is closed.
            ImageLoader.getInstance().clearMemoryCache();//清除内存缓存
            AudioPlayer.release();
            // Resets the application-wide voice playback state so that no message is still marked
            // as playing.
            YjbApplication.getInstance().isVoicePlay = false;
            YjbApplication.getInstance().voiceMsgId = null;
            if (audioHelper != null) {
                audioHelper.release();
                audioHelper = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, e.toString());
        }

    }

    public static void setChatIdListener(ChatIdListener chatIdListener1) {
        chatIdListener = chatIdListener1;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Set outside the try, so the foreground flag is raised even when the rest of onResume
        // fails.
        YjbApplication.getInstance().chatttingActivityforegroud = true;
        try {
            loadFaceTabs();
            if (!YjbApplication.getInstance().notifyIds.isEmpty()) {

                for (String notifyId : YjbApplication.getInstance().notifyIds) {
                    // Notification ids are stored as strings. A non-numeric id makes
                    // Integer.valueOf throw, which skips the rest of onResume through the catch,
                    // including the list reloads.
                    YjbApplication.getInstance().getNotificationManager().cancel(Integer.valueOf(notifyId));
                }
                YjbApplication.getInstance().notifyIds.clear();
            }
            // Type "1" markers apply to a single resume only and are cleared once seen.
            if (!TextUtils.isEmpty(mType) && mType.equals("1")) {
                mType = null;
            }
            if (!TextUtils.isEmpty(YjbApplication.getInstance().personalChatType) && YjbApplication.getInstance().personalChatType.equals("1")) {
                YjbApplication.getInstance().personalChatType = null;
            }

            AudioPlayer.resume();


            // After a share or forward, messages are marked read and the first 50 stored messages
            // replace the list.
            if (YjbApplication.getInstance().shareType || YjbApplication.getInstance().forward) {//分享或者转发进入
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), mSpUtil.getUserId());
                }
                YjbApplication.messageDao.markMessagesRead(mSpUtil.getUserId(), mFriendId);
                // If the query returns nothing, the current list is kept as it is.
                List<ChatMessage> mMessages = YjbApplication.messageDao.queryMessages(mSpUtil.getUserId(), mFriendId, 1, 50, false, 1);
                if (mMessages != null && mMessages.size() > 0) {
                    if (!mList.isEmpty()) {
                        mList.clear();
                        // The adapter is told about the emptied list before it is refilled, so it
                        // never holds positions past the new end.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    mList.addAll(mMessages);
                    if (mList.size() > 0) {
                        List<ChatMessage> messages2 = new ArrayList<>();
                        for (ChatMessage message : mList) {
                            if (message.isComing()) {
                                message.setHeadImg(headImage);
                                messages2.add(message);
                            } else {
                                messages2.add(message);
                            }
                        }
                        mList.clear();
                        mList.addAll(messages2);
                        Collections.sort(mList, new Comparator<ChatMessage>() {
                            @Override
                            public int compare(ChatMessage lhs, ChatMessage rhs) {
                                return lhs.getDateStr().compareTo(rhs.getDateStr());
                            }
                        });

                        mAdapter = new ChatMessageAdapter(ChattingActivity.this, mList);
                        mListView.setAdapter(mAdapter);
                        mListView.setSelection(mList.size() - 1);

                    }
                }
                // The flags are reset only when no exception happened above, so the reload runs
                // once per share or forward.
                YjbApplication.getInstance().shareType = false;
                YjbApplication.getInstance().forward = false;
            }

            // A red-packet return triggers the same reload, but it scrolls to the bottom only
            // while autoScroll2 is set.
            if (YjbApplication.getInstance().redPkgType) {
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), mSpUtil.getUserId());
                }
                YjbApplication.messageDao.markMessagesRead(mSpUtil.getUserId(), mFriendId);
                List<ChatMessage> mMessages = YjbApplication.messageDao.queryMessages(mSpUtil.getUserId(), mFriendId, 1, 50, false, 1);
                if (mMessages != null && mMessages.size() > 0) {
                    if (!mList.isEmpty()) {
                        mList.clear();
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    mList.addAll(mMessages);
                    if (mList.size() > 0) {
                        List<ChatMessage> messages2 = new ArrayList<>();
                        for (ChatMessage message : mList) {
                            if (message.isComing()) {
                                message.setHeadImg(headImage);
                                messages2.add(message);
                            } else {
                                messages2.add(message);
                            }
                        }
                        mList.clear();
                        mList.addAll(messages2);
                        Collections.sort(mList, new Comparator<ChatMessage>() {
                            @Override
                            public int compare(ChatMessage lhs, ChatMessage rhs) {
                                return lhs.getDateStr().compareTo(rhs.getDateStr());
                            }
                        });

                        mAdapter = new ChatMessageAdapter(ChattingActivity.this, mList);
                        mListView.setAdapter(mAdapter);
                        if (autoScroll2) {
                            mListView.setSelection(mList.size() - 1);
                        }


                    }
                }
                YjbApplication.getInstance().redPkgType = false;
            }
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }

    }
}
