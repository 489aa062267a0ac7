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
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.GetMessageListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MessageSession;
import com.syvevel.im.bean.StatusInfo;
import com.syvevel.im.bean.User;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadPoolUtils;
import com.syvevel.im.video.ControllerActivity;
import com.syvevel.unread.UnReadMsgPersonalDispatcher;
import com.quatenix.share.AlbumActivity4Tryant;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the emoji, recording, presenter, IPC, notice and permission listener interfaces, so
 * this activity can be passed directly as the callback for each of them.
 */
public class ChattingActivity extends FragmentActivity implements Face01.EmojiSelectListener,
        Face02.EmojiSelectListener, Face03.EmojiSelectListener, Face04.EmojiSelectListener,
        Face05.EmojiSelectListener, Face06.EmojiSelectListener, Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener,
        View.OnClickListener, AdapterView.OnItemClickListener, FaceDownloadAdapter.DownloadRefreshListener,
        RecordButton.RecordListener, ChatPresenterView, ChatEventListener, ChatPresenterCallback, ChatPresenterHandler,
        CollectEmotionsInfoAc.ChatClearListener, ChattingOtherInfoSet.ChatCallback, WsNoticeDispatcher.NoticeCallback,
        ControllerActivity.PictureUpdateListener, AlbumActivity4Tryant.OnFinishListener,
        EasyPermissions.PermissionCallbacks {

    private static final int REQUEST_CODE = 0x01;
    private MessageService binder;
    public static ActionCallback refreshListener;
    private static final String TAG = "ChattingActivity";
    private File cameraFile;
    private SharePreferenceUtil userInfo;
    private User currentUser;
    private ViewPager facePager2;
    protected boolean isLoading2;
    private RelativeLayout rootLayout;
    protected ProgressBar progressBar;

    private int unreadCount = 0;
    private SendMsgPresenter presenter;
    private String friendId;
    private LinearLayout bottomLayout3;
    private ArrayList<String> imagePaths;
    protected int scrollState = 0;
    protected boolean autoScroll2 = true;
    private TextView titleView;
    protected ArrayList<Integer> selectedPositions;
    protected ChatMessage currentMessage2;
    private List<ChatMessage> messages = new ArrayList<>();

    /**
     * Forwards every argument unchanged to the bound service and adds the current token. The
     * result comes back later through IpcMessageCallback.receiveMessageFrom.
     */
    private void sendMessageViaBinder(final String fromUserId, final String toUserId, final int chatType, final String messageType,
                                             final String extractedContent, final String time, final String nickName, final String avatar,
                                             final String compressedPath, final String thumbnailPath, final String userIdentifier, final String gender,
                                             final String groupId, final ChatMessage message) {
        // The remote sendMessage call may block, so it runs on the thread pool. The token is read
        // when the task runs, not when it is queued. A RemoteException is only printed, and no
        // failure reaches the UI from here.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                //在线程池中执行的
                try {
                    Logger.log(TAG, "binder 连接池发送消息");
                    binder.sendMessage(fromUserId, toUserId, chatType, messageType,
                                            extractedContent, time, nickName, avatar, compressedPath, thumbnailPath,
                                            userIdentifier, YjbApplication.getInstance().getSpUtil().getTokenOrDefault(), groupId, message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadOfflineMessages() {
        // The application-wide flag is raised before loading starts. Every path clears it again:
        // the offline listener, an empty result, or the UI-thread reload after saving. A new path
        // must clear it too.
        YjbApplication.getInstance().isGetUnReadMsgStaus = true;
        UnReadMsgPersonalDispatcher unReadMsgPersonalDispatcher = new UnReadMsgPersonalDispatcher(userInfo.getUserIdentifier(), friendId, "1", "20", userInfo.getUserId(), "Android", "api/message.php");
        unReadMsgPersonalDispatcher.setOfflineListener(new UnReadMsgPersonalDispatcher.OfflineListener() {
            @Override
            public void onOfflineMessages(ArrayList<ChatMessage> data) {
                Log.i("wxq", "getOffLineMessage onSuccess：" + data.toString());
                YjbApplication.getInstance().isGetUnReadMsgStaus = false;
            }
        });
        unReadMsgPersonalDispatcher.setResultListener(new UnReadMsgPersonalDispatcher.ResultListener() {
            @Override
            public void onResult(ArrayList<ChatMessage> data) {
                // A null or empty result saves nothing and only clears the loading flag.
                if (data != null && data.size() > 0) {
                    Log.i("wxq", "getOffLineMessage onError：" + data.toString());
                    // Saving runs on its own thread so database writes stay off the UI thread.
                    // loadMessages is posted back only after every message is saved, so the reload
                    // sees all of them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (ChatMessage message : data) {
                                Log.i("wxq", "message:" + message.getMessage());
                                saveMessage(message);
                            }
                            // loadMessages touches the views, so it is posted to the UI thread
                            // once the background loop ends.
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
        // Listeners must be set before this call so that no result or offline callback is missed.
        unReadMsgPersonalDispatcher.loadUnReadMessages();
    }

    private void saveMessage(ChatMessage message) {
        // Messages already in the in-memory list are skipped. contains relies on
        // ChatMessage.equals, so duplicates are detected only as far as that method defines
        // equality.
        if (!messages.contains(message)) {
            // The shared DAO is created on first use, keyed by the current user identifier.
            // saveMessage, receiveMessage and updateMessage all repeat this check, so whichever
            // runs first creates it.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            }
            YjbApplication.messageDao.save(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), message);
        }
    }

    public interface MessageListener {
        void onMessageAdded(ChatMessage message);

        void onMessageRemoved(ChatMessage message);
    }

    public interface ChatIdListener {
        void onDraftSaved(String draft);
    }

    public interface ActionCallback {
        void onRefresh();
    }

    public interface OnTriggerListener {
        void onTrigger();
    }

    /**
     * Binder callbacks arrive on a binder thread rather than the UI thread, so every view change
     * below is posted through runOnUiThread. The activity is held weakly so this callback cannot
     * keep a finished activity alive.
     */
    static class IpcMessageCallback extends MessageReceiver.MessageReceiverStub {
        private WeakReference<ChattingActivity> activityRef;

        IpcMessageCallback(ChattingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void receiveMessage(final ChatMessage message) {
            // The process id and thread name are logged because this callback is delivered across
            // processes through the bound service.
            Logger.log(TAG, "IPC 返回的数据======= 所在的进程ID " + Process.myPid());
            Logger.log(TAG, "***********************onMessageReceived**所在线程**********************" + Thread.currentThread().getName());
            Logger.log(TAG, "IPC 返回的数据=======  " + message);

            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            }
            // update runs only when save returns true, and always after save, with the same user
            // identifier and message.
            boolean answer = YjbApplication.messageDao.save(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), message);
            if (answer) {
                YjbApplication.messageDao.update(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), message);
            }

            // The message is saved before this check, so it persists even if the activity has
            // already been collected. Only the on-screen append is skipped.
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().appendMessage(message);
                    }
                });
            }
        }

        @Override
        public void receiveNotice(final String s) {
            // A notice reloads the message list on the UI thread, using the notice text as input.
            Logger.log(TAG, "IPC 返回的数据=======  " + s);
            Logger.log(TAG, "sendMessage 所在的进程ID " + Process.myPid());
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().reloadMessages(s);
                    }
                });
            }
        }

        @Override
        public void receiveMessageFrom(final String response, final ChatMessage message) {
            Logger.log(TAG, "onMessageSendCallBack 所在的进程ID " + Process.myPid());
            Logger.log(TAG, "IPC 返回的数据=======  " + response);

            Logger.log(TAG, "***********************onMessageSendCallBack**所在线程**********************" + Thread.currentThread().getName());
            Logger.log(TAG, "IPC 返回的数据=======  " + response);
            Logger.log(TAG, "IPC 返回的数据======= chatMessage " + message);

            // A send counts as successful only when the response is non-empty and its "code" field
            // equals "200". An empty response or any other code marks the message as failed.
            if (!TextUtils.isEmpty(response) && "200".equals(JsonHelper.getString2(response, "code"))) {
                Logger.log(TAG, "onMessageSendCallBack 所在的进程ID " + Process.myPid());
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().onSendSuccess2(response, message);
                        }
                    });
                }
            } else {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().markSendFailed(message);
                        }
                    });
                }
            }
        }

        @Override
        public void cancelNotice(final String s) {
            Logger.log(TAG, "IPC 返回的数据=======  " + s);
        }

        @Override
        public void receiveBatch(List<ChatMessage> messages, List<MessageSession> mms, Map extras) {
        }

        /**
         * The same save-then-update rule as receiveMessage applies here, after the message is
         * marked unread.
         */
        @Override
        public void updateMessage(final ChatMessage message) {
            Logger.log(TAG, "IPC 返回的数据   onMessageReceivedMany2One=======  " + message);
            // Messages for a chat other than the open one are stored as unread. They are surfaced
            // through showNotification rather than appended to the list.
            message.setReaded(false);
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            }
            boolean answer = YjbApplication.messageDao.save(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), message);

            if (answer) {
                YjbApplication.messageDao.update(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), message);
            }

            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().showNotification(message);
                    }
                });
            }
        }

        @Override
        public void removeNotice(final String error) {
            // An error from a message for another chat is reported through onSendFailed on the UI
            // thread.
            Logger.log(TAG, "IPC 返回的数据   onMessageReceivedMany2OneError=======  " + error);
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().onSendFailed(error);
                    }
                });
            }
        }
    }

    /**
     * Holds the activity weakly so a registered receiver does not keep it in memory.
     */
    static class MessageBroadcastReceiver extends BroadcastReceiver {
        public Intent lastIntent = null;
        WeakReference<ChattingActivity> activityRef;

        public MessageBroadcastReceiver(ChattingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception raised while handling the broadcast is logged and swallowed rather
            // than propagated out of onReceive.
            try{
                // Nothing is handled once the activity has been collected. This keeps a
                // still-registered receiver from reaching into a finished screen.
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }

                // The action string must be a decimal number such as 941, 914 or 919. A null or
                // non-numeric action throws NumberFormatException, which the catch below logs, so
                // that broadcast is dropped.
                switch (Integer.valueOf(intent.getAction())) {
                    case 941:
                        Logger.log(TAG, "data=" + intent.getStringExtra("data"));
                        // The literal "sendError" is excluded before the payload is parsed as JSON
                        // for its "code" field.
                        if (!TextUtils.isEmpty(intent.getStringExtra("data")) && !intent.getStringExtra("data").equals("sendError")) {
                            if (JsonHelper.getString2(intent.getStringExtra("data"), "code").equals("500")) {
                            }
                        }
                        break;
                    case 914:
                        final String recvId = intent.getStringExtra("recv_id");
                        final String messageId = intent.getStringExtra("message_id");
                        Logger.log(TAG, "----单聊获取消息列表------recv_id=" + recvId);
                        Logger.log(TAG, "----单聊获取消息列表------message_id=" + messageId);
                        // Routing rule: when the id matches the chat open on screen, fetched
                        // messages are appended to the list. Any other sender takes the
                        // many-to-one branch, where results only raise a notification or an error.
                        if (activityRef.get().friendId.equals(recvId)) {
                            if (activityRef.get().binder != null) {
                                // The remote fetch runs on the thread pool because binder calls
                                // may block the UI thread.
                                ThreadPoolUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            activityRef.get().binder.fetchMessages(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId, "1",
                                                                                            YjbApplication.getInstance().getSpUtil().getUserId(),
                                                                                            YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),
                                                                                            "api/message.php", true, messageId);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // The presenter is built whether or not the binder is connected. A
                            // null binder skips only the remote fetch.
                            GetMessageListPresenter getMessageList = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId, "1",
                                                                                                        YjbApplication.getInstance().getSpUtil().getUserId(),
                                                                                                        YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),
                                                                                                        "api/message.php", true, messageId);
                            // Foreground true goes with setMessageCallback, and foreground false
                            // goes with setStatusCallback below. Changing one without the other
                            // mixes up append and notify handling.
                            getMessageList.setChatForeground(true);
                            getMessageList.setMessageCallback(new GetMessageListPresenter.MessageObserver() {
                                @Override
                                public void onMessage(ChatMessage message) {
                                    activityRef.get().appendMessage(message);
                                }

                                @Override
                                public void onError(String error) {
                                    activityRef.get().reloadMessages(error);
                                }
                            });
                        } else { //多对一聊天处理
                            Logger.log(TAG, "多对一聊天处理");
                            if (activityRef.get().binder != null) {
                                ThreadPoolUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // This differs from the call in the matching-friend
                                            // branch only by the trailing true argument. Keep the
                                            // two calls in step when the parameter list changes.
                                            activityRef.get().binder.fetchMessages(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId, "1",
                                                                                            YjbApplication.getInstance().getSpUtil().getUserId(),
                                                                                            YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),
                                                                                            "api/message.php", true, messageId, true);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            GetMessageListPresenter getMessageList = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId, "1",
                                    YjbApplication.getInstance().getSpUtil().getUserId(),
                                    YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),
                                    "api/message.php", true, messageId);
                            getMessageList.setChatForeground(false);
                            getMessageList.setStatusCallback(new GetMessageListPresenter.StatusListener() {
                                @Override
                                public void onMessage(ChatMessage message) {
                                    activityRef.get().showNotification(message);
                                }

                                @Override
                                public void onError(String error) {
                                    activityRef.get().onSendFailed(error);
                                }
                            });
                        }
                        break;
                    case 919:
                        // Case 919 mirrors case 914 but reads the peer id from "from_user_id"
                        // instead of "recv_id". The id still decides which of the two branches
                        // runs.
                        final String recvId2 = intent.getStringExtra("from_user_id");
                        final String messageId2 = intent.getStringExtra("message_id");
                        Logger.log(TAG, "---------个人红包消息来了，请接收-------recv_id=--" + recvId2);
                        Logger.log(TAG, "---------个人红包消息来了，请接收-------message_id2=--" + messageId2);
                        if (activityRef.get().friendId.equals(recvId2)) {
                            if (activityRef.get().binder != null) {
                                ThreadPoolUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            activityRef.get().binder.fetchMessages(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId2, "1",
                                                                                            YjbApplication.getInstance().getSpUtil().getUserId(),
                                                                                            YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),
                                                                                            "api/message.php", true, messageId2);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            GetMessageListPresenter getMessageList = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId2, "1",
                                                                                                        YjbApplication.getInstance().getSpUtil().getUserId(),
                                                                                                        YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),
                                                                                                        "api/message.php", true, messageId2);
                            getMessageList.setChatForeground(true);
                            getMessageList.setMessageCallback(new GetMessageListPresenter.MessageObserver() {
                                @Override
                                public void onMessage(ChatMessage message) {
                                    activityRef.get().appendMessage(message);
                                }

                                @Override
                                public void onError(String error) {
                                    activityRef.get().reloadMessages(error);
                                }
                            });
                        } else { //多对一聊天处理
                            Logger.log(TAG, "多对一聊天处理");
                            if (activityRef.get().binder != null) {
                                ThreadPoolUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            activityRef.get().binder.fetchMessages(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId2, "1",
                                                                                            YjbApplication.getInstance().getSpUtil().getUserId(),
                                                                                            YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),
                                                                                            "api/message.php", true, messageId2, true);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            GetMessageListPresenter getMessageList = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId2, "1",
                                    YjbApplication.getInstance().getSpUtil().getUserId(),
                                    YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),
                                    "api/message.php", true, messageId2);
                            getMessageList.setChatForeground(false);
                            getMessageList.setStatusCallback(new GetMessageListPresenter.StatusListener() {
                                @Override
                                public void onMessage(ChatMessage message) {
                                    activityRef.get().showNotification(message);
                                }

                                @Override
                                public void onError(String error) {
                                    activityRef.get().onSendFailed(error);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.log(TAG, e.toString());
            }

        }
    }

    public interface ChatMessageListener {
        void onReady();
        void onStatusChanged(StatusInfo statusInfo);
    }
}
