package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.GetMessageListPresenter;
import com.syvevel.im.Presenter.Im.group.GroupInfo2;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MessageSession;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.unread.UnReadMsgPersonalDispatcher;
import com.quatenix.share.AlbumActivity4Tryant;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class ChattingActivity2 extends FragmentActivity implements Face01.EmojiSelectListener, Face02.EmojiSelectListener,
        Face03.EmojiSelectListener, Face04.EmojiSelectListener, Face05.EmojiSelectListener, Face06.EmojiSelectListener,
        Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener, View.OnClickListener, AdapterView.OnItemClickListener,
        FaceDownloadAdapter.DownloadRefreshListener, RecordButton.RecordListener, ChatPresenterView, ChatEventListener,
        ChatPresenterCallback, ChatPresenterHandler, GroupInfo2.ClearListener, NameLongPressHandler.NameLongPressListener,
        CollectEmotionsInfoAc.DestroyCallback, WsNoticeDispatcher.GroupChatCallback, ControllerActivity.PictureUpdateListener,
        AlbumActivity4Tryant.OnFinishListener, EasyPermissions.PermissionCallbacks {

    public static final int DEFAULT_MAX_COUNT = 256;
    private List<ChatMessage> messages = new ArrayList<>();

    protected ChatMessage currentMessage;

    private String chatUserId;

    protected boolean autoScroll = true;

    protected ImageView attachButton;

    protected ProgressBar progressBar;

    private EditText inputEditText;

    private MessageService chatService;

    private static final int REQUEST_CODE = 100;

    private ListView messageList;

    private static final int PERMISSION_REQUEST_CODE = 1;


    private ArrayList<ImageView> dotViews;


    /**
     * These callback fields are static, so every instance of this activity shares one value for
     * each.
     */
    public static ActionCallback actionCallback;

    public static TextCallback textCallback;

    public static ChatStatusCallback chatListener;

    /**
     * Held weakly so this static field does not keep a refresh listener alive after its owner is
     * gone.
     */
    public static WeakReference<RefreshCallback> refreshListenerRef;

    private int currentPage;

    private ImageView avatarView;


    private SharePreferenceUtil spUtil;

    private ChatDao chatDao;

    public interface RefreshCallback {
        void onRefresh();
    }

    public interface TextCallback {
        void onResult(String result);
    }

    public interface ActionCallback {
        void onClose();
    }

    public interface ChatCallback {
        void onCallbackData(StatusInfo statusInfo);

        void onCallbackDone();
    }

    public interface ChatStatusCallback {
        void onDraftChanged(String text);
    }

    public interface MessageListener {
        void onMessageAdded(ChatMessage message);

        void onMessageRemoved(ChatMessage message);
    }

    private YjbApplication application;


    // Fetches the first page (20 entries) of unread messages for this chat and stores the new ones
    private void loadOfflineMessages() {
        // isGetUnReadMsgStaus is a process-wide flag. It is set here and cleared on every exit
        // path: the offline callback, a null or empty result, and after the reload on the UI
        // thread. Any new path added below must also clear it, or it stays true.
        YjbApplication.getInstance().isGetUnReadMsgStaus = true;
        // Page and page size are passed as the strings "1" and "20", together with the fixed
        // endpoint and platform name.
        UnReadMsgPersonalDispatcher unReadMsgDispatcher = new UnReadMsgPersonalDispatcher(
                spUtil.getUserId(), chatUserId, "1", "20", spUtil.getToken(), "Android", "api/message.php");

        unReadMsgDispatcher.setOfflineListener(new UnReadMsgPersonalDispatcher.OfflineListener() {
            @Override
            public void onOfflineMessages(ArrayList<ChatMessage> messages) {
                Log.i("wxq", "getOffLineMessage onSuccess：" + messages.toString());
                // This path clears the flag without saving or reloading anything.
                YjbApplication.getInstance().isGetUnReadMsgStaus = false;
            }
        });

        unReadMsgDispatcher.setResultListener(new UnReadMsgPersonalDispatcher.ResultListener() {
            @Override
            public void onResult(final ArrayList<ChatMessage> messages) {
                // A null or empty result triggers no reload and only clears the flag.
                if (null != messages && messages.size() > 0) {
                    Log.i("wxq", "getOffLineMessage onError：" + messages.toString());
                    // The inserts run on a separate thread. loadMessages and the flag reset are
                    // posted with runOnUiThread only after the loop finishes, so the reload sees
                    // every message saved here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (ChatMessage message : messages) {

                                // Messages already held in the list are skipped. saveMessage
                                // repeats the same check, so calling it directly is deduplicated
                                // too.
                                if (!ChattingActivity2.this.messages.contains(message)) {
                                    Log.i("wxq", "message:" + message.getMessage());
                                    saveMessage(message);
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadMessages();
                                    YjbApplication.getInstance().isGetUnReadMsgStaus = false;
                                }
                            });
                        }
                    }).start();
                } else {
                    YjbApplication.getInstance().isGetUnReadMsgStaus = false;
                }
            }
        });
        unReadMsgDispatcher.loadUnReadMessages();
    }

    /**
     * Inserts a message unless it is already in the in-memory list (List.contains, so
     * ChatMessage.equals decides). The DAO is a static on YjbApplication shared by all screens. If
     * absent, it is created here for the current user id.
     */
    private void saveMessage(ChatMessage message) {
        if (!messages.contains(message)) {
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
            }
            // The insert is keyed by the user id read at call time, not the one the DAO was
            // created with.
            YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(), message);
        }
    }


    private Bitmap bitmap;





    /**
     * Dispatches broadcasts by the integer value of their action. Only the listed cases act;
     * everything else is ignored.
     */
    static class GroupMessageReceiver extends BroadcastReceiver {

        WeakReference<ChattingActivity2> activityRef;

        public GroupMessageReceiver(ChattingActivity2 activity) {
            activityRef = new WeakReference<>(activity);

        }

        public Intent lastIntent = null;


        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // The receiver holds the activity weakly so it does not keep a finished activity
                // alive. The presenter callbacks check get() again because the activity can be
                // collected between broadcast and callback.
                if (activityRef != null && activityRef.get() != null) {

                    String action = intent.getAction();
                    Logger.print("ChattingActivity2", "群聊界面----接收到广播" + action);
                    // The action string is parsed as an int, so a null or non-numeric action
                    // throws NumberFormatException, which the outer catch logs, and that broadcast
                    // is dropped. A numeric action with no matching case passes through the switch
                    // and does nothing.
                    switch (Integer.valueOf(action)) {
                        case 923:   // 群红包聊天消息
                            Logger.print("ChattingActivity2", "----------群红包消息来了，请接收---------");
                            final String userId = intent.getStringExtra("from_user_id");
                            final String msg_id = intent.getStringExtra("message_id");
                            Logger.print("ChattingActivity2", "----获取群消息------recv_id=" + userId);
                            Logger.print("ChattingActivity2", "----获取群消息------message_id=" + msg_id);
                            Logger.print("ChattingActivity2", "----红包消息-------recv_id=" + userId);
                            // When the sender is the peer shown in this screen, the request uses
                            // the shorter requestMessages overload and the results are appended to
                            // the open list. Otherwise the extra trailing true is passed and
                            // results only go to showNotification, so messages for another
                            // conversation never enter this list.
                            if (activityRef.get().chatUserId.equals(userId)) {
                                if (activityRef.get().chatService != null) {
                                    // requestMessages declares RemoteException, so it is a
                                    // cross-process call. It is submitted to the pool so the call
                                    // does not block onReceive, and a RemoteException is only
                                    // printed.
                                    ThreadPoolUtils.submitQuietly(
                                            () -> {
                                                try {

                                                    activityRef.get().chatService.requestMessages(YjbApplication.getInstance().getSpUtil().getUserId(),
                                                            userId, "2", YjbApplication.getInstance().getSpUtil().getToken(),
                                                            YjbApplication.getInstance().getSpUtil().getDeviceType(), "api/message.php", true, msg_id);
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                }
                                            });

                                }

                                // The presenter gets the same user, peer, "2", token and message
                                // id as the service request. In foreground mode it reports through
                                // setMessageCallback, which appends on success and reloads with
                                // the error text on failure.
                                GetMessageListPresenter getMessageListPresenter = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserId(), userId, "2",
                                        YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php", true, msg_id);
                                getMessageListPresenter.setChatForeground(true);
                                getMessageListPresenter.setMessageCallback(new GetMessageListPresenter.MessageObserver() {
                                    @Override
                                    public void onMessage(ChatMessage message) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().appendMessage(message);
                                        }

                                    }

                                    @Override
                                    public void onError(String error) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().reloadMessages(error);
                                        }
                                    }
                                });

                            } else {
                                Logger.print("ChattingActivity2", "多对一聊天的处理");
                                if (activityRef.get().chatService != null) {
                                    ThreadPoolUtils.submitQuietly(
                                            () -> {
                                                try {
                                                    activityRef.get().chatService.requestMessages(YjbApplication.getInstance().getSpUtil().getUserId(),
                                                            userId, "2", YjbApplication.getInstance().getSpUtil().getToken(),
                                                            YjbApplication.getInstance().getSpUtil().getDeviceType(), "api/message.php", true, msg_id, true);
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                }


                                GetMessageListPresenter getMessageListPresenter = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserId(), userId, "2",
                                        YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php", true, msg_id);
                                // In background mode the presenter reports through
                                // setStatusCallback instead. A message becomes a notification and
                                // an error is passed to logResendFailure; the open list is not
                                // changed.
                                getMessageListPresenter.setChatForeground(false);
                                getMessageListPresenter.setStatusCallback(new GetMessageListPresenter.MessageListener() {
                                    @Override
                                    public void onMessage(ChatMessage message) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().showNotification(message);
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().logResendFailure(error);
                                        }
                                    }
                                });

                            }
                            break;
                        case 921:   // 群组聊天
                            Logger.print("ChattingActivity2", "----------群消息来了，请接收---------");
                            final String groupId = intent.getStringExtra("group_id");
                            final String messageId = intent.getStringExtra("message_id");
                            Logger.print("ChattingActivity2", "----获取群消息------recv_id=" + groupId);
                            Logger.print("ChattingActivity2", "----获取群消息------message_id=" + messageId);
                            // Same split as the other case, but keyed on group_id. A matching
                            // group appends to the open list; any other group produces a
                            // notification instead.
                            if (activityRef.get().chatUserId.equals(groupId)) {
                                if (activityRef.get().chatService != null) {
                                    ThreadPoolUtils.submitQuietly(

                                            () -> {
                                                try {

                                                    activityRef.get().chatService.requestMessages(YjbApplication.getInstance().getSpUtil().getUserId(),
                                                            groupId, "2", YjbApplication.getInstance().getSpUtil().getToken(),
                                                            YjbApplication.getInstance().getSpUtil().getDeviceType(), "api/message.php", true, messageId);
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                }

                                GetMessageListPresenter getMessageListPresenter = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserId(), groupId, "2",
                                        YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php", true, messageId);

                                getMessageListPresenter.setChatForeground(true);

                                getMessageListPresenter.setMessageCallback(new GetMessageListPresenter.MessageObserver() {
                                    @Override
                                    public void onMessage(ChatMessage message) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().appendMessage(message);
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().reloadMessages(error);
                                        }
                                    }
                                });


                            } else {
                                Logger.print("ChattingActivity2", "多对一聊天的处理");
                                if (activityRef.get().chatService != null) {
                                    ThreadPoolUtils.submitQuietly(
                                            () -> {
                                                try {
                                                    activityRef.get().chatService.requestMessages(YjbApplication.getInstance().getSpUtil().getUserId(),
                                                            groupId, "2", YjbApplication.getInstance().getSpUtil().getToken(),
                                                            YjbApplication.getInstance().getSpUtil().getDeviceType(), "api/message.php", true, messageId, true);
                                                } catch (RemoteException e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                }

                                GetMessageListPresenter getMessageListPresenter = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserId(), groupId, "2",
                                        YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php", true, messageId);

                                getMessageListPresenter.setChatForeground(false);

                                getMessageListPresenter.setStatusCallback(new GetMessageListPresenter.MessageListener() {
                                    @Override
                                    public void onMessage(ChatMessage message) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().showNotification(message);
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                        if (activityRef != null && activityRef.get() != null) {
                                            activityRef.get().logResendFailure(error);
                                        }

                                    }
                                });
                            }
                            break;
                        case 941:

                            Logger.print("ChattingActivity2", "data=" + intent.getStringExtra("data"));
                            if (TextUtils.isEmpty(intent.getStringExtra("data")) || intent.getStringExtra("data").equals("sendError") || !JsonHelper.getString(intent.getStringExtra("data"), "code").equals("500")) {
                                break;
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                Logger.print("ChattingActivity2", e.toString());
            }
        }


    }



    /**
     * Receives the service's IPC callbacks for this screen. Each callback writes to the DAO, where
     * it writes at all, on the thread that delivers the call, and posts only the UI step to the
     * main thread. The activity is held weakly, so nothing reaches it once it has been collected.
     */
    static class IpcMessageListener extends MessageReceiver.MessageReceiverStub {
        private WeakReference<ChattingActivity2> activityRef;

        IpcMessageListener(ChattingActivity2 context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void receiveMessage(final ChatMessage chatMessage) {
            // The process id and thread name are logged because this callback can arrive on a
            // thread other than the main one.
            Logger.print("ChattingActivity2", "IPC 返回的数据=======" + " 所在的进程ID " + android.os.Process.myPid());
            Logger.print("ChattingActivity2", "***********************onMessageReceived**所在线程**********************" + Thread.currentThread().getName());
            Logger.print("ChattingActivity2", "IPC 返回的数据=======  " + chatMessage);
            // The shared DAO is created lazily here as well, because an IPC callback can arrive
            // before any other code has created it.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
            }
            // updateRecentChat runs only when insertMessage reports true, so a message the DAO
            // does not insert leaves the recent-chat entry untouched. The message is still
            // appended to the open list either way.
            if (YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(), chatMessage)) {
                YjbApplication.messageDao.updateRecentChat(YjbApplication.getInstance().getSpUtil().getUserId(), chatMessage);
            }
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the UI thread because appendMessage belongs to the
                        // activity.
                        activityRef.get().appendMessage(chatMessage);
                    }
                });
            }
        }

        @Override
        public void receiveNotice(final String notice) {
            Logger.print("ChattingActivity2", "IPC 返回的数据=======  " + notice);
            Logger.print("ChattingActivity2", "sendMessage 所在的进程ID " + android.os.Process.myPid());
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every notice, whatever its content, goes to reloadMessages on the UI
                        // thread.
                        activityRef.get().reloadMessages(notice);
                    }
                });
            }
        }

        @Override
        public void receiveMessageFrom(final String result, final ChatMessage message) {
            Logger.print("ChattingActivity2", "onMessageSendCallBack 所在的进程ID " + android.os.Process.myPid());
            Logger.print("ChattingActivity2", "IPC 返回的数据=======  " + result);
            Logger.print("ChattingActivity2", "***********************onMessageSendCallBack**所在线程**********************" + Thread.currentThread().getName());
            Logger.print("ChattingActivity2", "IPC 返回的数据=======  " + result);
            Logger.print("ChattingActivity2", "IPC 返回的数据======= chatMessage " + message);

            // A send counts as successful only when result is non-empty and its "code" field
            // equals "200". Any other outcome, including an empty result or a different code,
            // marks the message as failed.
            if (!TextUtils.isEmpty(result) && "200".equals(JsonHelper.getString(result, "code"))) {
                Logger.print("ChattingActivity2", "onMessageSendCallBack 所在的进程ID " + android.os.Process.myPid());
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The success handler receives both the raw result and the message
                            // that was sent.
                            activityRef.get().onMessageSent(result, message);
                        }
                    });
                }
            } else {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The failed message is handed back unchanged so the activity can mark
                            // that same entry.
                            activityRef.get().markMessageFailed(message);
                        }
                    });
                }
            }

        }

        @Override
        public void receiveBatch(List<ChatMessage> list, List<MessageSession> messageSessions, Map chatMessages) {

        }

        @Override
        public void cancelNotice(String notice) {
            Logger.print("ChattingActivity2", "IPC 返回的数据=======  " + notice);
        }

        @Override
        public void updateMessage(final ChatMessage chatMessage) {
            // Any exception from the DAO or the message is caught and printed here rather than
            // leaving this method.
            try {
                Logger.print("ChattingActivity2", "IPC 返回的数据   onMessageReceivedMany2One=======  " + chatMessage);
                // Messages arriving here are stored as unread because they are shown as a
                // notification rather than in the open list.
                chatMessage.setReaded(false);

                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                }

                // Same rule as receiveMessage: the recent-chat entry changes only when the insert
                // reports true.
                if (YjbApplication.messageDao.insertMessage(YjbApplication.getInstance().getSpUtil().getUserId(), chatMessage)) {
                    YjbApplication.messageDao.updateRecentChat(YjbApplication.getInstance().getSpUtil().getUserId(), chatMessage);
                }
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().showNotification(chatMessage);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void removeNotice(final String notice) {
            Logger.print("ChattingActivity2", "IPC 返回的数据   onMessageReceivedMany2OneError=======  " + notice);
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Failures for messages outside this chat are only passed to
                        // logResendFailure; the open list is not changed.
                        activityRef.get().logResendFailure(notice);
                    }
                });
            }
        }
    }

    /*用于IPC 数据回调 结束*/


}
