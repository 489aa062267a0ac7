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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.adapter.EmotionAdapter;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.GetMessageListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.voice.AudioPlayer;
import com.syvevel.im.module.draft.DraftInfo;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.utils.ToastUtils;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.unread.AckUnlineMsgSender;
import com.quatenix.share.AlbumActivity4Tryant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import pub.devrel.easypermissions.EasyPermissions;

public class ChattingActivity2 extends FragmentActivity implements Face01.EmojiSelectListener,
        Face02.EmojiSelectListener, Face03.EmojiSelectListener, Face04.EmojiSelectListener,
        Face05.EmojiSelectListener, Face06.EmojiSelectListener, Face07.EmojiSelectListener,
        FaceFragment.EmojiSelectListener, View.OnClickListener,
        AdapterView.OnItemClickListener, FaceDownloadAdapter.DownloadRefreshListener,
        RecordButton.RecordListener, ChatPresenterView,
        ChatEventListener, ChatPresenterCallback, ChatPresenterHandler,
        GroupInfo2.ClearListener, ChatMessageAdapter.NameLongPressListener, CollectEmotionsInfoAc.DestroyCallback,
        WsNoticeDispatcher.GroupChatCallback, ControllerActivity.PictureUpdateListener,
        AlbumActivity4Tryant.OnFinishListener, EasyPermissions.PermissionCallbacks {

    private LinearLayout bottomLayout;
    private ListView messageList;
    private Button sendButton;
    private ImageView ivAddMore;
    private ImageView emotionImage, collectFaceTab;
    private ViewPager facePager2;

    private EditText inputEditText;
    private LinearLayout layoutFace;
    protected ProgressBar progressBar;
    private Bitmap bitmap;
    protected ImageView attachButton;

    private boolean isFirstLoad = true;

    /**
     * This is the chat adapter's backing list. It is changed in place, so a reused adapter only
     * needs notifyDataSetChanged.
     */
    private List<com.syvevel.im.bean.ChatMessage> messages = new ArrayList<>();

    private ChatMessageAdapter chatAdapter;

    private SendMsgPresenter presenter;
    private ExtractUrlPresenter messageLoader;
    private GetMessageListPresenter messagePresenter;

    private String chatUserId;
    private String userName;
    private String groupId;

    private YjbApplication application;
    private SharePreferenceUtil spUtil;

    protected com.syvevel.im.bean.ChatMessage currentMessage;

    public interface UpdateCallback
    {
        void onUpdate();
    }

    public interface FaceSelectListener
    {
        void onFaceDeleted();

        void onFaceSelected(com.syvevel.im.bean.StatusInfo face);
    }

    public interface ChatStatusCallback
    {
        void onDraftChanged(String msg);
    }

    /**
     * Static, so the callback outlives this activity, and each setter call replaces the previous
     * one.
     */
    public static ChatStatusCallback chatListener;

    public static void setDraftListener(ChatStatusCallback call) {
        chatListener = call;
    }

    public static TextCallback textCallback;

    public interface TextCallback
    {
        void onResult(String result);
    }

    public interface MessageListener
    {
        void onMessageAdded(com.syvevel.im.bean.ChatMessage item);
        void onMessageRemoved(com.syvevel.im.bean.ChatMessage msgId);
    }

    public static MessageListener messageListener;
    public static final int DEFAULT_MAX_COUNT = 256;
    private List<List<com.syvevel.im.bean.StatusInfo>> faceGroups;
    private List<EmotionAdapter> faceAdapters;

    private com.google.gson.e_2 gson;
    private NotificationManager notificationManager;
    private Map cacheMap = new HashMap<>();
    private com.syvevel.im.dao.ChatDao chatDao;

    private LinearLayout faceLayout;
    private MessageService chatService;
    private final BroadcastReceiver messageReceiver = new GroupMessageReceiver(this);
    private final IpcMessageListener serviceCallback = new IpcMessageListener(this);

    /**
     * Cleared once a page load has been displayed, whether it succeeded or failed.
     */
    private volatile boolean isBusy = false;


    private ArrayList<SendMsgPresenter4Many> sendQueue = new ArrayList<>();
    private ArrayList<UploadFilesPresenterWithListeners> uploadTasks = new ArrayList<>();

    protected boolean autoScroll2 = true;

    /**
     * Messages queued here are merged into messages on the next displayed load, then cleared.
     */
    private ArrayList<com.syvevel.im.bean.ChatMessage> pendingMessages = new ArrayList<>();
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Finishes this screen when the close-transaction broadcast arrives; other actions are
     * ignored.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "intent_filter_action_close_transaction_activity":
                    ChattingActivity2.this.finish();
                    break;
            }
        }
    };

    /**
     * Stores server-pushed messages locally and acknowledges them to the server by msgIdAlt.
     */
    private void sendMessageAck(final ArrayList<com.syvevel.im.bean.ChatMessage> response) {
        Logger.log("ChattingActivity2","9999999CXCCCCCCCCCCCCCCCCCCCCCCCCCCCCC");

        ArrayList<String> serverMsgIds = new ArrayList<>();
        for (int i = 0, len = response.size(); i < len; i++) {
            com.syvevel.im.bean.ChatMessage message = response.get(i);
            serverMsgIds.add(message.getMsgIdAlt());
        }
        // An empty response skips both the save and the ack request.
        if(serverMsgIds.size()>0){
            // The DAO is created lazily for the current user id. It is a static on the
            // application, so whichever screen creates it first sets it for all the others.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = com.syvevel.im.dao.im.message.DataInfoFactory.getMessageDao(YjbApplication
                        .getInstance(), spUtil.getUserId());
            }

            // Saving goes through the thread pool, and its boolean result gates the ack: messages
            // are acknowledged to the server only after they were stored locally.
            boolean saved = ThreadPoolUtils.runForBoolean(new Callable() {
                public Object call() {
                    return saveMessages();
                }

                private Boolean saveMessages() {
                    return YjbApplication.messageDao.saveMessages((List) response);
                }
            });

            if (saved) {
                // The ack carries the server ids gathered above, in response order.
                AckUnlineMsgSender sender = new AckUnlineMsgSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), serverMsgIds,
                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                sender.setSuccessListener(new AckUnlineMsgSender.SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.log("ChattingActivity2","ack 成功");
                    }
                });
                sender.setResultListener(new AckUnlineMsgSender.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        Logger.log("ChattingActivity2","ack 失败");
                    }
                });
                sender.sendAckRequest();
            }

        }
    }

    /**
     * Loads a page of stored messages off the UI thread and appends the new ones to messages. It
     * then rebuilds the order and the view on the UI thread.
     */
    private void loadMessages(final int size, final boolean refresh) {
        new AsyncTask<Void, Void, List<com.syvevel.im.bean.ChatMessage>>() {

            @Override
            protected void onPostExecute(List<com.syvevel.im.bean.ChatMessage> msgs) {
                showMessages(msgs);
            }

            @Override
            protected List<com.syvevel.im.bean.ChatMessage> doInBackground(Void... params) {
                return queryMessages(params);
            }

            protected List<com.syvevel.im.bean.ChatMessage> queryMessages(Void... params) {
                List<com.syvevel.im.bean.ChatMessage> messages = null;
                try {
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = com.syvevel.im.dao.im.message.DataInfoFactory.getMessageDao(YjbApplication
                                .getInstance(), spUtil.getUserId());
                    }
                    messages = YjbApplication.messageDao.queryMessages(spUtil.getUserId(), chatUserId, size, 10, true, 2);
                    if(messages != null && messages.size() > 0){
                        Set<String> ids = new HashSet();
                        for (com.syvevel.im.bean.ChatMessage item : ChattingActivity2.this.messages) {
                            ids.add(item.getMsgIdAlt());
                        }
                        List<com.syvevel.im.bean.ChatMessage> addItems = new ArrayList<>();
                        for (int i = 0, len = messages.size(); i < len; i++) {
                            // The id set starts with the ids already on screen. Set.add therefore
                            // returns false both for rows already shown and for an id repeated
                            // inside this batch, and only first occurrences are appended.
                            if (ids.add(messages.get(i).getMsgIdAlt())) {
                                addItems.add(messages.get(i));
                            } else {
                                Logger.log("ChattingActivity2", "========数据重复=====");
                            }
                        }
                        ChattingActivity2.this.messages.addAll(addItems);
                    }

                } catch (Exception e) {
                    Logger.log("ChattingActivity2",e.toString());
                    messages = null;
                }
                // This returns the raw query result, duplicates included, not addItems, and
                // showMessages uses its size to place the selection. On any exception the result
                // is null.
                return messages;
            }

            protected void showMessages(List<com.syvevel.im.bean.ChatMessage> msgs) {
                try {
                    // There is nothing to show yet, but the finally block still clears isBusy.
                    if (ChattingActivity2.this.messages.size() <= 0) {
                        return;
                    }

                    if(pendingMessages.size() > 0){
                        for (com.syvevel.im.bean.ChatMessage pm : pendingMessages){
                            // Pending messages are merged only when not already present by equals,
                            // then the pending list is cleared so each one is merged once.
                            if(!ChattingActivity2.this.messages.contains(pm)) {
                                ChattingActivity2.this.messages.add(pm);
                            }
                        }
                        pendingMessages.clear();
                    }


                    // Passing the list through a HashSet drops entries that are equal under
                    // ChatMessage.equals. It also throws away list order, so the sort below is
                    // required, and rows with equal dates come out in no fixed order.
                    HashSet<com.syvevel.im.bean.ChatMessage> tmpset = new HashSet(ChattingActivity2.this.messages);
                    ArrayList<com.syvevel.im.bean.ChatMessage> tmplist = new ArrayList<>(tmpset);
                    ChattingActivity2.this.messages.clear();
                    ChattingActivity2.this.messages.addAll(tmplist);

                    Collections.sort(ChattingActivity2.this.messages, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return compareByDate((com.syvevel.im.bean.ChatMessage)o1,(com.syvevel.im.bean.ChatMessage)o2);
                        }

                        private int compareByDate(com.syvevel.im.bean.ChatMessage o1, com.syvevel.im.bean.ChatMessage o2) {
                            // Dates are compared as plain strings, so the result is chronological
                            // only while every date string uses the same fixed-width,
                            // most-significant-first format.
                            return o1.getDateStr().compareTo(o2.getDateStr());
                        }
                    });

                    if (ChattingActivity2.this.chatAdapter != null) {
                        ChattingActivity2.this.chatAdapter.notifyDataSetChanged();
                        // The selection index is the number of rows fetched, not the list length.
                        // With 10 rows fetched and 40 in the list, row 10 is selected.
                        ChattingActivity2.this.messageList.setSelection(msgs.size());
                    } else {
                        ChattingActivity2.this.chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, ChattingActivity2
                                .this.messages);
                        ChattingActivity2.this.messageList.setAdapter(ChattingActivity2.this.chatAdapter);
                        ChattingActivity2.this.messageList.setSelection(msgs.size());
                    }

                    if (messageListener == null) {
                        return;
                    }
                    // After sorting, the last element is the newest. Revocation, red packet tip
                    // and build-group tip rows are not reported to messageListener at all.
                    com.syvevel.im.bean.ChatMessage cur = ChattingActivity2.this.messages.get(ChattingActivity2.this.messages.size() - 1);
                    if(cur.isRevocationMsg() || cur.isGetRedPkg()||cur.isGetRedPkgTipsCome() || cur.isGetBuildGroupTipsSend||cur.isGetBuildGroupTipsCome)
                        return;
                    // Outgoing message kinds are reported through onMessageRemoved and incoming
                    // ones through onMessageAdded.
                    if (cur.isSending() || cur.isRedPkgSend() || cur.isPicMsgSend() || cur.isSendShareMsg()
                            || cur.isVideoMsgSend() || cur.isVoiceMsgSend() || cur.isPicEmotionMsgSend || cur
                            .isTransMoneySend || cur.mShareContact2FriendSend || cur.isSpecialMsgSend) {
                        ChattingActivity2.messageListener.onMessageRemoved(cur);
                    } else {
                        ChattingActivity2.messageListener.onMessageAdded(cur);
                    }
                } catch (Exception e) {
                    Logger.log("ChattingActivity2",e.toString());
                } finally {
                    // This runs on success, on early return and on exception alike, so a finished
                    // load never leaves isBusy set.
                    isBusy = false;
                }
            }
        }.execute();
    }

    private void sendTradeGuarantee(String orderid, String title, String head) {
        String to = chatUserId;
        String msgType = "28";
        String msg = "我向你发起了一笔担保交易（请点击查看）";
        String from = spUtil.getUserIdentifier();
        String attachment = msg;
        // The notice text doubles as the attachment. The title argument is stored as the group
        // head image, head as its small version, and the chat partner's name as the title.
        com.syvevel.im.bean.ChatMessage cMessage = buildMessage(msgType, attachment, null, null, null, null);
        cMessage.setOrderId(orderid);
        cMessage.setTitle(userName);
        cMessage.setGroupHeadImg(title);
        cMessage.setGroupHeadImgSmall(head);
        // This row is marked as sending, like typed text messages; sendSystemMessage does not set
        // this flag.
        cMessage.setSending(true);
        messages.add(cMessage);
        chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
        messageList.setAdapter(chatAdapter);
        messageList.setSelection(messages.size() - 1);

        sendMessage(from, to, 2, attachment, "", "", msgType, "", "", orderid, spUtil.getUserId(), "Android", "api/message.php", cMessage);
    }

    private void sendSystemMessage(String msg) {
        String from = spUtil.getUserIdentifier();
        String to = chatUserId;
        String msgType = "29";
        String attachment = msg;
        // Unlike the other send paths, this message is not flagged as sending.
        com.syvevel.im.bean.ChatMessage cMessage = buildMessage(msgType, attachment, null, null, null, null);
        messages.add(cMessage);
        chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
        messageList.setAdapter(chatAdapter);
        messageList.setSelection(messages.size() - 1);

        sendMessage(from, to, 2, attachment, "", "", msgType, "", "", "", spUtil.getUserId(), "Android", "api/message.php", cMessage);
    }



    private void initSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final String content = inputEditText.getText().toString();

                // Empty input and whitespace-only input are rejected with different toasts, and
                // nothing is added or sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(application, "您还未填写消息呢!");
                } else if (!TextUtils.isEmpty(content) && content.trim().equals("")) {
                    ToastUtils.showToast(application, "不能发送空白消息");
                } else {
                    // messageDao must already be set here. The stored draft is dropped before
                    // sending, and the in-memory draft is removed only when the database delete
                    // succeeds.
                    if (YjbApplication.messageDao.deleteDraft(chatUserId)) {
                        if (YjbApplication.getInstance().mDrafts != null && YjbApplication.getInstance().mDrafts.containsKey(chatUserId))//草稿箱存在的时候
                        {
                            YjbApplication.getInstance().mDrafts.remove(chatUserId);
                        }
                    }
                    final com.syvevel.im.bean.ChatMessage message = buildMessage("1", content, null, null, null, null);
                    message.setSending(true);
                    // The new row is shown at once, marked as sending. The adapter is rebuilt over
                    // the same list before the input is cleared.
                    messages.add(message);
                    chatAdapter = new ChatMessageAdapter(ChattingActivity2.this, messages);
                    messageList.setAdapter(chatAdapter);
                    messageList.setSelection(messages.size() - 1);
                    inputEditText.setText("");
                    SendMsgPresenter4Many pre = new SendMsgPresenter4Many(null, null, null, spUtil.getUserIdentifier(), chatUserId, 2, content, "", "",
                            "1", "", "", "", spUtil.getUserId(), "Android", "api/message.php");

                    pre.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                onMessageSent(response, message);
                            } catch (Exception e) {
                                Logger.log("ChattingActivity2", "发送消息异常" + e.toString());
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            try {
                                markMessageFailed(message);
                            } catch (Exception e) {
                                Logger.log("ChattingActivity2", "发送消息异常" + e.toString());
                            }
                        }

                    });
                    sendMessage(spUtil.getUserIdentifier(), chatUserId, 2, content, "", "", "1", "", "", "", spUtil.getUserId
                            (), "Android", "api/message.php", message);
                }
            }
        });
        bindListViewListeners();
    }

    public static ActionCallback actionCallback;

    public static void setCloseListener(ActionCallback call) {
        actionCallback = call;
    }

    public interface ActionCallback
    {
        void onClose();
    }

    protected void onDestroy() {
        super.onDestroy();
        // All cleanup shares one try block. An exception from any step, such as unregistering a
        // receiver that was never registered, skips every later step, including draft saving and
        // audio release.
        try {
            // These flags are cleared first, so the application stops recording this screen as the
            // foreground group chat even if later cleanup fails.
            YjbApplication.getInstance().chatttingActivityGroupforegroud = false;
            YjbApplication.getInstance().chatting_cur_group_id = null;
            if (messageReceiver != null) {
                unregisterReceiver(messageReceiver);
            }

            if (closeReceiver != null) {
                unregisterReceiver(closeReceiver);
            }

            // The remote listener is removed only while the service binder is alive; a dead binder
            // fails the call with a RemoteException.
            if (chatService != null && chatService.asBinder().isBinderAlive()) {
                try {
                    chatService.unregisterListener(serviceCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Pending sends and uploads are cancelled, then their lists are dropped. A null or
            // empty list is skipped.
            if (sendQueue != null && sendQueue.size() > 0) {
                for (SendMsgPresenter4Many pre : sendQueue) {
                    if (pre != null) {
                        pre.cancel();
                    }
                }
                sendQueue.clear();
                sendQueue = null;
            }

            if (uploadTasks != null && uploadTasks.size() > 0) {
                for (UploadFilesPresenterWithListeners task : uploadTasks) {
                    if (task != null) {
                        task.cancel();
                    }
                }

                uploadTasks.clear();
                uploadTasks = null;
            }

            // The draft listener is notified before the draft below is written or deleted.
            if(chatListener != null)
            {
                chatListener.onDraftChanged(chatUserId);
            }

            String msg = inputEditText.getText().toString();
            // Empty or whitespace-only input removes any stored draft. The in-memory copy is
            // removed only when the database delete reports success.
            if (TextUtils.isEmpty(msg) || msg.trim().equals("")) {
                if (YjbApplication.messageDao.deleteDraft(chatUserId)) {
                    if (YjbApplication.getInstance().mDrafts != null && YjbApplication.getInstance().mDrafts.containsKey(chatUserId))//草稿箱存在的时候
                    {
                        YjbApplication.getInstance().mDrafts.remove(chatUserId);
                    }
                }
            } else {
                Logger.log("ChattingActivity2", "保存草稿====" + msg);
                // The database row always gets the current time. mDrafts is used without a null
                // check on this path, so it must already exist.
                boolean draftSaved = YjbApplication.messageDao.saveDraft(chatUserId, msg, String.valueOf(System.currentTimeMillis()));
                if (draftSaved)//保存草稿
                {
                    String preTime = null;
                    //草稿箱有数据，覆盖草稿箱数据，保持来时的时间戳
                    if (YjbApplication.getInstance().mDrafts.containsKey(chatUserId)) {
                        DraftInfo draftInfo = new DraftInfo();
                        draftInfo.content = msg;
                        draftInfo.time = YjbApplication.getInstance().mDrafts.get(chatUserId).time;
                        YjbApplication.getInstance().mDrafts.put(chatUserId, draftInfo);
                        preTime = draftInfo.time;
                        YjbApplication.getInstance().mDrafts.remove(chatUserId);
                        draftInfo.chatId = chatUserId;
                        YjbApplication.getInstance().mDrafts.put(chatUserId, draftInfo);
                    } else {
                        DraftInfo draftInfo = new DraftInfo();
                        draftInfo.content = msg;
                        draftInfo.chatId = chatUserId;
                        draftInfo.time = String.valueOf(System.currentTimeMillis());
                        YjbApplication.getInstance().mDrafts.put(chatUserId, draftInfo);
                    }

                    if (messageListener != null) {
                        // The preview text is the localized draft label followed by the input. Its
                        // time is the kept timestamp, or the current time when there was none.
                        com.syvevel.im.bean.ChatMessage msg2 = buildDraftMessage(this.getResources().getString(R.string
                                .draft) + msg, TextUtils.isEmpty(preTime) ? String.valueOf(System.currentTimeMillis
                                ()) : preTime);
                        // Drafts are reported through onMessageRemoved, the same path used for
                        // outgoing messages.
                        messageListener.onMessageRemoved(msg2);
                    }
                }
            }
            if (faceAdapters != null) {
                faceAdapters.clear();
                faceAdapters = null;
            }
            if (chatAdapter != null) {
                chatAdapter = null;
            }
            if (messageList != null) {
                messageList = null;
            }

            if (messages != null && !messages.isEmpty()) {
                messages.clear();
            }

            if (messagePresenter != null) {
                messagePresenter.cancel();
                messagePresenter = null;
            }

            if (messageLoader != null) {
                messageLoader.cancel();
                messageLoader = null;
            }

            if (presenter != null) {
                presenter.cancel();
                presenter = null;
            }

            if (notificationManager != null) {
                notificationManager = null;
            }
            if (cacheMap != null) {
                cacheMap = null;
            }
            if (messageList != null) {
                messageList = null;
            }
            if (chatAdapter != null) {
                chatAdapter = null;
            }
            if (faceGroups != null) {
                faceGroups = null;
            }
            // ImageLoader is a process-wide singleton, so this clears the memory cache for every
            // screen, not just this chat.
            ImageLoader.getInstance().clearMemoryCache();
            // Voice playback is released, and the application's voice flags are reset along with
            // it.
            AudioPlayer.release();
            YjbApplication.getInstance().isVoicePlay = false;
            YjbApplication.getInstance().voiceMsgId = null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("ChattingActivity2", e.toString());
        }
    }

}
