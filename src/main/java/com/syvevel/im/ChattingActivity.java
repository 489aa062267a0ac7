/*
 * Runs a one-to-one chat screen for the friend id named in the launching intent. It loads the
 * stored conversation into a list and sends text, voice, image, video and emoji messages. Each
 * outgoing item is built by createMessage and shown at once. Items with files are uploaded first,
 * then every item goes to a bound message service through sendMessageViaBinder. The service
 * answers through IpcMessageCallback, which routes to onSendSuccess2 or markSendFailed. Incoming
 * messages arrive through that callback or a broadcast receiver, are stored through the shared
 * YjbApplication.messageDao, and are appended on the UI thread (or parked in pendingMessages while
 * an older page loads), with most list changes echoed to the static messageListener. onCreate must
 * run findViews before the other setup steps, because those read the views, user settings and
 * friend id it stores.
 */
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
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import com.tools.UrlClickSpan;
import android.widget.AbsListView;
import com.syvevel.unread.UnReadMsgGroupDispatcher;
import com.syvevel.im.Presenter.Im.recent.MsgHandlerUtils;
import com.syvevel.im.Presenter.Im.recent.ResendMsgUtils;
import com.syvevel.im.utils.ThreadPoolUtils;
import java.util.concurrent.Callable;
import android.os.AsyncTask;
import com.syvevel.im.utils.ToastUtils;
import com.syvevel.im.voice.AudioPlayer;
import com.syvevel.unread.AckUnlineMsgSender;
import java.util.HashSet;
import java.util.Set;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import com.syvevel.im.module.emotions.ChattingFaceDownloadAc;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.VibratorUtils;
import compress.image.core.ImageCompressor;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.json.JsonHelper;
import com.tools.TimeUtil;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.newpage.MainActivity2;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;
import com.syvevel.im.MyFragmentPagerAdapter;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenterWithListener;
import android.util.TypedValue;
import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.bean.FaceDownloadInfo;
import com.syvevel.im.bean.UserEmoji;
import com.syvevel.im.server.BinderPool;
import com.syvevel.request.EmojiListFetcher;
import android.os.Process;
import android.util.Log;
import com.syvevel.im.bean.MessageSession;
import com.syvevel.unread.UnReadMsgPersonalDispatcher;
import java.util.Map;

/**
 * Implements the listener interfaces of the emoji pages, the record button, the chat presenters,
 * the websocket notice dispatcher and several other screens, so those components call straight
 * back into this activity. Several of them are registered through static setters in initFacePagers
 * and initGridMenu, which is why these interfaces appear here rather than on separate listener
 * objects.
 */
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
    /**
     * Request code handed to MultiImageSelector from the more-panel grid. It equals
     * REQUEST_CODE_SHOWALBUM (0x100 is 256), so the selector's result lands in the album case of
     * onActivityResult.
     */
    public static final int REQUEST_MULTI_IMAGE = 256;
        /**
         * Used to start VideoRecordActivity. The value 200 matches
         * RECORD_VIDEO_REQUEST_CODE_PICK_VIDEO2, which is the case in onActivityResult that
         * handles the recorded video.
         */
        private static final int REQUEST_VIDEO_RECORD = 200;
        /**
         * Used by openImagePicker. It equals CAMERA_RESULT (12), so a picked gallery image is
         * resolved through the media store query in that case of onActivityResult.
         */
        private static final int REQUEST_PICK_IMAGE = 12;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }

        /**
         * Empty. A grant is acted on only through the annotated methods being rerun by
         * EasyPermissions.
         */
        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            // 已获得对应权限的回调
        }

        /**
         * Empty as well, so a refusal leaves the record button with its label only and no recorder
         * attached.
         */
        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            // 拒绝对应权限的回调
        }

    /**
     * 申请录音权限
     */
    @AfterPermissionGranted(1)
    private void requestVoicePermission() {
        // REQUEST_CODE is 1, the same value as the @AfterPermissionGranted annotation on this
        // method, so EasyPermissions calls it again once both audio and storage are granted. On
        // that second call hasPermissions is true and nothing more is requested.
        String[] perms = {Manifest.permission.RECORD_AUDIO
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions( this, getResources().getString(R.string.voice_recording), REQUEST_CODE, perms);
        }
    }

    /**
     * 申请拍照权限
     */
    @AfterPermissionGranted(2)
    private void requestCameraPermission() {
        // Requests with MODE_REMOTE (2) to match @AfterPermissionGranted(2). Both camera and
        // storage must be granted before the method is rerun.
        String[] perms = {Manifest.permission.CAMERA
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions( this, getResources().getString(R.string.open_camera), MODE_REMOTE, perms);
        }
    }

    /**
     * Type of the static actionCallback and refreshListener hooks, which other screens set.
     */
    public interface ActionCallback{
       void onAction();
    }

    public interface OnTriggerListener {
        void onTrigger();
    }

    /**
     * Receives the message service's callbacks across the binder. It holds the activity only
     * through a WeakReference, so the service keeping this stub does not keep a finished screen
     * alive. Each method that touches the activity checks the reference and posts its work with
     * runOnUiThread, since these calls may arrive off the main thread.
     */
    static class IpcMessageCallback extends MessageReceiver.MessageReceiverStub {
        private WeakReference<ChattingActivity> activityRef;

        IpcMessageCallback(ChattingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Stores an incoming message and shows it. The message is saved under the current user
         * identifier, and when save reports success the same message is passed to update too. The
         * database work runs on the calling thread; only appendMessage is posted to the UI thread.
         */
        @Override
        public void receiveMessage(final ChatMessage message) {
            Logger.log(TAG, "IPC 返回的数据======= 所在的进程ID " + Process.myPid());
            Logger.log(TAG, "***********************onMessageReceived**所在线程**********************" + Thread.currentThread().getName());
            Logger.log(TAG, "IPC 返回的数据=======  " + message);

            // The shared DAO is created lazily by whichever caller reaches it first. This path
            // keys it by the user identifier, while several others key it by the user id.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            }
            boolean answer = YjbApplication.messageDao.save(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), message);
            if (answer) {
                YjbApplication.messageDao.update(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), message);
            }

            // A collected activity skips only the display step; the message has already been
            // stored above.
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().appendMessage(message);
                    }
                });
            }
        }

        /**
         * A notice string triggers reloadMessages, which reloads the newest 50 stored messages
         * unless the string is "sendError", in which case it only logs.
         */
        @Override
        public void receiveNotice(final String s) {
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

        /**
         * Result of a send made through sendMessageViaBinder. response is the server's JSON reply
         * and message is the local item that was shown in the sending state.
         */
        @Override
        public void receiveMessageFrom(final String response, final ChatMessage message) {
            Logger.log(TAG, "onMessageSendCallBack 所在的进程ID " + Process.myPid());
            Logger.log(TAG, "IPC 返回的数据=======  " + response);

            Logger.log(TAG, "***********************onMessageSendCallBack**所在线程**********************" + Thread.currentThread().getName());
            Logger.log(TAG, "IPC 返回的数据=======  " + response);
            Logger.log(TAG, "IPC 返回的数据======= chatMessage " + message);

            // Only a reply whose code field is "200" counts as success. An empty reply or any
            // other code, for example "500", goes to markSendFailed, which keeps the message in
            // the list in the failed state.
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

        /**
         * Only logs the cancelled notice.
         */
        @Override
        public void cancelNotice(final String s) {
            Logger.log(TAG, "IPC 返回的数据=======  " + s);
        }

        /**
         * Batches delivered through this path have no effect on this screen.
         */
        @Override
        public void receiveBatch(List<ChatMessage> messages, List<MessageSession> mms, Map extras) {
        }

        /**
         * Handles a message routed to notification: it is stored with readed set to false and
         * surfaced through showNotification instead of being appended to this chat's list.
         */
        @Override
        public void updateMessage(final ChatMessage message) {
            Logger.log(TAG, "IPC 返回的数据   onMessageReceivedMany2One=======  " + message);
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

        /**
         * Errors for those notification-bound messages go to onSendFailed, which only logs the
         * "sendError" value.
         */
        @Override
        public void removeNotice(final String error) {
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
     * Handles the numbered broadcast actions 914, 919 and 941 that initFacePagers registers. The
     * activity is held weakly so a registered receiver does not pin a finished screen.
     */
    static class MessageBroadcastReceiver extends BroadcastReceiver {
        public Intent lastIntent = null;
        WeakReference<ChattingActivity> activityRef;

        public MessageBroadcastReceiver(ChattingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * All work is inside one try, so a bad extra or a missing friend id ends the broadcast
         * with a log line.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // A collected activity turns the receiver into a no-op.
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }

                // The action string is parsed as a number. A non-numeric action throws here and
                // lands in the catch below, which only logs it.
                switch (Integer.valueOf(intent.getAction())) {
                    // Action 941 logs its data extra; it changes nothing on screen.
                    case 941:
                        Logger.log(TAG, "data=" + intent.getStringExtra("data"));
                        if (!TextUtils.isEmpty(intent.getStringExtra("data")) && !intent.getStringExtra("data").equals("sendError")) {
                            if (JsonHelper.getString2(intent.getStringExtra("data"), "code").equals("500")) {
                            }
                        }
                        break;
                    // Carries recv_id and message_id. When recv_id is this screen's friend, the
                    // fetched messages are shown; otherwise the fetch runs with the extra true
                    // flag and its results become notifications.
                    case 914:
                        final String recvId = intent.getStringExtra("recv_id");
                        final String messageId = intent.getStringExtra("message_id");
                        Logger.log(TAG, "----单聊获取消息列表------recv_id=" + recvId);
                        Logger.log(TAG, "----单聊获取消息列表------message_id=" + messageId);
                        // friendId comes from the launching intent. If it is null this call throws
                        // and the whole broadcast is only logged.
                        if (activityRef.get().friendId.equals(recvId)) {
                            // The binder call is a blocking IPC, so it runs on the thread pool. It
                            // is skipped while the service is not bound yet or after it died.
                            if (activityRef.get().binder != null) {
                                ThreadPoolUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            activityRef.get().binder.getLineMsg(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId, "1",
                                                                                            YjbApplication.getInstance().getSpUtil().getUserId(),
                                                                                            YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),
                                                                                            "api/message.php", true, messageId);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // A presenter is also prepared with the same arguments.
                            // setChatForeground(true) and the message callback send its messages
                            // to appendMessage and its errors to a full reload.
                            GetMessageListPresenter getMessageList = new GetMessageListPresenter(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId, "1",
                                                                                                        YjbApplication.getInstance().getSpUtil().getUserId(),
                                                                                                        YjbApplication.getInstance().getSpUtil().getTokenOrDefault(),
                                                                                                        "api/message.php", true, messageId);
                            getMessageList.setChatForeground(true);
                            getMessageList.setMessageCallback(new GetMessageListPresenter.MessageObserver() {
                                @Override
                                public void onMessage(ChatMessage message) {
                                    activityRef.get().appendMessage(message);
                                }

                                @Override
                                public void onMessageListError(String error) {
                                    activityRef.get().reloadMessages(error);
                                }
                            });
                        } else { //多对一聊天处理
                            Logger.log(TAG, "多对一聊天处理");
                            // Same binder fetch as above, but through getLineMsgWithFlag with a
                            // final true argument.
                            if (activityRef.get().binder != null) {
                                ThreadPoolUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            activityRef.get().binder.getLineMsgWithFlag(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId, "1",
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
                            // Background variant: foreground false, and the status callback turns
                            // each message into a notification and each error into onSendFailed.
                            getMessageList.setChatForeground(false);
                            getMessageList.setStatusCallback(new GetMessageListPresenter.MessageListener() {
                                @Override
                                public void onMessage(ChatMessage message) {
                                    activityRef.get().showNotification(message);
                                }

                                @Override
                                public void onMessageListError(String error) {
                                    activityRef.get().onSendFailed(error);
                                }
                            });
                        }
                        break;
                    // Same flow as action 914, but the peer id is read from the from_user_id extra
                    // instead of recv_id.
                    case 919:
                        final String recvId2 = intent.getStringExtra("from_user_id");
                        final String messageId2 = intent.getStringExtra("message_id");
                        Logger.log(TAG, "---------个人红包消息来了，请接收-------recv_id=--" + recvId2);
                        Logger.log(TAG, "---------个人红包消息来了，请接收-------message_id2=--" + messageId2);
                        // Compared with the friend id in the same way, so only messages from the
                        // open chat are appended to the list.
                        if (activityRef.get().friendId.equals(recvId2)) {
                            if (activityRef.get().binder != null) {
                                ThreadPoolUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            activityRef.get().binder.getLineMsg(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId2, "1",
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
                                public void onMessageListError(String error) {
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
                                            activityRef.get().binder.getLineMsgWithFlag(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId2, "1",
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
                            getMessageList.setStatusCallback(new GetMessageListPresenter.MessageListener() {
                                @Override
                                public void onMessage(ChatMessage message) {
                                    activityRef.get().showNotification(message);
                                }

                                @Override
                                public void onMessageListError(String error) {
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

	/**
	 * Downloaded-emoji pages deliver the chosen image path here. It is sent as an emotion message
	 * labelled with the dynamic-expression string.
	 */
	@Override
	public void onEmojiSelected(String path) {
		Logger.log("ChattingActivity", "emotionUrls filePath=" + path);
		sendEmotion(path, getResources().getString(R.string.dynamic_expression));
	}

	/**
	 * Called when the set of downloaded emoji packs changes, so the pack tabs are rebuilt from the
	 * DAO.
	 */
	@Override
	public void onDataChanged() {
		loadDownloadedFaces();
	}

	/**
	 * Rebuilds the row of pack tabs from the stored download records. Each tab shows the pack icon
	 * and, when tapped, pages that pack's emojis eight at a time into FaceFragment pages under
	 * downloadedFacePager, with one indicator dot per page. Any failure is caught and logged.
	 */
	private void loadDownloadedFaces() {
		try {
			if (YjbApplication.messageDao == null) {
				YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
						YjbApplication.getInstance().getSpUtil().getUserId());
			}
			// A null list leaves the current tabs untouched; an empty list clears them and builds
			// none.
			ArrayList<FaceDownloadInfo> list = YjbApplication.messageDao.getFaceDownloadInfos();
			if (list != null) {
				if (faceAddImages != null && !faceAddImages.isEmpty()) {
					faceAddImages.clear();
				}
				if (faceTabLayout != null) {
					faceTabLayout.removeAllViews();
				}
				// faceAddImages is replaced with a fresh list so selectTab and resetDotBackgrounds
				// see only the tabs built in this pass.
				faceAddImages = new ArrayList<>();
				faceTabLayout.removeAllViews();
				for (FaceDownloadInfo info : list) {
					ImageView faceIcon = new ImageView(this);
					// 40 dp converted to pixels. On a display with density 3.0 this gives 120 px,
					// and the padding below is a fifth of it, 24 px on every side.
					int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0F, getResources().getDisplayMetrics());
					faceIcon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
					faceIcon.setPadding(iconSize / 5, iconSize / 5, iconSize / 5, iconSize / 5);
					Glide.with(YjbApplication.getInstance()).load("http://" + info.iconUrl).asBitmap().into(faceIcon);
					faceIcon.setClickable(true);
					// The click handler captures both the tab view and its pack record, so each
					// tab opens its own pack.
					faceIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ChattingActivity.this.defaultTab.setBackgroundColor(Color.parseColor("#ffffff"));
							ChattingActivity.this.cameraTab.setBackgroundColor(Color.parseColor("#ffffff"));
							ChattingActivity.this.collectTab.setBackgroundColor(Color.parseColor("#ffffff"));
							ChattingActivity.this.defaultTab.setBackgroundColor(Color.parseColor("#ffffff"));
							ChattingActivity.this.cameraTab.setBackgroundColor(Color.parseColor("#ffffff"));
							ChattingActivity.this.collectTab.setBackgroundColor(Color.parseColor("#ffffff"));
							// Highlights the tapped pack tab and whitens the other pack tabs; the
							// fixed tabs were set to white just before.
							ChattingActivity.this.selectTab(faceIcon, ChattingActivity.this.faceAddImages);
							// The pack's emoji list is read from the DAO at tap time, on the UI
							// thread, so emojis stored later appear without rebuilding the tab.
							ArrayList emojis = YjbApplication.messageDao.getFaceEmojis(info.id);
							Logger.log("ChattingActivity", "************" + emojis);
							if (emojis != null && emojis.size() > 0) {
								ArrayList dots = new ArrayList<>();
								if (ChattingActivity.this.downloadedDotLayout != null) {
									ChattingActivity.this.downloadedDotLayout.removeAllViews();
								}
								// defaultFacePanel and downloadedFacePanel are the same view (both
								// bound to rl_face_add2 in findViews), so the later VISIBLE call
								// wins. Reversing the order would hide the pack's pages.
								ChattingActivity.this.defaultFacePanel.setVisibility(View.GONE);
								ChattingActivity.this.faceContainer.setVisibility(View.GONE);
								ChattingActivity.this.customFacePanel.setVisibility(View.GONE);
								ChattingActivity.this.downloadedFacePanel.setVisibility(View.VISIBLE);
								ArrayList<Fragment> fragmentList = new ArrayList<>();
								// one page per eight emojis
								int pages;
								// Worked example: 19 emojis give 2 full pages (indices 0–7 and
								// 8–15), lastIndex ends at 15, and the remainder block adds a
								// third page with 16–18. 16 emojis give exactly 2 pages. 5 emojis
								// give 0 full pages and fall into the single-page block.
								if (emojis.size() / 8 == 0) {
									pages = 0;
								} else {
									pages = emojis.size() / 8;
								}
								int lastIndex = 0;
								for (int i = 0; i < pages; i++) {
									ImageView dot = new ImageView(ChattingActivity.this);
									int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
											ChattingActivity.this.getResources().getDisplayMetrics());
									dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
									// Only the first full page starts with the gray, selected dot.
									if (i == 0) {
										dot.setBackgroundResource(R.drawable.circle_gray_dot);
									} else {
										dot.setBackgroundResource(R.drawable.circle_white_dot);
									}
									FaceFragment fragment = new FaceFragment();
									ArrayList items = new ArrayList<>();
									// lastIndex keeps the last index placed on a full page, which
									// is where the remainder page resumes.
									for (int j = i * 8; j < (i + 1) * 8; j++) {
										items.add(emojis.get(j));
										lastIndex = j;
									}
									fragment.setItems(items);
									fragmentList.add(fragment);
									ChattingActivity.this.downloadedDotLayout.addView(dot);
									dots.add(dot);
								}
								// remaining emojis after the full pages
								if (pages > 0 && emojis.size() % 8 != 0) {
									ImageView dot = new ImageView(ChattingActivity.this);
									int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
											ChattingActivity.this.getResources().getDisplayMetrics());
									dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
									dot.setBackgroundResource(R.drawable.circle_white_dot);
									ChattingActivity.this.downloadedDotLayout.addView(dot);
									dots.add(dot);
									FaceFragment fragment = new FaceFragment();
									ArrayList items = new ArrayList<>();
									// Starts right after the last full page, e.g. at 16 when
									// lastIndex is 15.
									for (int j = lastIndex + 1; j < emojis.size(); j++) {
										items.add(emojis.get(j));
									}
									fragment.setItems(items);
									fragmentList.add(fragment);
									pages++;
								}
								// fewer than eight emojis: a single page
								if (pages == 0) {
									ImageView dot = new ImageView(ChattingActivity.this);
									int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
											ChattingActivity.this.getResources().getDisplayMetrics());
									dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
									dot.setBackgroundResource(R.drawable.circle_gray_dot);
									ChattingActivity.this.downloadedDotLayout.addView(dot);
									dots.add(dot);
									FaceFragment fragment = new FaceFragment();
									ArrayList items = new ArrayList<>();
									// Fewer than eight emojis all go onto this single page, whose
									// dot starts gray.
									for (int j = 0; j < emojis.size(); j++) {
										items.add(emojis.get(j));
									}
									fragment.setItems(items);
									fragmentList.add(fragment);
									pages++;
								}
								// The dots list is captured by the listener, so the gray dot
								// follows the page the user swipes to.
								ChattingActivity.this.downloadedFacePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
									@Override
									public void onPageSelected(int position) {
										ChattingActivity.this.setCurrentPageDot(position, dots);
									}

									@Override
									public void onPageScrolled(int position, float offset, int offsetPixels) {
									}

									@Override
									public void onPageScrollStateChanged(int state) {
									}
								});
								// A new adapter replaces any earlier pack's pages in the same
								// pager.
								ChattingActivity.this.downloadedFacePager.setAdapter(new MyFragmentPagerAdapter(ChattingActivity.this.getSupportFragmentManager(),
										fragmentList));
								// The limit equals the page count, so every page stays created
								// while the user swipes across the pack.
								ChattingActivity.this.downloadedFacePager.setOffscreenPageLimit(pages);
							}
						}
					});
					faceTabLayout.addView(faceIcon);
					faceAddImages.add(faceIcon);
				}
			}
		} catch (Exception e) {
			Logger.log("ChattingActivity", "\u83b7\u53d6\u6dfb\u52a0\u8868\u60c5\u5f02\u5e38----" + e.toString());
		}
	}

	/**
	 * Turns every dot white, then the one at page gray. A page index outside the list throws and
	 * is only logged.
	 */
	public void setCurrentPageDot(int page, ArrayList<ImageView> dots) {
		Logger.log("ChattingActivity", "setCurPageFace------------>");
		try {
			for (ImageView dot : dots) {
				dot.setImageResource(R.drawable.circle_white_dot);
			}
			dots.get(page).setImageResource(R.drawable.circle_gray_dot);
		} catch (Exception e) {
			Logger.log("ChattingActivity", e.toString());
		}
	}

	/**
	 * Compares by identity, so only the exact ImageView passed in gets the gray #e5e5e5 background
	 * and every other tab turns white.
	 */
	public void selectTab(ImageView selected, ArrayList<ImageView> tabs) {
		try {
			for (ImageView tab : tabs) {
				if (tab == selected) {
					tab.setBackgroundColor(Color.parseColor("#e5e5e5"));
					continue;
				}
				tab.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		} catch (Exception e) {
			Logger.log("ChattingActivity", e.toString());
		}
	}

	/**
	 * Whitens every downloaded-pack tab; the fixed tabs call this when they take the selection. A
	 * null or empty list does nothing.
	 */
	public void resetDotBackgrounds(ArrayList<ImageView> list) {
		try {
			if (list != null && !list.isEmpty()) {
				for (ImageView imageView : list) {
					imageView.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
		} catch (Exception e) {
			Logger.log("ChattingActivity", e.toString());
		}
	}

	/**
	 * Builds the collected-emoji pages in customPager. On success the pages show one fixed leading
	 * entry followed by the collected emojis from the DAO; on error, only the collected emojis.
	 * Both paths page the list eight at a time in the same way as loadDownloadedFaces.
	 */
	private void loadRemoteEmojis() {
		try {
			// Sends the stored token and user id. The listeners set below must be attached before
			// fetch() at the end of the method.
			EmojiListFetcher request = new EmojiListFetcher(userInfo.getToken(), userInfo.getUserId(), "Android", "api/emoji.php");
			request.setEmojiListListener(new EmojiListFetcher.EmojiListListener() {
				@Override
				public void onEmojiList(ArrayList<UserEmoji> result) {
					if (YjbApplication.messageDao == null) {
						YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
								YjbApplication.getInstance().getSpUtil().getUserId());
					}
					// The fixed entry always goes first, so on success the list is never empty and
					// the size check below always passes.
					ArrayList emojis = new ArrayList<>();
					emojis.add("cdn.example/api/uploads/1488597397.png");
					emojis.addAll(YjbApplication.messageDao.getCollectedEmojis());
					Logger.log("ChattingActivity", "************" + emojis);
					if (emojis != null && emojis.size() > 0) {
						ArrayList dots = new ArrayList<>();
						ChattingActivity.this.customDotLayout.removeAllViews();
						// These four calls leave only customFacePanel (rl_face_add3) visible,
						// because none of the hidden names refer to that view.
						ChattingActivity.this.defaultFacePanel.setVisibility(View.GONE);
						ChattingActivity.this.faceContainer.setVisibility(View.GONE);
						ChattingActivity.this.downloadedFacePanel.setVisibility(View.GONE);
						ChattingActivity.this.customFacePanel.setVisibility(View.VISIBLE);
						ArrayList<Fragment> fragmentList = new ArrayList<>();
						int pages;
						// Same paging arithmetic as in loadDownloadedFaces: 9 entries give one
						// full page of 8 plus a remainder page with index 8.
						if (emojis.size() / 8 == 0) {
							pages = 0;
						} else {
							pages = emojis.size() / 8;
						}
						int lastIndex = 0;
						for (int i = 0; i < pages; i++) {
							ImageView dot = new ImageView(ChattingActivity.this);
							int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
									ChattingActivity.this.getResources().getDisplayMetrics());
							dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
							if (i == 0) {
								dot.setBackgroundResource(R.drawable.circle_gray_dot);
							} else {
								dot.setBackgroundResource(R.drawable.circle_white_dot);
							}
							FaceFragment fragment = new FaceFragment();
							ArrayList items = new ArrayList<>();
							for (int j = i * 8; j < (i + 1) * 8; j++) {
								items.add(emojis.get(j));
								lastIndex = j;
							}
							fragment.setItems(items);
							// Full pages get their page index as category, the remainder page gets
							// none, and a single page gets category 0.
							fragment.setCategory(i);
							fragmentList.add(fragment);
							ChattingActivity.this.customDotLayout.addView(dot);
							dots.add(dot);
						}
						if (pages > 0 && emojis.size() % 8 != 0) {
							ImageView dot = new ImageView(ChattingActivity.this);
							int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
									ChattingActivity.this.getResources().getDisplayMetrics());
							dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
							dot.setBackgroundResource(R.drawable.circle_white_dot);
							ChattingActivity.this.customDotLayout.addView(dot);
							dots.add(dot);
							FaceFragment fragment = new FaceFragment();
							ArrayList items = new ArrayList<>();
							for (int j = lastIndex + 1; j < emojis.size(); j++) {
								items.add(emojis.get(j));
							}
							fragment.setItems(items);
							fragmentList.add(fragment);
							pages++;
						}
						if (pages == 0) {
							ImageView dot = new ImageView(ChattingActivity.this);
							int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
									ChattingActivity.this.getResources().getDisplayMetrics());
							dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
							dot.setBackgroundResource(R.drawable.circle_gray_dot);
							ChattingActivity.this.customDotLayout.addView(dot);
							dots.add(dot);
							FaceFragment fragment = new FaceFragment();
							ArrayList items = new ArrayList<>();
							for (int j = 0; j < emojis.size(); j++) {
								items.add(emojis.get(j));
								Logger.log("ChattingActivity", (String) emojis.get(j));
							}
							fragment.setItems(items);
							fragment.setCategory(0);
							fragmentList.add(fragment);
							pages++;
						}
						ChattingActivity.this.customPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								ChattingActivity.this.setCurrentPageDot(position, dots);
							}

							@Override
							public void onPageScrolled(int position, float offset, int offsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});
						ChattingActivity.this.customPager.setAdapter(new MyFragmentPagerAdapter(ChattingActivity.this.getSupportFragmentManager(),
								fragmentList));
						// Keeps every collected page alive while swiping.
						ChattingActivity.this.customPager.setOffscreenPageLimit(pages);
					}
				}
			});
			// on failure, show the locally collected emojis
			request.setErrorListener(new EmojiListFetcher.EmojiErrorListener() {
				@Override
				public void onError(String error) {
					if (YjbApplication.messageDao == null) {
						YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
								YjbApplication.getInstance().getSpUtil().getUserId());
					}
					// Error path: only the collected emojis. A null or empty list leaves
					// customPager as it was.
					ArrayList emojis = YjbApplication.messageDao.getCollectedEmojis();
					Logger.log("ChattingActivity", "************" + emojis);
					if (emojis != null && emojis.size() > 0) {
						ArrayList dots = new ArrayList<>();
						ChattingActivity.this.customDotLayout.removeAllViews();
						ChattingActivity.this.defaultFacePanel.setVisibility(View.GONE);
						ChattingActivity.this.faceContainer.setVisibility(View.GONE);
						ChattingActivity.this.downloadedFacePanel.setVisibility(View.GONE);
						ChattingActivity.this.customFacePanel.setVisibility(View.VISIBLE);
						ArrayList<Fragment> fragmentList = new ArrayList<>();
						int pages;
						if (emojis.size() / 8 == 0) {
							pages = 0;
						} else {
							pages = emojis.size() / 8;
						}
						int lastIndex = 0;
						for (int i = 0; i < pages; i++) {
							ImageView dot = new ImageView(ChattingActivity.this);
							int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
									ChattingActivity.this.getResources().getDisplayMetrics());
							dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
							if (i == 0) {
								dot.setBackgroundResource(R.drawable.circle_gray_dot);
							} else {
								dot.setBackgroundResource(R.drawable.circle_white_dot);
							}
							FaceFragment fragment = new FaceFragment();
							ArrayList items = new ArrayList<>();
							for (int j = i * 8; j < (i + 1) * 8; j++) {
								items.add(emojis.get(j));
								lastIndex = j;
							}
							fragment.setItems(items);
							fragmentList.add(fragment);
							ChattingActivity.this.customDotLayout.addView(dot);
							dots.add(dot);
						}
						if (pages > 0 && emojis.size() % 8 != 0) {
							ImageView dot = new ImageView(ChattingActivity.this);
							int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
									ChattingActivity.this.getResources().getDisplayMetrics());
							dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
							dot.setBackgroundResource(R.drawable.circle_white_dot);
							ChattingActivity.this.customDotLayout.addView(dot);
							dots.add(dot);
							FaceFragment fragment = new FaceFragment();
							ArrayList items = new ArrayList<>();
							for (int j = lastIndex + 1; j < emojis.size(); j++) {
								items.add(emojis.get(j));
							}
							fragment.setItems(items);
							fragmentList.add(fragment);
							pages++;
						}
						if (pages == 0) {
							ImageView dot = new ImageView(ChattingActivity.this);
							int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2.0F,
									ChattingActivity.this.getResources().getDisplayMetrics());
							dot.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));
							dot.setBackgroundResource(R.drawable.circle_gray_dot);
							ChattingActivity.this.customDotLayout.addView(dot);
							dots.add(dot);
							FaceFragment fragment = new FaceFragment();
							ArrayList items = new ArrayList<>();
							for (int j = 0; j < emojis.size(); j++) {
								items.add(emojis.get(j));
							}
							fragment.setItems(items);
							fragmentList.add(fragment);
							pages++;
						}
						ChattingActivity.this.customPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								ChattingActivity.this.setCurrentPageDot(position, dots);
							}

							@Override
							public void onPageScrolled(int position, float offset, int offsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});
						ChattingActivity.this.customPager.setAdapter(new MyFragmentPagerAdapter(ChattingActivity.this.getSupportFragmentManager(),
								fragmentList));
						ChattingActivity.this.customPager.setOffscreenPageLimit(pages);
					}
				}
			});
			request.fetch();
		} catch (Exception e) {
			Logger.log("ChattingActivity", e.toString());
		}
	}

	/**
	 * Called when the collected-emotions screen is destroyed, so the collected pages are rebuilt
	 * with any changes made there.
	 */
	@Override
	public void release() {
		loadRemoteEmojis();
	}

	/**
	 * Clears the on-screen history after the friend-info screen clears the chat. The work is
	 * posted to the UI thread because it replaces the adapter; the listener receives an empty text
	 * message so a conversation list can show a blank preview.
	 */
	@Override
	public void onCleared() {
		Logger.log("ChattingActivity", "------------\u6e05\u7a7a\u804a\u5929\u8bb0\u5f55-------------");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// reset() is called on the last message before the list is emptied.
				if (ChattingActivity.this.messages.size() > 0) {
					ChattingActivity.this.messages.get(ChattingActivity.this.messages.size() - 1).reset();
				}
				ChattingActivity.this.messages.clear();
				ChattingActivity.this.chatAdapter = new ChatMessageAdapter(ChattingActivity.this, ChattingActivity.this.messages);
				ChattingActivity.this.messageList.setAdapter(ChattingActivity.this.chatAdapter);
				ChattingActivity.this.messageList.setSelection(ChattingActivity.this.messages.size() - 1);
				// buildTextMessage("", null) dates the empty preview with the current time.
				if (ChattingActivity.messageListener != null) {
					ChattingActivity.messageListener.onMessageRemoved(ChattingActivity.this.buildTextMessage("", (String) null));
				}
			}
		});
	}

	/**
	 * Fetches the message-service binder from BinderPool with code 1 on the thread pool, then
	 * links deathRecipient and registers serviceCallback. Until that finishes binder is null, and
	 * the callers that check it skip their IPC.
	 */
	private void bindChatService() {
		Logger.log("ChattingActivity",
				"setupService ======= \u6240\u5728\u7684\u8fdb\u7a0bID " + android.os.Process.myPid());
		Logger.log("ChattingActivity",
				"***********************setupService**\u6240\u5728\u7ebf\u7a0b**********************"
				+ Thread.currentThread().getName());
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// queryBinder runs off the main thread here, so a slow service start does not
				// block the UI.
				IBinder binder = BinderPool.getInstance(YjbApplication.getInstance()).queryBinder(1);
				ChattingActivity.this.binder = MessageService.Stub.asInterface(binder);
				try {
					// Linking first means a service crash reaches deathRecipient, which drops the
					// binder and calls this method again.
					ChattingActivity.this.binder.asBinder().linkToDeath(deathRecipient, 0);
					ChattingActivity.this.binder.registerCallback(ChattingActivity.this.serviceCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

    /**
     * Pauses voice playback when the screen is no longer visible; onResume resumes it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
        AudioPlayer.pause();
            Logger.log("ChattingActivity", "用户不可见...........");
        }catch (Exception e){
            Logger.log("ChattingActivity",e.toString());
        }
    }

    /**
     * Only the "sendError" value is recognised, and only logged; any other value does nothing.
     */
    public void onSendFailed(String s) {
        try {
            if(!TextUtils.isEmpty(s)) {
                if (s.equals("sendError")) {
                    Logger.log("ChattingActivity", "网络差重发失败....");
                }
            }
        }catch (Exception e){
            Logger.log("ChattingActivity",e.toString());
        }
    }

    /**
     * Posts to the UI thread because deleteMessageId, cachedText and deleteMessageRequest are
     * shared with the HTTP callbacks that also run there.
     */
    @Override
    public void onChatRevokeFailed(final String msgId) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.log("ChattingActivity", "----ws del msg failed then http req to del msg ---");
                    // The websocket revoke failed, so the message is deleted over HTTP instead.
                    // isRecalling stays false, which makes onSuccess(String) perform the local
                    // deletion using deleteMessageId.
                    deleteMessageId = msgId;
                    deleteMessageRequest = new DelMsgPresenter(ChattingActivity.this, deleteMessageId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                    cachedText = msgId;
                    deleteMessageRequest.delMsg();
                }
            });
        }catch (Exception e){
            Logger.log("ChattingActivity",e.toString());
        }
    }

    /**
     * 通过接口删除服务器上的消息，然后删除本地消息并插入撤回提示
     * @param msgId 消息id
     */
    @Override
    public void onChatRevokeSucceeded(final String msgId) {
        // Everything below runs on the UI thread: the delete request, the list rebuild and the
        // adapter swap all touch shared screen state.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     cachedText = msgId;
                     // This must be set before the request starts, so that onSuccess(String) only
                     // sends the notice and skips the second local delete.
                     isRecalling = true;
                    deleteMessageRequest = new DelMsgPresenter(ChattingActivity.this, msgId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                    deleteMessageRequest.delMsg();

                    Logger.log("ChattingActivity", "----ws del msg notice Success then del msg at local 同时删除服务器上的消息 ---");
                    // Lazy DAO creation, here keyed by the user id from the settings.
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), YjbApplication.getInstance().getSpUtil().getUserId());
                    }
                    // Only when the local row is actually deleted is the recall notice inserted.
                    // An unknown id changes nothing on screen.
                    if (YjbApplication.messageDao.deleteMessage(msgId)) {
                        ChatMessage chatmsg = createRecallMessage();

                        // Reloads the newest 50 stored messages for this friend instead of editing
                        // the list in place, then appends the recall notice and sorts.
                        List<ChatMessage> msgs = YjbApplication.messageDao.queryMessages(userInfo.getUserId(), friendId, 1, 50, false, 1);
                        if (msgs != null && msgs.size() > 0) {
                            if(!messages.isEmpty())
                                messages.clear();
                            messages.addAll(msgs);
                            if(messages.size()>0) {
                                messages.add(chatmsg);
                                // Sorting compares getDateStr() as plain text. That yields time
                                // order only when all date strings share one zero-padded layout
                                // such as yyyy-MM-dd HH:mm:ss.
                                Collections.sort(messages, new Comparator() {
                                    public int compare(Object arg0, Object arg1) {
                                        ChatMessage hashMap0 = (ChatMessage) arg0;
                                        ChatMessage hashMap1 = (ChatMessage) arg1;
                                        return compareByTime(hashMap0, hashMap1);
                                    }

                                    public int compareByTime(ChatMessage hashMap0, ChatMessage hashMap1) {
                                        int flag = hashMap0.getDateStr().compareTo(hashMap1.getDateStr());
                                        return flag;
                                    }
                                });
                                // A new adapter is created over the rebuilt list, and the view
                                // jumps to the last item, which after sorting is the newest
                                // message.
                                chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                                messageList.setAdapter(chatAdapter);
                                messageList.setSelection(messages.size() - 1);
                                if (messageListener != null) {
                                    Logger.log("ChattingActivity", "消息聊天界面回调---------刷新消息列表");
                                    messageListener.onMessageRemoved(chatmsg);
                                }
                                // The notice is stored and becomes the friend's latest entry in
                                // the recent-chat table.
                                YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil().getUserId(), chatmsg);
                                YjbApplication.messageDao.updateRecentChat(YjbApplication.getInstance().getSpUtil().getUserId(), chatmsg);
                            }
                        } else {
                            // With no stored messages left, the notice is added to the current
                            // list as it stands and sorted in.
                            messages.add(chatmsg);
                            Collections.sort(messages, new Comparator() {
                                public int compare(Object arg0, Object arg1) {
                                    ChatMessage hashMap0 = (ChatMessage) arg0;
                                    ChatMessage hashMap1 = (ChatMessage) arg1;
                                    return compareByTime(hashMap0, hashMap1);
                                }

                                public int compareByTime(ChatMessage hashMap0, ChatMessage hashMap1) {
                                    int flag = hashMap0.getDateStr().compareTo(hashMap1.getDateStr());
                                    return flag;
                                }
                            });
                            chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                            messageList.setAdapter(chatAdapter);
                            messageList.setSelection(messages.size() - 1);
                            Logger.log("ChattingActivity", "消息聊天界面回调---------刷新消息列表");
                            if (messageListener != null) {
                                messageListener.onMessageRemoved(chatmsg);
                            }
                            YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil().getUserId(), chatmsg);
                            YjbApplication.messageDao.updateRecentChat(YjbApplication.getInstance().getSpUtil().getUserId(), chatmsg);
                        }
                    }

                }
            });
        }catch (Exception e){
            Logger.log("ChattingActivity",e.toString());
        }
    }
    /**
     * Builds the local withdrawn-message notice as sent by the current user to friendId.
     * setNickname is called twice; the second value, from getNickName(), is the one kept.
     */
    private ChatMessage createRecallMessage() {
        ChatMessage recallMessage = new ChatMessage();
        recallMessage.setRevocationMsg(true);
        recallMessage.setMessage(getResources().getString(R.string.withdrawn_msg));
        recallMessage.setNickname(userInfo.getNick());

        recallMessage.setUserId(userInfo.getUserId());
        recallMessage.setFrom(userInfo.getUserId());
        recallMessage.setTo(chatUserName);
        recallMessage.setTouserid(friendId);
        recallMessage.setFrouserid(userInfo.getUserIdentifier());
        recallMessage.setNickname(userInfo.getNickName());
        // setMsgId receives the current user id, the same pattern addMessage uses.
        recallMessage.setMsgId(userInfo.getUserId());
        recallMessage.setHeadImg(userInfo.getHeadImageUrl());

        recallMessage.setType(1);
        recallMessage.setMsgType("1");
        recallMessage.setReaded(true);
        // The current time in milliseconds serves as the notice's local id.
        recallMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Formatting to seconds and parsing back drops the milliseconds: a time 12,345 ms into
            // a minute becomes 12,000 ms into it. The same round trip appears wherever a message
            // date is set in this class.
            Date date = formatter.parse(formatter.format(System.currentTimeMillis()));
            recallMessage.setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // The display string is derived from the truncated date. A failure here leaves it
            // unset, but the notice is still returned.
            recallMessage.setShowTimeStr(TimeUtil.formatTime(formatter.format(recallMessage.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return recallMessage;
    }

    /**
     * 在本地消息列表里面找到被撤回的消息并替换为撤回提示
     * @param msgId 消息id
     */
    @Override
    public void onChatMessageRevoked(final String msgId) {
        // Handles a revoke made by the peer. The sender's display data is looked up before the
        // stored row is deleted, while the row still exists.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String froUserId = null;
                    Logger.log("ChattingActivity", "----received ws del msg notice  then del msg at local  ---");
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), YjbApplication.getInstance().getSpUtil().getUserId());
                    }
                    // A null map leaves all names null, so the notice text starts with "null".
                    HashMap<String,String> map =  YjbApplication.messageDao.getMessageUserInfo(msgId);
                    String user_name =null;
                    String nickName =null;
                    String friend_mark =null;
                    if(null != map){
                         user_name = map.get("user_name");
                         nickName = map.get("nick_name");
                         friend_mark = map.get("friend_mark");
                         String toUserId = map.get("toUserId");
                         froUserId = map.get("froUserId");

                    }
                    // Nothing happens on screen unless the local row was really deleted.
                    if (YjbApplication.messageDao.deleteMessage(msgId)) {
                        ChatMessage message = new ChatMessage();
                        message.setRevocationMsg(true);
                        // Label order: friend mark if set, else nickname, else user name. For
                        // example, an empty mark and a nickname N produce N followed by the
                        // withdrawn text.
                        message.setMessage((TextUtils.isEmpty(friend_mark) ? (TextUtils.isEmpty(nickName) ? user_name : nickName) : friend_mark) + "撤回了一条消息");
                        message.setNickname(userInfo.getNick());
                        message.setUserId(userInfo.getUserId());

                        message.setFrom(userInfo.getUserId());
                        message.setTo(user_name);
                        message.setTouserid(userInfo.getUserIdentifier());
                        message.setFrouserid(friendId);

                        message.setNickname(TextUtils.isEmpty(nickName)?"":nickName);
                        message.setMsgId(TextUtils.isEmpty(user_name)?"":user_name);
                        message.setFriendMark(TextUtils.isEmpty(friend_mark)?"":friend_mark);
                        // froUserId stays null when no row info was found, and getFriendInfo then
                        // receives null.
                        message.setHeadImg((String) YjbApplication.messageDao.getFriendInfo(froUserId).get("headImg"));

                        message.setType(1);
                        message.setMsgType("1");
                        message.setReaded(true);
                        // A fresh millisecond id, distinct from the revoked message's id.
                        message.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date = formatter.parse(formatter.format(System.currentTimeMillis()));
                            message.setDate(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        try {
                            message.setShowTimeStr(TimeUtil.formatTime(formatter.format(message.getDate())));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        //把本地消息更新
                        int size = messages.size();
                        // Only the first message whose local id matches is removed. The notice is
                        // then appended at the end without sorting.
                        for(int i=0;i<size;i++){
                            if(messages.get(i).getMsgIdAlt().equals(msgId)){
                                ChatMessage oldMsg = messages.get(i);
                                messages.remove(oldMsg);
                                break;
                            }
                        }
                        messages.add(message);
                        // Reuses the adapter when one exists; otherwise one is created and the
                        // list scrolls to the end.
                        if(chatAdapter!=null){
                            chatAdapter.notifyDataSetChanged();
                        }else {
                            chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                            messageList.setAdapter(chatAdapter);
                            messageList.setSelection(messages.size() - 1);
                        }
                        if (messageListener != null) {
                            Logger.log("ChattingActivity", "消息聊天界面回调---------刷新消息列表");
                            messageListener.onMessageAdded(message);
                        }
                        // The notice is stored and becomes the friend's latest entry in the
                        // recent-chat table.
                        YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil().getUserId(), message);
                        YjbApplication.messageDao.updateRecentChat(YjbApplication.getInstance().getSpUtil().getUserId(), message);
                        // Any voice playback is paused and released.
                        AudioPlayer.pause();
                        AudioPlayer.release();

                    }
                }
            });

        }catch (Exception e){
            Logger.log("ChattingActivity", e.toString());
        }

    }

    /**
     * Completion of the HTTP delete started by one of the revoke paths. It always sends a revoke
     * notice for cachedText to the friend first; isRecalling then decides whether the local
     * deletion still has to happen here.
     */
    @Override
    public void onSuccess(String status) {
        try {
            // The notice is message type "100" with cachedText as its content field, sent through
            // ImSendMsgPresenter rather than the bound service.
            emotionPresenter = new ImSendMsgPresenter(userInfo.getUserIdentifier(), friendId, 1, "撤销消息", "", "", "100", "", "", cachedText, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
            emotionPresenter.send();
            // Reset here so the next revoke starts in the fallback mode.
            if(isRecalling) {
                isRecalling = false;
                AudioPlayer.pause();
                AudioPlayer.release();
                Logger.log("ChattingActivity", "--ws 撤销发送成功  返回---");
                return;
            }
            Logger.log("ChattingActivity", "----received ws del msg notice  then del msg at local  ---");
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), YjbApplication.getInstance().getSpUtil().getUserId());
            }
            if (YjbApplication.messageDao.deleteMessage(deleteMessageId)) {
                // The revoked message leaves the list too, as in the group chat's fallback.
                for (int i = 0; i < messages.size(); i++) {
                    if (deleteMessageId.equals(messages.get(i).getMsgIdAlt())) {
                        messages.remove(i);
                        break;
                    }
                }
                // The notice uses the current user as sender, as on the websocket path.
                ChatMessage chatmsg = createRecallMessage();

                messages.add(chatmsg);
                Collections.sort(messages, new Comparator() {
                    public int compare(Object arg0, Object arg1) {
                        ChatMessage hashMap0 = (ChatMessage) arg0;
                        ChatMessage hashMap1 = (ChatMessage) arg1;
                        return compareByTime(hashMap0, hashMap1);
                    }

                    public int compareByTime(ChatMessage hashMap0, ChatMessage hashMap1) {
                        int flag = hashMap0.getDateStr().compareTo(hashMap1.getDateStr());
                        return flag;
                    }
                });
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                } else {
                    chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                    messageList.setAdapter(chatAdapter);
                }
                // The notice is scrolled into view only when the user was already at the bottom.
                if (autoScroll2) {
                    messageList.setSelection(messages.size() - 1);
                }

                Logger.log("ChattingActivity", "消息聊天界面回调---------刷新消息列表");
                if (messageListener != null) {
                    messageListener.onMessageRemoved(chatmsg);
                }
                YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil().getUserId(), chatmsg);
                YjbApplication.messageDao.updateRecentChat(YjbApplication.getInstance().getSpUtil().getUserId(), chatmsg);
                AudioPlayer.pause();
                AudioPlayer.release();

            }
        } catch (Exception e) {
            Logger.log("ChattingActivity", e.toString());
        }finally {
            if(null != deleteMessageRequest){
                deleteMessageRequest = null;
            }
        }
    }

    /**
     * Static hooks set by other screens; they stay set across chat instances until replaced.
     */
    public static ActionCallback actionCallback;

    /**
     * Replaces any earlier callback; there is a single slot for the whole app.
     */
    public static void setReadyListener(ActionCallback actionCallback1) {
        actionCallback = actionCallback1;
    }
    public static ActionCallback refreshListener;

    /**
     * 刷新视图的listener
     */
    public interface ChangeListener {
        void onRefresh();
    }

    /**
     * Shows one incoming message. A message already in the list is dropped by contains(). While
     * isBusy is set, meaning an older page is loading, the message is parked in pendingMessages
     * and shown later. Only messages whose getType() is 1 are drawn, but the others still reach
     * messageListener.
     */
    private void appendMessage(ChatMessage chatMessage) {
        try {
            if (!messages.contains(chatMessage)) {
                // Parked messages are shown either by loadHistory, which reads the same list as
                // queuedMessages, or by releaseBusyAndFlushPending.
                if (isBusy) {
                    pendingMessages.add(chatMessage);
                } else {
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                userInfo.getUserId());
                    }
                    // The message is marked read before messageListener is told about it.
                    if (messageListener != null) {
                        Logger.log("ChattingActivity", "聊天界面回调---------刷新消息列表");
                        //更新消息列表页
                        chatMessage.setReaded(true);
                        messageListener.onMessageAdded(chatMessage);
                    }

                    // Only type 1 goes into the on-screen list.
                    if (chatMessage.getType() == 1) {

                        // A short vibration signals the message only when the user has scrolled
                        // away from the bottom; at the bottom the list scrolls to it instead.
                        if (!autoScroll2) {
                            VibratorUtils.vibrate5(300L);
                        }
                        try {
                            // Incoming messages take the friend's head image from the launching
                            // intent.
                            chatMessage.setHeadImg(headImage);
                            // Messages of type "3" keep their readed value; every other type is
                            // marked read.
                            if (!chatMessage.getMsgType().equals("3")) {
                                chatMessage.setReaded(true);
                            }
                            messages.add(chatMessage);
                            // Reuses the adapter when one exists, otherwise creates one; either
                            // way the list scrolls only when autoScroll2 is true.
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
                        } catch (Exception e) {
                            Logger.log("ChattingActivity", e.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("ChattingActivity", "接收消息刷新界面异常--3--->" + e.toString());
        }
    }

    /**
     * Reloads the newest 50 stored messages for this friend and rebuilds the adapter. The argument
     * is only checked for "sendError", which logs and skips the reload. An empty store leaves the
     * current list on screen.
     */
    public void reloadMessages(String isWhat) {
        try {
            if (!TextUtils.isEmpty(isWhat) && isWhat.equals("sendError")) {
                Logger.log("ChattingActivity", "网络差重发失败....");
            } else {
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                            userInfo.getUserId());
                }
                // The page and size arguments (1, 50, false, 1) are the same ones every full
                // reload in this class uses.
                List<ChatMessage> list = YjbApplication.messageDao.queryMessages(userInfo.getUserId(),
                        friendId, 1, 50, false, 1);
                if (list != null && list.size() > 0) {
                    List<ChatMessage> removeRepeatList = new ArrayList<ChatMessage>();
                    if (!messages.isEmpty()) {
                        messages.clear();
                    }
                    messages.addAll(list);
                    // Both branches keep every message; the loop only fills the friend's head
                    // image into incoming ones.
                    for (ChatMessage chatMes : messages) {
                        if (chatMes.isComing()) {
                            chatMes.setHeadImg(headImage);
                            removeRepeatList.add(chatMes);
                        } else {
                            removeRepeatList.add(chatMes);
                        }
                    }
                    if (removeRepeatList.size() > 0) {
                        messages.clear();
                        messages.addAll(removeRepeatList);
                        chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                        messageList.setAdapter(chatAdapter);
                        if (autoScroll2) {
                            messageList.setSelection(messages.size() - 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("ChattingActivity", e.toString());
        }
    }

    /**
     * Dispatches clicks from the bottom bar and the emoji tabs registered in bindListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This id is bound to voiceButton in findViews; it opens the friend info screen with
            // the friend's ids and names.
            case R.id.chatting_person:
                Intent intent = new Intent(ChattingActivity.this, ChattingOtherInfo.class);
                intent.putExtra("friend_id", friendId);
                intent.putExtra("user_name", friendUserName);
                if (!TextUtils.isEmpty(getIntent().getStringExtra("user_name_show"))) {
                    intent.putExtra("user_name_show", getIntent().getStringExtra("user_name_show"));
                }
                intent.putExtra("nick_name", getIntent().getStringExtra("nick_name"));
                intent.putExtra("head_img", headImage);
                // "user_name" is put twice. The second value, the intent's friend_user_name,
                // replaces friendUserName.
                intent.putExtra("user_name", getIntent().getStringExtra("friend_user_name"));
                intent.putExtra("type", "1");
                intent.putExtra("friend_user_name", friendUserName);
                startActivity(intent);
                break;
            // The more and face buttons share two toggles. firstLoad says whether the next
            // more-click opens the panel, and autoScroll whether the next face-click opens the
            // emoji panel. Each button resets the other's toggle, so switching panels opens the
            // new one on the first tap.
            case R.id.image_text_more:
                autoScroll = true;
                if (firstLoad) {
                    // 显示更多面板
                    hideKeyboard();
                    // panelLayout is the same view as facePanel and emojiPanel, so showing it here
                    // also makes the back key close it first.
                    panelLayout.setVisibility(View.VISIBLE);
                    emotionPanel.setVisibility(View.GONE);
                    rootLayout.setVisibility(View.VISIBLE);
                    bottomLayout2.setVisibility(View.VISIBLE);
                    faceChangeLayout.setVisibility(View.GONE);
                    collectFacePanel.setVisibility(View.GONE);
                    defaultFacePanel.setVisibility(View.GONE);
                    albumContainer.setVisibility(View.GONE);
                    faceButton.setImageResource(R.drawable.chatting_face_normal);
                    moreButton.setImageResource(R.drawable.chatting_more_pressed);
                    // Without the audio permission it asks for it and only labels the record
                    // button. The recorder is attached on a later opening, once the permission is
                    // held.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestVoicePermission();
                        recordButton.setText(getResources().getString(R.string.hold_talk));
                    } else {
                        audioRecorder = new AudioRecorder();
                        recordButton.setAudioRecord(audioRecorder);
                        recordButton.setRecordListener(this);
                    }
                    // The next more-click closes the panel.
                    firstLoad = false;
                } else {
                    // 隐藏更多面板
                    moreButton.setImageResource(R.drawable.chatting_more_normal);
                    rootLayout.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                    firstLoad = true;
                }
                break;
            case R.id.image_face_chat:
                // Resets the more-button toggle so the next more-click opens that panel.
                firstLoad = true;
                if (autoScroll) {
                    // The face pages are rebuilt on every opening, while initDots builds the dots
                    // only once because isLoading guards it.
                    initFacePages();
                    initDots();
                    setupFacePager();
                    hideKeyboard();
                    panelLayout.setVisibility(View.VISIBLE);
                    emotionPanel.setVisibility(View.VISIBLE);
                    defaultFacePanel.setVisibility(View.GONE);
                    albumContainer.setVisibility(View.GONE);
                    rootLayout.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                    faceChangeLayout.setVisibility(View.VISIBLE);
                    collectFacePanel.setVisibility(View.GONE);
                    defaultTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    collectTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    faceButton.setImageResource(R.drawable.chatting_face_pressed);
                    moreButton.setImageResource(R.drawable.chatting_more_normal);
                    autoScroll = false;
                } else {
                    faceButton.setImageResource(R.drawable.chatting_face_normal);
                    panelLayout.setVisibility(View.GONE);
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                    // The next face-click opens the emoji panel again.
                    autoScroll = true;
                }
                break;
            // Opens the emoji download screen; onResume rebuilds the pack tabs when the user comes
            // back.
            case R.id.lin_chatting_face_add:// 添加表情
                Intent intent2 = new Intent(ChattingActivity.this, ChattingFaceDownloadAc.class);
                startActivity(intent2);
                break;
            // Default tab: shows the built-in emoji panel, hides the others and clears any
            // pack-tab highlight.
            case R.id.lin_chatting_face_default:
                emotionPanel.setVisibility(View.VISIBLE);
                collectFacePanel.setVisibility(View.GONE);
                defaultFacePanel.setVisibility(View.GONE);
                albumContainer.setVisibility(View.GONE);
                defaultTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
                collectTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collectTab2.setBackgroundColor(Color.parseColor("#ffffff"));
                resetDotBackgrounds(faceAddImages);
                break;
            // collectTab and cameraButton are the same view. This branch shows rl_face_add through
            // collectFacePanel.
            case R.id.lin_chatting_face_collect:
                collectSelected = true;
                emotionPanel.setVisibility(View.GONE);
                collectFacePanel.setVisibility(View.VISIBLE);
                defaultFacePanel.setVisibility(View.GONE);
                albumContainer.setVisibility(View.GONE);
                defaultTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collectTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
                collectTab2.setBackgroundColor(Color.parseColor("#ffffff"));
                resetDotBackgrounds(faceAddImages);
                break;
            // collectTab2 is the same view as cameraTab. This shows rl_face_add3 and rebuilds its
            // collected pages through loadRemoteEmojis.
            case R.id.lin_chatting_face_collect2:
                collectSelected = true;
                emotionPanel.setVisibility(View.GONE);
                collectFacePanel.setVisibility(View.GONE);
                defaultFacePanel.setVisibility(View.GONE);
                albumContainer.setVisibility(View.VISIBLE);
                defaultTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collectTab.setBackgroundColor(Color.parseColor("#ffffff"));
                collectTab2.setBackgroundColor(Color.parseColor("#e5e5e5"));
                resetDotBackgrounds(faceAddImages);
                loadRemoteEmojis();
                break;
            default:
                break;
        }

    }

    /**
     * 創建存放圖片，視頻的文件夾
     */
    private void createPicVideoDir() {
        // chatCacheDir ends with a slash, and saveMediaFile appends Thumbnail/ to it. mkdirs here
        // creates every missing level, so the later single-level mkdir has a parent to work in.
        chatCacheDir = FileUtils.getAppDir() + "/pic_video/";
        File chatCache = new File(chatCacheDir);
        if (!chatCache.exists()) {
            chatCache.mkdirs();
        }
    }

    /**
     * Routes the results of the pickers and screens started from this chat. Any result other than
     * RESULT_OK is ignored. The request codes pair with the launches: 256 from the image selector,
     * 16 from red packets, 17 from transfers, 12 from openImagePicker, 100 for a camera capture
     * and 200 from video recording.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        try {
            if (resultCode != RESULT_OK) { // 点击取消按钮
                Logger.log("ChattingActivity", "ActivityResult resultCode error");
                return;
            }
            // chatInfo and mediaInfo become one object, so the paths set here through mediaInfo
            // are read back through chatInfo in saveMediaFile.
            chatInfo = mediaInfo = new MediaInfo();
            switch (requestCode) {
                // REQUEST_CODE_SHOWALBUM is 0x100, the same 256 as REQUEST_MULTI_IMAGE, so the
                // multi-image selector lands here. resultCode was already checked above, so the
                // inner test always passes.
                case REQUEST_CODE_SHOWALBUM:// 相册
                    if (resultCode == RESULT_OK) {
                        try {
                            //一次返回所有已选择的图片
                            imagePaths = result.getStringArrayListExtra("select_result");
                            // Each picked file is compressed twice: a copy limited to 720×1280 at
                            // quality 100, and a 320×480 thumbnail at quality 40 made from that
                            // copy. A file that no longer exists is only logged.
                            for (String selectImageUrl : imagePaths) {
                                Logger.log("ChattingActivity", "相册选择回调图片地址----" + selectImageUrl);
                                File file = new File(selectImageUrl);
                                if (!file.isFile()) {
                                    Logger.log("ChattingActivity", "相册选择回调图片地址----" + selectImageUrl + "文件已经不存在");
                                } else {
                                    File outFile = new ImageCompressor.Builder(this).setMaxWidth(720.0F).setMaxHeight(1280.0F)
                                            .setQuality(100)
                                            .setCompressFormat(Bitmap.CompressFormat.JPEG).setBitmapConfig(Bitmap.Config.ARGB_8888)
                                            .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/")
                                            .build().compressToFile(new File(selectImageUrl));
                                    Logger.log("ChattingActivity", "压缩后的原图地址" + outFile.getAbsolutePath());
                                    File outFile2 = new ImageCompressor.Builder(this).setMaxWidth(320.0F).setMaxHeight(480.0F)
                                            .setQuality(40)
                                            .setCompressFormat(Bitmap.CompressFormat.JPEG).setBitmapConfig(Bitmap.Config.RGB_565)
                                            .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                                            .build().compressToFile(outFile);
                                    Logger.log("ChattingActivity", "压缩后的缩略图地址" + outFile2.getAbsolutePath());
                                    // The size of the original, measured by getSizeIn with unit
                                    // argument 2, decides what is uploaded. Above 600 the
                                    // compressed copy is sent; otherwise the untouched file is
                                    // sent. The small thumbnail is used either way.
                                    if (new Double(FileSizeUtils.getSizeIn(selectImageUrl, 2)).compareTo(new Double("600.0")) > 0) {
                                        Logger.log("ChattingActivity", "图片大于600k 压缩");
                                        sendImage(outFile.getAbsolutePath(), outFile.getAbsolutePath(), outFile2.getAbsolutePath());
                                    } else {
                                        Logger.log("ChattingActivity", "图片不大于600k   不压缩");
                                        sendImage(selectImageUrl,
                                                selectImageUrl,
                                                outFile2.getAbsolutePath());
                                    }
                                }
                            }
                            // Clears the selection, which initGridMenu also passes back to the
                            // selector through origin(imagePaths).
                            if (imagePaths != null) {
                                imagePaths.clear();
                            }
                        } catch (Exception e) {
                            Logger.log("ChattingActivity", "相册回调异常----->" + e.toString());
                        }

                    }
                    break;
                // After a red packet is sent, the chat reloads the newest 50 stored messages,
                // fills in head images, sorts them and tells messageListener about the packet
                // message from the red_pkg extra.
                case 16: // 红包发送成功 通知刷新
                    Logger.log("ChattingActivity", "红包发送成功，刷新聊天界面");
                    final ChatMessage redPkg = result.getParcelableExtra("red_pkg");
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(this.getApplicationContext(),
                                userInfo.getUserId());
                    }
                    // The sent packet is read back from the database rather than taken from the
                    // extra, so the list shows what was stored.
                    List<ChatMessage> listPkg = YjbApplication.messageDao.queryMessages(userInfo.getUserId(),
                            friendId, 1, 50, false, 1);
                    if (listPkg != null && listPkg.size() > 0) {
                        if (messages != null && !messages.isEmpty()) {
                            messages.clear();
                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        messages.addAll(listPkg);
                        if (messages.size() > 0) {
                            List<ChatMessage> removeRepeatList = new ArrayList<ChatMessage>();
                            for (ChatMessage chatMes : messages) {
                                if (chatMes.isComing()) {
                                    chatMes.setHeadImg(headImage);
                                    removeRepeatList.add(chatMes);
                                } else {
                                    removeRepeatList.add(chatMes);
                                }
                            }
                            messages.clear();
                            messages.addAll(removeRepeatList);
                            // Date strings are compared as text, which gives time order for
                            // strings in one fixed layout.
                            Collections.sort(messages, new Comparator<ChatMessage>() {
                                @Override
                                public int compare(ChatMessage arg0, ChatMessage arg1) {
                                    return compareByTime(arg0, arg1);
                                }

                                public int compareByTime(ChatMessage left, ChatMessage right) {
                                    return left.getDateStr().compareTo(right.getDateStr());
                                }
                            });
                            chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                            messageList.setAdapter(chatAdapter);
                            // 刷新消息列表
                            messageList.setSelection(messages.size() - 1);

                            if (messageListener != null) {
                                // The packet message goes to onMessageRemoved, matching how sent
                                // messages are reported elsewhere.
                                messageListener.onMessageRemoved(redPkg);
                            }
                        }
                    }
                    break;
                // Returning from a transfer: the same reload as the red-packet case, without a
                // messageListener call.
                case 17:
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(this.getApplicationContext(),
                                userInfo.getUserId());
                    }
                    List<ChatMessage> listRecall = YjbApplication.messageDao.queryMessages(userInfo.getUserId(),
                            friendId, 1, 50, false, 1);
                    if (listRecall != null && listRecall.size() > 0) {
                        if (messages != null && !messages.isEmpty()) {
                            messages.clear();
                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        messages.addAll(listRecall);
                        if (messages.size() > 0) {
                            List<ChatMessage> removeRepeatList = new ArrayList<ChatMessage>();
                            for (ChatMessage chatMes : messages) {
                                if (chatMes.isComing()) {
                                    chatMes.setHeadImg(headImage);
                                    removeRepeatList.add(chatMes);
                                } else {
                                    removeRepeatList.add(chatMes);
                                }
                            }
                            messages.clear();
                            messages.addAll(removeRepeatList);
                            Collections.sort(messages, new Comparator<ChatMessage>() {
                                @Override
                                public int compare(ChatMessage arg0, ChatMessage arg1) {
                                    return compareByTime(arg0, arg1);
                                }

                                public int compareByTime(ChatMessage left, ChatMessage right) {
                                    return left.getDateStr().compareTo(right.getDateStr());
                                }
                            });
                            chatAdapter = new ChatMessageAdapter(ChattingActivity.this, messages);
                            messageList.setAdapter(chatAdapter);
                            // 刷新消息列表
                            messageList.setSelection(messages.size() - 1);
                        }
                    }
                    break;
                // CAMERA_RESULT is 12, the code openImagePicker uses. The picked content URI is
                // resolved to a file path through the media store DATA column, and mediaType 3
                // routes it through the image branch of prepareMediaSend.
                case CAMERA_RESULT:
                    if (result != null) {
                        Uri uri = result.getData();
                        getContentResolver();
                        // managedQuery ties the cursor to this activity, which manages its
                        // lifecycle.
                        Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null,
                                null, null); // 系统图库
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        mediaInfo.srcPath = path;
                        mediaInfo.mediaType = 3;
                        prepareMediaSend();
                    }
                    break;
                // Uses the path of cameraFile as the source and sends it as mediaType 0.
                case REQUEST_CODE_CAPTURE_CAMEIA:// 拍照
                    mediaInfo.srcPath = cameraFile.getAbsolutePath();
                    Logger.log("ChattingActivity", "infor.srcPath=" + mediaInfo.srcPath);
                    mediaInfo.mediaType = 0;
                    prepareMediaSend();
                    break;
                case RECORD_VIDEO_REQUEST_CODE_PICK_VIDEO2: // 视频发送
                    if (result != null) {
                        // The video screen returns its file path in the "path" extra.
                        // saveMediaFile sends the video from path.
                        mediaInfo.path = mediaInfo.srcPath = result.getStringExtra("path");
                        Logger.log("ChattingActivity", "video infor.srcPath=" + mediaInfo.srcPath);
                        mediaInfo.mediaType = 1;
                        prepareMediaSend();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.log("ChattingActivity", "onActivityResult Exception=" + e.toString());
        }
    }

    /***
     * 发送消息前的准备
     ***/
    private void prepareMediaSend() {
        // Clears bitmap fields left from an earlier send before new thumbnails are made.
        bitmapOne = null;
        bitmapTwo = null;
        // Types 0 (camera) and 3 (gallery) are both images. A copy limited to 640×800 at quality
        // 100 goes to PIC/, and a 320×480 quality-40 thumbnail made from it goes to PIC/thumb/.
        if (mediaInfo.mediaType == 0 || mediaInfo.mediaType == 3) { // 创建需要发送的图片的缩略图
            Logger.log("ChattingActivity", "\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\u538b\u7f29\u524d\u6587\u4ef6\u5927\u5c0f="
                    + String.valueOf(FileSizeUtils.getSizeIn(mediaInfo.srcPath, 3)));
            File out = new ImageCompressor.Builder(this)
                    .setMaxWidth(640.0F)
                    .setMaxHeight(800.0F)
                    .setQuality(100)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/")
                    .build()
                    .compressToFile(new File(mediaInfo.srcPath));
            Logger.log("ChattingActivity", "压缩后的原图地址" + out.getAbsolutePath());
            File out2 = new ImageCompressor.Builder(this)
                    .setMaxWidth(320.0F)
                    .setMaxHeight(480.0F)
                    .setQuality(40)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/")
                    .build()
                    .compressToFile(out);
            Logger.log("ChattingActivity", "压缩后的缩略图地址" + out2.getAbsolutePath());
            // TYPE_IMAGE branch: the source path is shown as the full image, while the compressed
            // copy and the thumbnail are uploaded.
            saveMediaFile(0, mediaInfo.srcPath, out.getAbsolutePath(), out2.getAbsolutePath());
        } else if (mediaInfo.mediaType == 1) { // 创建视频的缩略图
            // Kind 1 is MediaStore's MINI_KIND. The frame is then scaled to 320×480 and written to
            // disk by saveMediaFile.
            bitmapOne = ThumbnailUtils.createVideoThumbnail(mediaInfo.srcPath, 1);
            bitmapOne = ThumbnailUtils.extractThumbnail(bitmapOne, 320, 480); // 减少图片的宽度和高度
            // The null arguments are not needed for video: saveMediaFile reads the video path from
            // chatInfo and the frame from bitmapOne.
            saveMediaFile(1, null, null, null);
        }
    }

    /**
     * Saves a batch of received messages and, only when that save succeeds, acknowledges their
     * getMsgIdAlt ids to the server. An empty list does nothing.
     */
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

            // The save runs through ThreadPoolUtils.runForBoolean, and its Boolean result gates
            // the acknowledgement. Both acknowledgement listeners only log.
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
     * Loads one page of ten older stored messages starting at offset, in the background, and
     * merges them into the list on the UI thread. It also drains messages parked in
     * queuedMessages, which is the same list as pendingMessages. isBusy and isLoadingHistory are
     * always cleared at the end, even on an early return or an error.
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
                    // Page size 10 and the true flag differ from the 50-message reloads elsewhere;
                    // offset is listPosition from the scroll handler.
                    result = YjbApplication.messageDao.queryMessages(mSpUtil.getUserId(), mFriendId, offset, 10,
                            true, 1);
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<ChatMessage> result) {
                try {
                    // A null or empty page skips the merge but still drains the parked messages
                    // below.
                    if (result != null && result.size() > 0) {
                        List<ChatMessage> newMessages = new ArrayList<>();
                        Set<String> msgIds = new HashSet<>();
                        // Builds the set of ids already shown. Set.add returns false for an id
                        // already present, which is how duplicates from the page are skipped.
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
                    // Parked messages are added directly, without appendMessage's vibration, head
                    // image or listener call.
                    if (queuedMessages.size() > 0) {
                        for (ChatMessage message : queuedMessages) {
                            if (!mList.contains(message)) {
                                mList.add(message);
                            }
                        }
                        queuedMessages.clear();
                    }
                    // An empty list returns here; the finally block still clears the busy flags.
                    if (mList.size() <= 0) {
                        return;
                    }
                    // Incoming messages get the friend's head image from the intent.
                    for (ChatMessage message : mList) {
                        if (message.isComing()) {
                            message.setHeadImg(headImage);
                        }
                    }
                    Collections.sort(mList, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage lhs, ChatMessage rhs) {
                            return lhs.getDateStr().compareTo(rhs.getDateStr());
                        }
                    });
                    // The HashSet drops items that are equal under ChatMessage's equals, but it
                    // loses order, so the list is sorted a second time.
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
                    // The adapter is kept when it exists, so the list keeps its scroll state.
                    if (mAdapter != null) {
                        Logger.d(TAG, "mAdapter.notifyDataSetChanged()");
                        Logger.d(TAG, "result.size()===" + result.size());
                        mAdapter.notifyDataSetChanged();
                        // Selecting result.size() keeps roughly the same message at the top: after
                        // 10 older messages go on top, position 10 is the message that was first
                        // on screen before.
                        mListView.setSelection(result.size());
                    } else {
                        mAdapter = new ChatMessageAdapter(ChattingActivity.this, mList);
                        mListView.setAdapter(mAdapter);
                        mListView.setSelection(result.size());
                    }
                    if (messageListener == null) {
                        return;
                    }
                    // The newest message after the merge decides what the conversation list shows.
                    ChatMessage lastMessage = mList.get(mList.size() - 1);
                    // Recalled, system-tip, time-tip, deleted and notice messages produce no
                    // listener call. Plain text reaches onMessageAdded, and media and other
                    // special kinds reach onMessageRemoved.
                    if (!lastMessage.isRecalled() && !lastMessage.isSystemTip() && !lastMessage.isTimeTip()
                            && !lastMessage.isDeleted && !lastMessage.isNotice) {
                        if (!lastMessage.isImage() && !lastMessage.isVoice() && !lastMessage.isVideo()
                                && !lastMessage.isFile() && !lastMessage.isLocation() && !lastMessage.isCard()
                                && !lastMessage.isRedPacket && !lastMessage.isTransfer && !lastMessage.isEmotion
                                && !lastMessage.isLink && !lastMessage.isShare()) {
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
                    // isBusy is the flag that the top-of-list handler sets for this load.
                    isLoadingHistory = isBusy = false;
                }
            }
        }.execute();
    }

    /**
     * 初始化发送按钮监听器
     */
    private void initSendButton() {

        // pendingMessages2 and selectedPositions start empty each time the button is set up.
        if (!pendingMessages2.isEmpty()) {
            pendingMessages2.clear();
        }
        selectedPositions = new ArrayList<Integer>();

        // The send button reads mEditText, which is the same field as inputEdit.
        mSendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String sendmsg = mEditText.getText().toString();

                // Empty input shows one hint and input of only whitespace shows another. Neither
                // sends.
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
                    // Reached only when deleteDraft, which always runs first, reported success and
                    // the in-memory draft map still holds this friend.
                    YjbApplication.getInstance().mDrafts.remove(mFriendId);
                }
                // The message is shown at once in the sending state. Its final state is set when
                // the service reply reaches onSendSuccess2 or markSendFailed.
                final ChatMessage mCoreMessage = createMessage("1", sendmsg, null, null, null, null);
                mCoreMessage.setSending(true);
                mList.add(mCoreMessage);
                mAdapter = new ChatMessageAdapter(ChattingActivity.this, mList);
                mListView.setAdapter(mAdapter);
                mListView.setSelection(mList.size() - 1);
                // Clearing the field fires the TextWatcher from bindListeners, which disables the
                // send button.
                mEditText.setText("");
                // The presenter's callbacks lead to the same success and failure handlers. The
                // send itself goes through the bound service below with message type "1".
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
                // Goes to the thread pool; the reply comes back through
                // serviceCallback.receiveMessageFrom.
                sendMessageViaBinder(mSpUtil.getUserIdentifier(), mFriendId, 1, sendmsg, "", "", "1", "", "", "", mSpUtil.getUserId(), "Android", "api/message.php", mCoreMessage);

            }

        });

    }
    /**
     * Pauses voice playback whenever the screen loses the foreground; onResume resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            AudioPlayer.pause();

        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }

    }

    /**
     * Tells messageListener about the newest message after a draft is dropped. Flow markers and
     * hidden or invisible messages produce no call. Tip, notice, event, status, control, command,
     * silent, internal, operation, prompt and system messages go to onMessageRemoved, and anything
     * else to onMessageAdded. An empty chat sends an empty text message to onMessageRemoved.
     */
    private void notifyLastMessage(){
        if(this.messages.size()>0){
            if (null != messageListener) {
                ChatMessage lastMessage = this.messages.get(this.messages.size() - 1);
                if(!lastMessage.isFlowMessage()&&!lastMessage.isFlowStart()&&!lastMessage.isFlowEnd()){
                    //过滤掉隐藏消息
                    if(!lastMessage.hidden&&!lastMessage.invisible){
                        if(lastMessage.isTipMessage()||lastMessage.isNoticeMessage()||lastMessage.isEventMessage()||lastMessage.isStatusMessage()||lastMessage.isControlMessage()||lastMessage.isCommandMessage()||lastMessage.silent||lastMessage.internal||lastMessage.operation
                                ||lastMessage.prompt||lastMessage.isSystemMsg() ){
                            messageListener.onMessageRemoved(lastMessage);
                        }else{
                            messageListener.onMessageAdded(lastMessage);
                        }
                    }

                }
            }
        }else{
            // The empty text message stands for a chat with nothing left to preview.
            if(null!=messageListener){
                ChatMessage lastMessage = buildTextMessage("",(String) null);
                messageListener.onMessageRemoved(lastMessage);
            }
        }
    }
    /**
     * Read by removeMessage, which checks both the holder and its referent for null.
     */
    public static WeakReference<ChangeListener> changeListenerRef;


    /**
     * Failure path for the HTTP delete and other presenter requests. "sendError" shows the timeout
     * text; anything else shows the message field of the JSON reply. deleteMessageRequest is
     * always cleared so a later revoke starts with a new request.
     */
    @Override
    public void onError(String message) {
        try {
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_out_time), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getApplicationContext(), JsonHelper.getString2(message, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (deleteMessageRequest != null) {
                deleteMessageRequest = null;
            }
        }

    }

    /**
     * A weak reference keeps this static field from holding the listener alive. get() can return
     * null after collection, which is why removeMessage checks it twice.
     */
    public static void setRefreshListener(ChangeListener changeListener) {
        changeListenerRef = new WeakReference<>(changeListener);
    }


    /**
     * Removes one message from the list, redraws it and tells the refresh listener. chatAdapter
     * must already exist, or the exception is only logged after the removal.
     */
    @Override
    public void removeMessage(ChatMessage message) {
        try {
            Logger.log(TAG, "----refreshUi  ---");
            messages.remove(message);
            chatAdapter.notifyDataSetChanged();
            // get() is read twice; the collector could in principle clear the referent between the
            // two calls.
            if (changeListenerRef != null && changeListenerRef.get() != null) {
                changeListenerRef.get().onRefresh();
            }
            if (messages.size() > 0) {
                if (messageListener != null) {
                    ChatMessage chatMessage = messages.get(messages.size() - 1);

                    // Tips, notices, system messages and group-build tips produce no listener
                    // call. Plain text goes to onMessageAdded, while pictures, audio, video,
                    // files, links, cards, emotions, transfers, shared contacts, red packets and
                    // isFlagI messages go to onMessageRemoved.
                    if (!chatMessage.isTipMsg() && !chatMessage.isNoticeMsg() &&
                            !chatMessage.isSystemMsg() && !chatMessage.isGetBuildGroupTipsSend
                            && !chatMessage.isGetBuildGroupTipsCome) {
                        if (!(chatMessage.isPictureType() || chatMessage.isAudioType() || chatMessage.isVideoType() || chatMessage.isFileType()
                                || chatMessage.isLinkType() || chatMessage.isCardType() || chatMessage.isPicEmotionMsgSend || chatMessage.isTransMoneySend
                                || chatMessage.mShareContact2FriendSend || chatMessage.isFlagI || chatMessage.isRedPacketType())) {
                            messageListener.onMessageAdded(chatMessage);
                        } else {
                            messageListener.onMessageRemoved(chatMessage);
                        }
                    }
                }
            } else {
                // An emptied chat gives the listener an empty text message.
                if (messageListener != null) {
                    messageListener.onMessageRemoved(buildTextMessage("", null));
                }
            }

        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }


    /**
     * Builds a self-sent text message, for preview only: every caller in this class hands it
     * straight to messageListener. time is a millisecond timestamp as a string, or null for now. A
     * non-numeric time throws inside the try and leaves the current-time date that createMessage
     * set.
     */
    private ChatMessage buildTextMessage(String text, String time) {
        ChatMessage message = createMessage("1", text, null, null, null, null);
        message.setTextMsg(true);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (time != null) {
            try {
                // Formatting to seconds and parsing back drops milliseconds: "1999" becomes a date
                // one second after the epoch in local time.
                String str = simpleDateFormat.format(Long.valueOf(time));
                Date date = simpleDateFormat.parse(str);
                message.setDate(date);
                message.setTimeText(TimeUtil.formatChatTime(simpleDateFormat.format(date)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String str = simpleDateFormat.format(Long.valueOf(System.currentTimeMillis()));
                Date date = simpleDateFormat.parse(str);
                message.setDate(date);
                message.setTimeText(TimeUtil.formatChatTime(simpleDateFormat.format(date)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The current millisecond time is used as the id, and the message is marked sent and no
        // longer sending.
        message.setMessageId(String.valueOf(System.currentTimeMillis()));
        message.setSendSuccess(true);
        message.setSending(false);
        message.setSelfSend(true);
        message.setOwnerId(userInfo.getUserId());
        return message;
    }


    /**
     * RecordButton delivers a finished recording: seconds is its length and filePath the audio
     * file. The voice message is shown at once and the file is uploaded. Only after the upload
     * succeeds is the message sent through the service with the uploaded address.
     */
    @Override
    public void sendVoice(String seconds, String filePath) {
        try {
            // faceAdapter is only ever cleared in this class; the recording itself comes from the
            // arguments.
            if (faceAdapter != null) {
                faceAdapter = null;
            }
            Logger.log(TAG, "录音文件---" + filePath);
            Logger.log(TAG, "录音文件长度---" + seconds);
            // For type "3", createMessage stores seconds as the attachment and the local path as
            // the file URL.
            final ChatMessage message = createMessage("3", null, seconds, filePath, null, null);
            message.setVoiceMsg(true);
            messages.add(message);
            chatAdapter = new ChatMessageAdapter(this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size() - 1);

            ArrayList<String> uploadPaths = new ArrayList<>();
            uploadPaths.add(filePath);
            // The upload presenter is added to downloadTasks after it starts, so onDestroy can
            // cancel it.
            UploadFilesPresenterWithListeners uploadFilesRequest = new UploadFilesPresenterWithListeners(null, null, uploadPaths, userInfo.getUserId(), "Android", "http://im-server.example/api/file.php");
            uploadFilesRequest.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                @Override
                public void onSuccess(ArrayList<String> uploadUrls) {
                    message.setSendSuccess(true);
                    message.setSending(false);
                    Logger.log(TAG, "录音文件---" + uploadUrls.get(0));
                    SendMsgPresenter4Many sendMsgRequest = new SendMsgPresenter4Many(null, null, null, userInfo.getUserIdentifier(), friendId, 1, message.getContent(), message.getAttachment(), "http://" + uploadUrls
                            .get(0), "3", "", "", "", userInfo.getUserId(), "Android", "api/message.php");
                    sendMsgRequest.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                        @Override
                        public void onSuccess(String s) {
                            onSendSuccess2(s, message);
                            Logger.log(TAG, "录音文件--1-");
                        }

                        @Override
                        public void onError(String s) {
                            markSendFailed(message);
                            Logger.log(TAG, "录音文件---");
                        }
                    });
                    // The same arguments go through the bound service; its reply decides between
                    // onSendSuccess2 and markSendFailed.
                    sendMessageViaBinder(userInfo.getUserIdentifier(), friendId, 1, message.getContent(), message.getAttachment(), "http://" + uploadUrls.get(0), "3", "", "", "", userInfo.getUserId(), "Android", "api/message.php", message);
                }

                @Override
                public void onError(String error) {
                    // A failed upload marks the message failed without any send attempt.
                    markSendFailed(message);
                }
            });
            uploadFilesRequest.uploadFiles();
            downloadTasks.add(uploadFilesRequest);
        } catch (Exception e) {
            if (faceAdapter != null) {
                faceAdapter = null;
            }
            Logger.log(TAG, e.toString());
        }
    }


    private void sendEmotion(String url, String title) {
        try {
            final ChatMessage message = createMessage("101", null, url, null, null, null);
            message.isPicEmotionMsgSend = true;
            messages.add(message);
            chatAdapter = new ChatMessageAdapter(this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size() - 1);
            SendMsgPresenter4Many request = new SendMsgPresenter4Many(null, null, null, userInfo.getUserIdentifier(), friendId, 1, message.getContent(), message.getAttachment(), "", "101", "", "", "", userInfo.getUserId
                    (), "Android", "api/message.php");
            request.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String s) {
                    onSendSuccess2(s, message);
                }

                @Override
                public void onError(String error) {
                    markSendFailed(message);
                }
            });
            // The third content argument is empty because the image address already travels as the
            // attachment.
            sendMessageViaBinder(userInfo.getUserIdentifier(), friendId, 1, message.getContent(), message.getAttachment(), "", "101", "", "", "", userInfo.getUserId(), "Android", "api/message.php", message);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Applies a successful server reply to a sent message. The reply's data object supplies the
     * server message id and create_time in seconds. For example, create_time 1500 becomes
     * 1,500,000 ms, which the format-and-parse step then keeps at whole seconds.
     */
    private void onSendSuccess2(String result, ChatMessage message) {
        Logger.log(TAG, "发送消息回调成功------");
        // Only a message still in the list is updated, saved and redrawn. If it was removed
        // meanwhile, for example through removeMessage, the server reply is ignored and nothing is
        // persisted.
        if (messages.contains(message)) {
            Logger.log(TAG, "发送消息回调成功-----2-");
            // Removing and re-adding moves the message to the end of the list.
            messages.remove(message);
            String data = JsonHelper.getString2(result, "data");
            // getMessageId now returns the server's id instead of the temporary millisecond id
            // from createMessage.
            message.setMessageId(String.valueOf(JsonHelper.getString2(data, "message_id")));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // A missing or non-numeric create_time throws inside the try and leaves the local
                // send time in place.
                String str = simpleDateFormat.format(Long.valueOf(Long.parseLong(JsonHelper.getString2(data, "create_time")) * 1000L));
                Date date = simpleDateFormat.parse(str);
                message.setDate(date);
                message.setTimeText(TimeUtil.formatChatTime(simpleDateFormat.format(date)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Calls MessageUtils.sendMessageType04 with the new server id.
            MessageUtils.sendMessageType04(userInfo.getUserIdentifier(), friendId, message.getMessageId());
            message.setSendSuccess(true);
            message.setSending(false);
            messages.add(message);
            message.setSelfSend(true);
            message.setOwnerId(userInfo.getUserId());
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), userInfo.getUserId());
            }
            // A successful save is followed by an update of the same message.
            boolean isSuccess = YjbApplication.messageDao.saveMessage(userInfo.getUserId(), message);
            if (isSuccess) {
                YjbApplication.messageDao.updateMessage(userInfo.getUserId(), message);
            }
            chatAdapter = new ChatMessageAdapter(this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size() - 1);
            if (messageListener != null) {
                // Sent messages are reported through onMessageRemoved, not onMessageAdded.
                messageListener.onMessageRemoved(message);
            }
            // Clearing the text fires the TextWatcher, which disables the send button.
            inputEdit.setText("");
        }
    }

    /**
     * Marks a message failed, moves it to the end, stores it and redraws. It does not check
     * membership first: remove() on an absent message does nothing, and the message is then added.
     */
    private void markSendFailed(ChatMessage message) {
        messages.remove(message);
        message.setSendSuccess(false);
        message.setSending(false);
        messages.add(message);
        message.setSelfSend(true);
        message.setOwnerId(userInfo.getUserId());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), userInfo.getUserId());
        }
        // A successful save is followed by an update, so an existing row for the message takes the
        // failed state.
        boolean isSuccess = YjbApplication.messageDao.saveMessage(userInfo.getUserId(), message);
        if (isSuccess) {
            YjbApplication.messageDao.updateMessage(userInfo.getUserId(), message);
        }
        chatAdapter = new ChatMessageAdapter(this, messages);
        messageList.setAdapter(chatAdapter);
        messageList.setSelection(messages.size() - 1);
        if (messageListener != null) {
            messageListener.onMessageRemoved(message);
        }
        inputEdit.setText("");
    }


    /**
     * Sets up the seven built-in emoji pages Face01 to Face07. An offscreen limit of 6 keeps all
     * seven alive, because six neighbours plus the current page cover the whole pager.
     */
    public void initFacePager() {
        //加载view
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        Face01 face01 = new Face01();
        Face02 face02 = new Face02();
        Face03 face03 = new Face03();
        Face04 face04 = new Face04();
        Face05 face05 = new Face05();
        Face06 face06 = new Face06();
        Face07 face07 = new Face07();
        list.add(face01);
        list.add(face02);
        list.add(face03);
        list.add(face04);
        list.add(face05);
        list.add(face06);
        list.add(face07);

        FragmentManager fm = getSupportFragmentManager();

        facePager2.setAdapter(new MyFragmentPagerAdapter(fm, list));
        facePager2.setOffscreenPageLimit(6);
    }

    /**
     * Highlights the dot for one of the seven built-in pages. A position outside 0–6 leaves all
     * dots white.
     */
    public void setCurPage(int position) {
        Logger.log(TAG, "setCurPage------------>");
        dotImage1.setImageResource(R.drawable.circle_white_dot);
        dotImage2.setImageResource(R.drawable.circle_white_dot);
        dotImage3.setImageResource(R.drawable.circle_white_dot);
        dotImage4.setImageResource(R.drawable.circle_white_dot);
        dotImage5.setImageResource(R.drawable.circle_white_dot);
        dotImage6.setImageResource(R.drawable.circle_white_dot);
        dotImage7.setImageResource(R.drawable.circle_white_dot);

        if (position == 0) {
            dotImage1.setImageResource(R.drawable.circle_gray_dot);
        }
        if (position == 1) {
            dotImage2.setImageResource(R.drawable.circle_gray_dot);
        }
        if (position == 2) {
            dotImage3.setImageResource(R.drawable.circle_gray_dot);
        }
        if (position == 3) {
            dotImage4.setImageResource(R.drawable.circle_gray_dot);
        }
        if (position == 4) {
            dotImage5.setImageResource(R.drawable.circle_gray_dot);
        }
        if (position == 5) {
            dotImage6.setImageResource(R.drawable.circle_gray_dot);
        }
        if (position == 6) {
            dotImage7.setImageResource(R.drawable.circle_gray_dot);
        }
    }

    /**
     * 发送表情请求回调
     */
    @Override
    public void onCollectedEmotionSelected(String filePath) {
        // Collected emotions are sent the same way as downloaded ones.
        Logger.log(TAG, "emotionUrls filePath=" + filePath);
        sendEmotion(filePath, getResources().getString(R.string.dynamic_expression));
    }


    /**
     * Nothing happens when the album screen finishes.
     */
    @Override
    public void onFinish() {

    }

    /**
     * Shows an image message and uploads it. str is the path shown as the full image, path the
     * file uploaded as the original, and path2 the thumbnail, which is both shown and uploaded
     * second. The code reads the first returned address as the original and the second as the
     * thumbnail.
     */
    private void sendImage(String str, String path, String path2) {
        BufferedOutputStream bos = null;
        BufferedOutputStream bos2 = null;
        FileOutputStream fos = null;
        FileOutputStream fos2 = null;
        try {
            Logger.log(TAG, "￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥压缩后原文件大小=" + String.valueOf(FileSizeUtils.getSizeIn(path, 3)));

            // For type "2", createMessage stores path2 as the attachment and str as the file URL,
            // both with a file:/ prefix.
            final ChatMessage message = createMessage("2", null, path2, str, null, null);
            message.setImageMsg(true);
            messages.add(message);
            chatAdapter = new ChatMessageAdapter(this, messages);
            messageList.setAdapter(chatAdapter);
            messageList.setSelection(messages.size() - 1);

            // The order here fixes the order of the returned addresses read in onSuccess.
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            paths.add(path2);

            UploadOneImagePresenterWithListener uploadOneImageRequest = new UploadOneImagePresenterWithListener(null, paths, userInfo.getUserId(), "Android", "http://im-server.example/api/upload_image.php");
            uploadOneImageRequest.setListener(new UploadOneImagePresenterWithListener.UploadOneImageResultListener() {
                @Override
                public void onSuccess(ArrayList<String> uploadUrls) {
                    try {
                        Logger.log(TAG, "原始图片地址path------->" + uploadUrls.get(0));//二张(一张原始,一张缩略图)
                        Logger.log(TAG, "缩略图图片地址path------->" + uploadUrls.get(1));//二张(一张原始,一张缩略图)

                        message.setSendSuccess(true);
                        message.setSending(false);

                        SendMsgPresenter4Many requesrt = new SendMsgPresenter4Many(null, null, null, userInfo.getUserIdentifier(), friendId, 1, message.getContent(), "http://" + uploadUrls.get(1), "http://" +
                                uploadUrls.get(0), "2", "", "", "", userInfo.getUserId(), "Android", "api/message.php");
                        requesrt.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    onSendSuccess2(result, message);
                                } catch (Exception e) {
                                    Logger.log(TAG, "send msg error------" + e.toString());
                                } finally {
                                    // draftSource is cleared whether the send succeeds or fails.
                                    if (!TextUtils.isEmpty(draftSource)) {
                                        draftSource = null;
                                    }
                                }

                            }

                            @Override
                            public void onError(String error) {
                                markSendFailed(message);

                            }
                        });
                        // The same two addresses go to the bound service, whose reply decides the
                        // final state.
                        sendMessageViaBinder(userInfo.getUserIdentifier(), friendId, 1, message.getContent(), "http://" + uploadUrls.get(1), "http://" + uploadUrls.get(0), "2", "", "", "", userInfo
                                .getUserId(), "Android", "api/message.php", message);
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }

                @Override
                public void onError(String error) {
                    try {
                        markSendFailed(message);
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        if (!TextUtils.isEmpty(draftSource)) {
                            draftSource = null;
                        }
                    }
                }
            });

            uploadOneImageRequest.uploadOneImage();


        } catch (Exception e) {
            Logger.log(TAG, "保存图片异常--->" + e.toString());
        } finally {
            // Dismisses and drops any loading dialog, whatever the outcome.
            if (fileUtil != null) {
                if (fileUtil.isShowing()) {
                    fileUtil.dismiss();
                }
                fileUtil = null;
            }


            if (bos2 != null) {
                try {
                    bos2.close();
                } catch (Exception e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (fos2 != null) {
                try {
                    fos2.close();
                } catch (Exception e) {
                }
            }
        }
    }


    private ChatMessage createMessage(String msg_type, String text, String durationStr, String rawUrl, String shareUrl, String shareTitle) {
        ChatMessage chat = new ChatMessage();
        switch (Integer.valueOf(msg_type)) {
            case 1:
                chat.setContent(text);
                chat.setTextMsg(true);
                break;
            case 2:
                chat.setContent(getResources().getString(R.string.picture));
                chat.setAttachment("file:/" + durationStr);
                chat.setFileUrl("file:/" + rawUrl);
                chat.setImageMsg(true);
                break;
            case 3:
                chat.setVoiceMsg(true);
                chat.setContent(getResources().getString(R.string.voice));
                chat.setAttachment(durationStr);
                chat.setFileUrl(rawUrl);
                break;
            case 4:
                chat.setVideoMsg(true);
                chat.setContent(getResources().getString(R.string.video));
                chat.setAttachment("file:/" + durationStr);
                chat.setFileUrl("file:/" + rawUrl);
                break;
            case 7:
                chat.setShareMsg(true);
                chat.setContent(getResources().getString(R.string.share_msg));
                chat.setShareUrl(shareUrl);
                chat.setShareTitle(shareTitle);
                break;
            case 101:
                chat.isPicEmotionMsgSend = true;
                chat.setContent("[" + getResources().getString(R.string.dynamic_expression) + "]");
                chat.setAttachment("http://" + durationStr);
                break;
            // Other types, such as "6", get only the common fields below.
            default:
                break;
        }
        chat.setNickName(userInfo.getNick());
        chat.setFromId(userInfo.getUserId());
        chat.setUserId(userInfo.getUserId());
        chat.setChatName(chatUserName);
        chat.setToId(friendId);
        chat.setFromIdentifier(userInfo.getUserIdentifier());
        // setNickName is called twice; getNickName() is the value kept.
        chat.setNickName(userInfo.getNickName());
        chat.setOwnerId(userInfo.getUserId());
        chat.setHeadImage(userInfo.getHeadImageUrl());
        // Chat type 1 is what the sends in this class pass as their chat type argument.
        chat.setChatType(1);
        chat.setMsgType(msg_type);
        chat.setSelfSend(true);
        //设置状态值
        chat.setMessageId(String.valueOf(System.currentTimeMillis()));
        // Starts as both sent and sending. The reply handlers clear sending and set the real
        // success flag.
        chat.setSendSuccess(true);
        chat.setSending(true);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The format-and-parse round trip keeps only whole seconds of the send time.
            String str = simpleDateFormat.format(Long.valueOf(System.currentTimeMillis()));
            Date date = simpleDateFormat.parse(str);
            chat.setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            chat.setTimeText(TimeUtil.formatChatTime(simpleDateFormat.format(chat.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return chat;
    }

    /**
     * Implemented by another screen to refresh a conversation list. This class chooses
     * onMessageAdded or onMessageRemoved by the kind of message it reports, not by whether that
     * message was added or removed.
     */
    public interface MessageListener{
        void onMessageAdded(ChatMessage msg);
        void onMessageRemoved(ChatMessage msg);
    }
    /**
     * Static, so it stays set across chat instances until setMessageListener replaces it.
     */
    public static MessageListener messageListener;

	// Saves the video thumbnail or takes the picture paths, then uploads the files and sends the message
	private void saveMediaFile(final int mediaType, final String imagePath, final String originalPath, final String thumbnailPath) {
		// Writes a video's thumbnail to disk, or takes an image's compressed paths, then shows the
		// message, uploads the file pair and sends the message through the service with the
		// returned addresses. Every exception is caught and logged.
		try {
			String Imgthumb = chatCacheDir + "/Thumbnail/";
			final File dir = new File(Imgthumb);
			if (!dir.exists()) {
				// mkdir creates only the Thumbnail level. It relies on createPicVideoDir having
				// created chatCacheDir during findViews.
				dir.mkdir();
			}
			switch (mediaType) {
			case TYPE_VIDEO:
				Date date = new Date();
				// Named by the current millisecond time, so each video gets its own thumbnail
				// file.
				final File thumbFile = new File(Imgthumb + date.getTime() + ".jpeg");
				BufferedOutputStream thumbStream = new BufferedOutputStream(new FileOutputStream(thumbFile));
				try {
					// JPEG at quality 50. The stream is closed in finally even if compress throws.
					bitmapOne.compress(Bitmap.CompressFormat.JPEG, 50, thumbStream);
					thumbStream.flush();
				} finally {
					thumbStream.close();
				}
				chatInfo.thumbPath = thumbFile.getAbsolutePath();
				// Both bitmaps are recycled once the file is written; only the file is used from
				// here on.
				if (bitmapOne != null) {
					bitmapOne.recycle();
					bitmapOne = null;
				}
				if (bitmapTwo != null) {
					bitmapTwo.recycle();
					bitmapTwo = null;
				}

				// For type "4", createMessage uses the thumbnail as attachment and chatInfo.path,
				// the recorded video, as file URL, both with file:/.
				final ChatMessage videoMsg = createMessage("4", null, chatInfo.thumbPath, chatInfo.path, null, null);
				videoMsg.setVideoMsgSend(true);
				// The size comes from getSizeIn with unit argument 3 and is sent along as the file
				// size field.
				videoMsg.setFileSize(String.valueOf(FileSizeUtils.getSizeIn(chatInfo.path, 3)));

				messages.add(videoMsg);

				if (chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
					messageList.setSelection(messages.size() - 1);
				} else {
					chatAdapter = new ChatMessageAdapter(this, messages);
					messageList.setAdapter(chatAdapter);
					messageList.setSelection(messages.size() - 1);
				}
				// Upload order is video first, thumbnail second, and the success handler reads the
				// addresses in that order.
				ArrayList<String> pathList = new ArrayList<String>();
				pathList.add(chatInfo.path);
				pathList.add(chatInfo.thumbPath);
				final String API = "http://upload.example/api/file.php";
				UploadFilesPresenterWithListeners uploadFilesPresenter = new UploadFilesPresenterWithListeners(null, null, pathList,
						userInfo.getUserId(), "Android", API);
				uploadFilesPresenter.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
					@Override
					public void onSuccess(ArrayList<String> addrList) {
						try {
							Logger.info("ChattingActivity", "原始视频地址path------->" + addrList.get(0));
							Logger.info("ChattingActivity", "视频缩略图地址path------->" + addrList.get(1));
							videoMsg.setMsgSendStatus(true);
							videoMsg.setMsgSending(false);
							// The uploaded video and thumbnail addresses are also stored on the
							// message itself.
							videoMsg.mVideoAddr = addrList.get(0);
							videoMsg.mVideoThumbnail = addrList.get(1);
							String API = "api/message.php";
							SendMsgPresenter4Many presenter = new SendMsgPresenter4Many(null, null, null, userInfo.getUserIdentifier(),
									friendId, 1, videoMsg.getMessage(), "http://" + addrList.get(1), "http://" + addrList.get(0),
									"4", "", "", videoMsg.getFileSize(), userInfo.getUserId(), "Android", API);
							presenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {

								@Override
								public void onSuccess(String result) {
									onSendSuccess2(result, videoMsg);
								}

								@Override
								public void onError(String message) {
									markSendFailed(videoMsg);
								}
							});
							// The service receives the content, the thumbnail address, the video
							// address, type "4" and, in the tenth position, the file size.
							sendMessageViaBinder(userInfo.getUserIdentifier(), friendId, 1, videoMsg.getMessage(), "http://" + addrList.get(1),
									"http://" + addrList.get(0), "4", "", "", videoMsg.getFileSize(),
									userInfo.getUserId(), "Android", API, videoMsg);
						} catch (Exception e) {
							Logger.info("ChattingActivity", e.toString());
						}
					}

					@Override
					public void onError(String message) {
						// A failed upload marks the video failed without any send attempt.
						markSendFailed(videoMsg);
					}
				});
				uploadFilesPresenter.uploadFiles();
				// Kept so onDestroy can cancel the upload.
				downloadTasks.add(uploadFilesPresenter);
				break;
			// Image branch: chatInfo takes the compressed copy and the thumbnail, while the
			// untouched source path is what the message shows as its full image.
			case TYPE_IMAGE:
				chatInfo.path = originalPath;
				chatInfo.thumbPath = thumbnailPath;
				final ChatMessage picMsg = createMessage("2", null, chatInfo.thumbPath, imagePath, null, null);
				picMsg.setPicMsgSend(true); // 这一行，代表发图片
				messages.add(picMsg);
				chatAdapter = new ChatMessageAdapter(this, messages);
				messageList.setAdapter(chatAdapter);
				messageList.setSelection(messages.size() - 1);

				ArrayList<String> picPathList = new ArrayList<String>();
				picPathList.add(chatInfo.path);
				// Compressed copy first, thumbnail second, matching the address order read on
				// success.
				picPathList.add(chatInfo.thumbPath);
				final String API2 = "http://upload.example/api/file.php";
				UploadFilesPresenterWithListeners uploadFilespresenter = new UploadFilesPresenterWithListeners(null, null, picPathList,
						userInfo.getUserId(), "Android", API2);
				uploadFilespresenter.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {

					@Override
					public void onSuccess(ArrayList<String> addrList) {
						try {
							Logger.info("ChattingActivity", "原始图片地址path------->" + addrList.get(0));
							Logger.info("ChattingActivity", "缩略图地址path------->" + addrList.get(1));
							picMsg.setMsgSendStatus(true);
							picMsg.setMsgSending(false);
							String API = "api/message.php";
							SendMsgPresenter4Many presenter = new SendMsgPresenter4Many(null, null, null, userInfo.getUserIdentifier(),
									friendId, 1, picMsg.getMessage(), "http://" + addrList.get(1), "http://" + addrList.get(0),
									"2", "", "", "", userInfo.getUserId(), "Android", API);
							presenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {

								@Override
								public void onSuccess(String result) {
									onSendSuccess2(result, picMsg);
								}

								@Override
								public void onError(String message) {
									markSendFailed(picMsg);
								}
							});
							sendMessageViaBinder(userInfo.getUserIdentifier(), friendId, 1, picMsg.getMessage(), "http://" + addrList.get(1),
									"http://" + addrList.get(0), "2", "", "", "", userInfo.getUserId(), "Android",
									API, picMsg);
						} catch (Exception e) {
							Logger.info("ChattingActivity", e.toString());
						}
					}

					@Override
					public void onError(String message) {
						markSendFailed(picMsg);
					}
				});
				uploadFilespresenter.uploadFiles();
				downloadTasks.add(uploadFilespresenter);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger.info("ChattingActivity", "保存视频图片异常--->" + e.toString());
		}
	}

	/**
	 * URL-encodes a string as UTF-8 form data and then escapes '*', which URLEncoder leaves alone.
	 * For example "a*b c" becomes "a%2Ab+c"; spaces stay as '+'.
	 */
	public String encodeUrl(String url) throws UnsupportedEncodingException {
		String temp = URLEncoder.encode(url, "utf-8");
		String str = temp.replace("*", "%2A");
		return str;
	}

    /**
     * Replaces the single static listener slot used by every chat instance.
     */
    public static void setMessageListener(MessageListener messageListener1) {
        messageListener = messageListener1;
    }

    /**
     * Set through setChatIdListener; onDestroy passes it the friend id.
     */
    public interface ChatIdListener{
        void onDraftSaved(String draft);
    }

    public interface UpdateListener {
        void onUpdate();
    }


    /**
     * Sends bottom-bar and emoji-tab clicks to onClick, ties the send button's state to the input
     * text, and hides the panels on touch.
     */
    private void bindListeners() {
        moreButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        faceContainer.setOnClickListener(this);
        defaultFacePanel.setOnClickListener(this);
        albumContainer.setOnClickListener(this);
        defaultTab.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        faceAddLayout.setOnClickListener(this);
        collectTab2.setOnClickListener(this);
        // This watcher is attached after findViews has already prefilled the input, so the prefill
        // does not disable the send button.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Non-empty text enables the send button. Empty text disables it and, when both a
                // stored draft and its in-memory entry exist, drops the entry and announces the
                // last real message again.
                if (!TextUtils.isEmpty(inputEdit.getText().toString())){
                    sendButton.setBackgroundResource(R.drawable.chatting_send_pressed);
                    sendButton.setEnabled(true);
                }else {
                    sendButton.setBackgroundResource(R.drawable.chatting_send_normal);
                    sendButton.setEnabled(false);
                    // Only the in-memory entry is removed here; the stored draft record stays
                    // until a send deletes it.
                    if (YjbApplication.messageDao.hasDraftRecord(friendId)&& YjbApplication.getInstance().mDrafts != null && YjbApplication.getInstance().mDrafts.containsKey(friendId)){
                        YjbApplication.getInstance().mDrafts.remove(friendId);
                        // 草稿已清除，重新通知最后一条消息
                        notifyLastMessage();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Lifting a finger on the input closes the emoji panel. Returning false lets the EditText
        // still handle the touch.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (emojiPanel.isShown()) {
                            emojiPanel.setVisibility(View.GONE);
                            faceButton
                                    .setImageResource(R.drawable.chatting_face_normal);
                            moreButton
                                    .setImageResource(R.drawable.chatting_more_normal);
                        }
                        break;
                }
                return false;
            }
        });
        // Touching the message list closes the emoji panel and the keyboard. Returning false keeps
        // list scrolling and item clicks working.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (emojiPanel.isShown()) {
                            emojiPanel.setVisibility(View.GONE);
                            faceButton
                                    .setImageResource(R.drawable.chatting_face_normal);
                            moreButton
                                    .setImageResource(R.drawable.chatting_more_normal);
                        }
                        hideKeyboard();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 初始化
     */
    private void loadMessages() {
        // Opens the conversation. This friend's messages are marked read and the unread count
        // cleared before the load, outside the try, so both happen even if the query fails.
        if (YjbApplication.messageDao==null){
            YjbApplication.messageDao=DataInfoFactory.getMessageDao(getApplicationContext(),userInfo.getUserId());
        }
        YjbApplication.messageDao.markRead(userInfo.getUserId(),friendId);
        YjbApplication.messageDao.clearUnread(friendId);
        try {
            // The newest 50 stored messages. A null or empty result leaves the list and the
            // adapter as they were.
            List<ChatMessage> chatList = YjbApplication.messageDao.queryMessages(userInfo.getUserId(), friendId, 1, 50,false,1);
            if (null != chatList) {
                if (chatList.size() > 0) {
                    if (!messages.isEmpty()) {
                        messages.clear();
                    }
                    messages.addAll(chatList);
                    List<ChatMessage> chatMessages = new ArrayList<>();
                    if (messages.size()>0){
                        // Both branches keep every message; the loop only fills the friend's head
                        // image into incoming ones.
                        for (ChatMessage msg : messages) {
                            if (msg.isComing()) {
                                msg.setHeadImg(headImage);
                                chatMessages.add(msg);
                            }else{
                                chatMessages.add(msg);
                            }
                        }
                    }
                    messages.clear();
                    messages.addAll(chatMessages);
                    if (messages.size() > 0) {
                        // Date strings are compared as text, which yields time order for strings
                        // in one fixed layout.
                        Collections.sort(messages, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareByTime((ChatMessage) o1, (ChatMessage) o2);
                            }

                            public int compareByTime(ChatMessage message1,
                                                     ChatMessage message2) {
                                return message1.getDateStr().compareTo(message2.getDateStr());
                            }
                        });

                        // The first call creates the adapter and scrolls to the end; later calls
                        // hand the list to the existing adapter without scrolling.
                        if (null == chatAdapter) {
                            chatAdapter = new ChatMessageAdapter(this, messages);
                            messageList.setAdapter(chatAdapter);
                            messageList.setSelection(messages.size() - 1);
                        } else {
                            chatAdapter.setMessages(messages);
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "初始化聊天信息失败" + e.toString());
        }
    }


    private void linkifyUrls(Context context, final TextView textView) {
        try {
            // LinkMovementMethod is what makes clickable spans respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = textView.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable spannableMessage = (Spannable) textView.getText();
                URLSpan[] urlSpans = spannableMessage.getSpans(0, end, URLSpan.class);
                if (urlSpans.length == 0) {
                    return;
                }
                // Each span keeps the start and end of the URLSpan it covers.
                SpannableStringBuilder sp = new SpannableStringBuilder(text);
                for (URLSpan urlSpan : urlSpans) {
                    String url = urlSpan.getURL();
                    if (url.contains("http://") || url.contains("https://") || url.contains("HTTP://") || url.contains("HTTPS://")) {
                        UrlClickSpan myURLSpan = new UrlClickSpan(context, url);
                        sp.setSpan(myURLSpan, spannableMessage.getSpanStart(urlSpan), spannableMessage.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                textView.setText(sp);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }
    public static ChatIdListener chatIdListener;

    /**
     * Tears the chat down: clears the app's current-chat markers, unregisters the receiver and the
     * service callback, cancels pending send and upload presenters, saves any draft, and releases
     * adapters, players and caches. Everything is inside one try, so a failure skips the remaining
     * steps and is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Undoes the current-chat id that findViews stored for this friend.
            YjbApplication.getInstance().chatting_cur_user_id = null;
            YjbApplication.getInstance().chatttingActivityforegroud = false;
            if (chatReceiver != null) {
                unregisterReceiver(chatReceiver);
            }
            // The callback is unregistered only while the remote binder is still alive.
            if (binder != null) {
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

            // Each presenter is cancelled before the list is dropped, so late replies are not
            // delivered.
            if (sendTasks != null && sendTasks.size() > 0) {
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
            // The listener gets the friend id before the draft below is saved.
            if (chatIdListener != null) {
                chatIdListener.onDraftSaved(mFriendId);
            }

            String mSendText = mEditText.getText().toString();
            if (!TextUtils.isEmpty(mSendText) && !mSendText.trim().equals("")) {
                Logger.d(TAG, "保存草稿====" + mSendText);
                // A draft is saved only for text that is not blank. When the DAO stores it, the
                // in-memory draft map is updated: an existing entry keeps its original time, and a
                // new entry gets the current time. The conversation list then receives the draft
                // label plus the text, dated with that time.
                if (YjbApplication.messageDao.saveDraft(mFriendId, mSendText, String.valueOf(System.currentTimeMillis()))) {
                    DraftInfo draftInfo;
                    String oldTime;
                    if (YjbApplication.getInstance().mDrafts.containsKey(mFriendId)) {
                        draftInfo = new DraftInfo();
                        draftInfo.content = mSendText;
                        draftInfo.title = mFriendId;
                        // Takes over the earlier draft's time, so repeated exits do not move the
                        // draft's date forward.
                        draftInfo.time = YjbApplication.getInstance().mDrafts.get(mFriendId).time;
                        YjbApplication.getInstance().mDrafts.put(mFriendId, draftInfo);
                        oldTime = draftInfo.time;
                        YjbApplication.getInstance().mDrafts.remove(mFriendId);
                        YjbApplication.getInstance().mDrafts.put(mFriendId, draftInfo);
                    } else {
                        draftInfo = new DraftInfo();
                        draftInfo.content = mSendText;
                        draftInfo.title = mFriendId;
                        // A first draft for this friend is dated now.
                        draftInfo.time = String.valueOf(System.currentTimeMillis());
                        YjbApplication.getInstance().mDrafts.put(mFriendId, draftInfo);
                        oldTime = null;
                    }

                    // oldTime is null for a new draft, so the preview falls back to the current
                    // time.
                    if (messageListener != null) {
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

            // Clears ImageLoader's memory cache, releases the audio player and resets the app-wide
            // voice-playing flags.
            ImageLoader.getInstance().clearMemoryCache();//清除内存缓存
            AudioPlayer.release();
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
    /**
     * Marks the chat as foreground, rebuilds the pack tabs, cancels this app's pending chat
     * notifications and resumes audio. It also reloads the list when an app flag reports a return
     * from sharing, forwarding or a red packet.
     */
    @Override
    protected void onResume() {
        super.onResume();
        YjbApplication.getInstance().chatttingActivityforegroud = true;
        try {
            loadDownloadedFaces();
            // Each stored id was also used as a notification id in showNotification.
            if (!YjbApplication.getInstance().notifyIds.isEmpty()) {

                for (String notifyId : YjbApplication.getInstance().notifyIds) {
                    // Parsed to int the same way showNotification parsed it when calling notify(),
                    // so the ids match.
                    YjbApplication.getInstance().getNotificationManager().cancel(Integer.valueOf(notifyId));
                }
                YjbApplication.getInstance().notifyIds.clear();
            }
            if (!TextUtils.isEmpty(mType) && mType.equals("1")) {
                mType = null;
            }
            if (!TextUtils.isEmpty(YjbApplication.getInstance().personalChatType) && YjbApplication.getInstance().personalChatType.equals("1")) {
                YjbApplication.getInstance().personalChatType = null;
            }

            // Resumes the playback that onPause or onStop paused.
            AudioPlayer.resume();


            // Returning from a share or a forward: marks messages read, reloads the newest 50,
            // fills head images, sorts and rebuilds the adapter.
            if (YjbApplication.getInstance().shareType || YjbApplication.getInstance().forward) {//分享或者转发进入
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
                        mListView.setSelection(mList.size() - 1);

                    }
                }
                // Both flags are reset, so the reload runs once per share or forward.
                YjbApplication.getInstance().shareType = false;
                YjbApplication.getInstance().forward = false;
            }

            // Red-packet return: the same reload, but it scrolls to the end only when the user was
            // already at the bottom.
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
                // Reset so the reload runs once per red packet.
                YjbApplication.getInstance().redPkgType = false;
            }
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }

    }

    /**
     * Set through setItemListener; onItemClick passes it each chosen StatusInfo.
     */
    public interface ChatMessageListener{
        void onStatus(StatusInfo faceInfo);
        void onReady();
    }
    private ChatMessageListener faceItemListener;

	// Blank pages at both ends let the pager bounce back to the first and last face page
	private void initFacePages() {
		// For example, 4 emoji groups give 6 pages: blanks at 0 and 5 and grids at 1–4.
		facePages = new ArrayList<>();
		View backgroundPage = new View(this);
		backgroundPage.setBackgroundColor(Color.TRANSPARENT);
		facePages.add(backgroundPage);

		faceAdapters = new ArrayList<EmotionAdapter>();
		// Each grid's EmotionAdapter is kept in faceAdapters at index i, which is page i + 1;
		// onItemClick relies on that offset.
		for (int i = 0; i < faceGroups.size(); i++) {
			GridView gv = new GridView(this);

			EmotionAdapter adapter = new EmotionAdapter(this, faceGroups.get(i));
			gv.setAdapter(adapter);
			faceAdapters.add(adapter);

			// Taps on any built-in grid go to onItemClick of this activity.
			gv.setOnItemClickListener(this);
			gv.setNumColumns(6);
			gv.setBackgroundColor(Color.TRANSPARENT);
			gv.setHorizontalSpacing(1);
			gv.setVerticalSpacing(1);
			gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gv.setCacheColorHint(0);
			gv.setPadding(5, 0, 5, 0);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			gv.setGravity(Gravity.CENTER);
			facePages.add(gv);

		}
		backgroundPage = new View(this);
		backgroundPage.setBackgroundColor(Color.TRANSPARENT);
		facePages.add(backgroundPage);
	}

	/**
	 * Builds one dot per page, hides the dots of the two blank end pages and grays page 1.
	 * isLoading makes it run once; initFacePagers and the back-key path reset it.
	 */
	private void initDots() {
		if (isLoading)
			return;
		dotImages = new ArrayList<>();
		for (int i = 0; i < facePages.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.circle_white_dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.width = 10;
			lp.height = 10;
			dotContainer.addView(iv, lp);
			// The first and last dots belong to the blank pages and stay hidden.
			if (i == 0 || i == (facePages.size() - 1)) {
				iv.setVisibility(View.GONE);
			}
			if (i == 1) {
				iv.setBackgroundResource(R.drawable.circle_gray_dot);
			}
			dotImages.add(iv);
		}
		// Later openings of the emoji panel keep these dots.
		isLoading = true;
	}

	/**
	 * Starts on page 1, the first real grid, and keeps unreadCount equal to the grid index (page
	 * minus one). Landing on a blank end page moves the pager one step back inward. With 6 pages,
	 * reaching page 5 moves to 4 and grays dot 4, and reaching 0 moves to 1.
	 */
	private void setupFacePager() {
		facePager.setAdapter(new ViewPagerAdapter(facePages));
		facePager.setCurrentItem(1);
		unreadCount = 0;
		facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// On a blank page this is briefly -1 or one past the last grid, until the move
				// back selects a real page.
				unreadCount = position - 1;
				selectDot(position);
				if (position == (dotImages.size() - 1) || position == 0) {
					if (position == 0) {
						facePager.setCurrentItem(position + 1);
						dotImages.get(1).setBackgroundResource(R.drawable.circle_gray_dot);
					} else {
						facePager.setCurrentItem(position - 1);
						dotImages.get(position - 1).setBackgroundResource(R.drawable.circle_gray_dot);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Grays the dot at position and whitens the rest, skipping index 0, the hidden leading dot.
	 */
	public void selectDot(int position) {

		for (int i = 1; i < dotImages.size(); i++) {
			if (position == i) {
				dotImages.get(i).setBackgroundResource(R.drawable.circle_gray_dot);
			} else {
				dotImages.get(i).setBackgroundResource(R.drawable.circle_white_dot);
			}
		}
	}
    // 设置监听器
    public void setItemListener(ChatMessageListener listener) {
        // The WeakReference is dereferenced at once, so the field holds the listener itself.
        this.faceItemListener = new WeakReference<ChatMessageListener>(listener).get();
    }

    private static final String TAG = "ChattingActivity";
    /**
     * Adapter over messages; several paths replace it with a new adapter instead of notifying the
     * old one.
     */
    private ChatMessageAdapter chatAdapter;
    private YjbApplication app;
    private User currentUser;
    private ChatDao chatDao;
    private Gson gson;
    /**
     * User settings; the same object as mSpUtil, both set in findViews.
     */
    private SharePreferenceUtil userInfo;

    private SendMsgPresenter presenter;
    private GetMessageListPresenter imPresenter;
    /**
     * The peer's id from the recv_id extra; mFriendId holds the same value.
     */
    private String friendId;
	private ArrayList<String> selectedPaths;
    /**
     * The user_name extra; createMessage and createRecallMessage use it as the chat name.
     */
    private String chatUserName;
    private ImageView moreButton;

	/**
	 * Back-arrow handler named in the layout. When started with action "tryant", the chat returns
	 * RESULT_OK (-1) to its caller. Otherwise it opens MainActivity2 with chat_type "1" and
	 * finishes with a slide animation.
	 */
	public void doback(View v) {
		YjbApplication.getInstance();
		hideKeyboard();
		if (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("tryant")) {
			setResult(-1);
			finish();
		} else {
			Intent intent = new Intent(ChattingActivity.this, MainActivity2.class);
			intent.putExtra("chat_type", "1");
			startActivity(intent);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			finish();
		}

	}

	/**
	 * super.onBackPressed() already finishes the activity. The code after it then either returns
	 * RESULT_OK for a "tryant" start or opens MainActivity2.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("tryant")) {
			setResult(-1);
			finish();
		} else {
			Intent intent = new Intent(ChattingActivity.this, MainActivity2.class);
			intent.putExtra("chat_type", "1");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
		}

	}
    private ImageView faceButton;
    private LinearLayout bottomLayout;
    private RelativeLayout faceLayout;
    private File cameraFile;
    private RelativeLayout emotionPanel;
    private RelativeLayout rootLayout;
	private LinearLayout chatInputRootLayout;
	private LinearLayout facePanel;
    private LinearLayout bottomLayout2;
    private LinearLayout panelLayout;
    /**
     * Media being sent; after onActivityResult it is the same object as chatInfo.
     */
    private MediaInfo mediaInfo;
    private LinearLayout mBottom;
    private ViewPager pager;
    private LinearLayout faceMoreLayout;
    /**
     * Read by saveMediaFile for the media path and the thumbnail path.
     */
    private MediaInfo chatInfo;
    private DisplayMetrics displayMetrics;


    private ChatMessage currentMessage;
    protected boolean isMore;

    private NotificationManager notificationManager;

    private List<CategoryItem> categoryItems;
    private LinearLayout attachmentLayout;
    private LayoutInflater layoutInflater;
    private int gridPageCount;
    private ExtractUrlPresenter chatHelper;
    /**
     * The HTTP delete started by the revoke paths; onSuccess(String) and onError(String) clear it.
     */
    private DelMsgPresenter deleteMessageRequest;
    /**
     * The id of the message whose server deletion was requested after the websocket revoke failed.
     * onSuccess(String) deletes this id locally.
     */
    private String deleteMessageId;
    private CharSequence chatType;
    private String friendUserName;
    private UploadFilesPresenter pageCallback;
    private UploadOneImagePresenter faceCallback;
    private RecordButton recordButton;
    private AudioRecorder audioRecorder;

    private AudioRecorder faceAdapter;


    /**
     * Video frame made by prepareMediaSend, then written out and recycled by saveMediaFile.
     */
    private Bitmap bitmapOne;
    private Bitmap bitmapTwo;
    private AudioHelper audioHelper;
    private CharSequence mType;
    /**
     * The id of the message being revoked. onSuccess(String) sends it in the revoke notice.
     */
    private String cachedText;
    /**
     * Sends the revoke notice after an HTTP delete succeeds.
     */
    private ImSendMsgPresenter emotionPresenter;
    private UploadEmotionImagePresenter emotionCallback;
    private LinearLayout faceChangeLayout;
    private Intent intent;
    private String chatCacheDir;
    private GetListPresenter listPresenter;
    private ViewPager facePager;
	private ViewPager downloadedFacePager;
	private LinearLayout faceTabLayout;
	private LinearLayout downloadedDotLayout;
	private LinearLayout customDotLayout;
	private FrameLayout downloadedFacePanel;
	private FrameLayout customFacePanel;
    private List<EmotionAdapter> emotionAdapters;
    private ExtractUrlPresenter urlPresenter;
    /**
     * Blank page, one grid per emoji group, blank page; built by initFacePages.
     */
    private ArrayList<View> facePages;
    private LinearLayout dotContainer;
    /**
     * One dot per entry of facePages, so its size equals the page count.
     */
    private ArrayList<ImageView> dotImages;
    /**
     * The built-in emoji groups from EmojiManager, one grid page each.
     */
    private List<List<StatusInfo>> faceGroups;
    private List<EmotionAdapter> faceAdapters;
    private final static int REQUEST_CODE = 1;

    public static ChangeListener changeListener;
    private final static int MODE_REMOTE = 2;
    /**
     * Index of the current built-in emoji grid, page minus one; onItemClick uses it to find the
     * adapter of the tapped item.
     */
    private int unreadCount = 0;

	/**
	 * Handles a tap on a built-in emoji grid. The delete icon removes text before the caret; any
	 * item with a message is reported to faceItemListener and appended to the input as an image
	 * span.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The adapter is chosen by unreadCount, so the tap must come from the grid of the
			// current page.
			StatusInfo s = (StatusInfo) faceAdapters.get(unreadCount).getItem(position);
			if (s.getCode() == R.drawable.face_del_icon) {
				int selection = inputEdit.getSelectionStart();
				String text = inputEdit.getText().toString();

				if (selection > 0) {
					// This is the one character before the caret. When it is "]", everything from
					// the nearest "[" before it up to the caret goes in one step.
					String text2 = text.substring(selection - 1, selection);
					Logger.info("ChattingActivity", "text2=" + text2);
					// Example: for "hi[ab]" with the caret at 6, the character at 5 is ']', the
					// last '[' at or before 5 is at 2, and indices 2–5 are removed, leaving "hi".
					if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {
						int start = text.lastIndexOf("[", selection - 1);
						int end = selection;
						inputEdit.getText().delete(start, end);
						return;
					}
					// A plain character before the caret is deleted on its own. At caret 0 nothing
					// is deleted.
					inputEdit.getText().delete(selection - 1, selection);
				}
			}
			// A single-character delete does not return, so this check still runs for the delete
			// item.
			if (!TextUtils.isEmpty(s.getMessage())) {
				if (faceItemListener != null) {
					faceItemListener.onStatus(s);
				}
				// EmojiManager turns the item's code and text into a span that draws the emoji; it
				// is appended at the end of the text, not at the caret.
				SpannableString spannableString = EmojiManager.getInstance().buildIconSpan(this, s.getCode(), s.getMessage());
				inputEdit.append(spannableString);
			}
		} catch (Exception e) {
			Logger.info("ChattingActivity", "---face onItemClick---" + e.toString());
		}
	}

	/**
	 * Hides the soft keyboard from the focused view, unless the window's soft input mode is
	 * already SOFT_INPUT_STATE_HIDDEN or nothing has focus.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Back key: first closes the emoji/more panel; facePanel is the same view as panelLayout and
	 * emojiPanel. Otherwise it leaves like doback, but without the extra or the animation. The key
	 * is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (facePanel.isShown()) {
				facePanel.setVisibility(View.GONE);
				faceButton.setImageResource(R.drawable.chatting_face_normal);
				moreButton.setImageResource(R.drawable.chatting_more_normal);
			} else {
				if (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("tryant")) {
					setResult(-1);
					finish();
				} else {
					// Resets isLoading so the dots are built again in the next chat instance.
					isLoading = false;
					Intent intent = new Intent(this, MainActivity2.class);
					startActivity(intent);
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Logs the message field of a JSON reply; a parse failure is logged instead.
	 */
	public void logIncoming(String response) {
		try {
			Logger.info("ChattingActivity", JsonHelper.getString2(response, "message"));
		} catch (Exception e) {
			Logger.info("ChattingActivity", e.toString());
		}
	}

	/**
	 * Same as logIncoming, for an outgoing request.
	 */
	public void logOutgoing(String request) {
		try {
			Logger.info("ChattingActivity", JsonHelper.getString2(request, "message"));
		} catch (Exception e) {
			Logger.info("ChattingActivity", e.toString());
		}
	}
    /**
     * Guards initDots so the page dots are built once per opening cycle.
     */
    private boolean isLoading = false;
	private MessageService messageService;
    private String headImage;
    private String draftSource;
    /**
     * Cancelled and dropped in onDestroy.
     */
    private ArrayList<SendMsgPresenter4Many> sendTasks = new ArrayList<SendMsgPresenter4Many>();
    /**
     * Uploads in flight; onDestroy cancels each one and drops the list.
     */
    private ArrayList<UploadFilesPresenterWithListeners>  downloadTasks = new ArrayList<UploadFilesPresenterWithListeners>();

	// --- Sends the recorded or captured media as a chat message ---
	private static final int TYPE_IMAGE = 0;
	/**
	 * saveMediaFile switches on these values: 0 for images, 1 for video, the same values
	 * prepareMediaSend passes.
	 */
	private static final int TYPE_VIDEO = 1;
    /**
     * Cleared together with isBusy when loadHistory finishes.
     */
    private volatile boolean isLoadingHistory = false;
    /**
     * Loading dialog that sendImage dismisses and drops in its finally block.
     */
    private LoadingDialog2 fileUtil;
    private LinearLayout loadingLayout;
    /**
     * Set by the scroll handler when it starts loading an older page, and cleared by loadHistory
     * or releaseBusyAndFlushPending. While set, appendMessage parks incoming messages and a second
     * top scroll is ignored.
     */
    private volatile boolean isBusy = false;
    /**
     * Messages parked by appendMessage while isBusy is set; queuedMessages is the same list.
     */
    private ArrayList<ChatMessage> pendingMessages = new ArrayList<ChatMessage>();
    /**
     * Labels of the more-panel grid from the chatting_more string array; read by initCategories.
     */
    private String[] categoryNames;

	/**
	 * Pairs each label with drawable ic_category_<i>. A missing drawable gives resource id 0.
	 */
	private void initCategories() {
		categoryItems = new ArrayList<CategoryItem>();
		for (int i = 0; i < categoryNames.length; i++) {
			int imageResId = getResources().getIdentifier("ic_category_" + i, "drawable", getPackageName());
			categoryItems.add(new CategoryItem(categoryNames[i], imageResId));
		}
	}
    //GridView 模块
    private android.support.v4.view.ViewPager gridViewPager;

	/**
	 * Adds one indicator dot per grid page and highlights the first. currentMoreDot tracks the
	 * selected page, and the grid click handler uses it to compute the absolute item index.
	 */
	public void initMoreDots() {
		for (int i = 0; i < gridPageCount; i++) {
			View dot = layoutInflater.inflate(R.layout.dot, null);
			attachmentLayout.addView(dot);
		}
		// The first dot is highlighted because the grid pager starts on page 0.
		View appCompatImageView = attachmentLayout.getChildAt(0);
		appCompatImageView.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected_chatmore);
		gridViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int pos) {
				// Moves the highlight from the previously selected dot to the new one before
				// recording the new page.
				View dotFrom = attachmentLayout.getChildAt(currentMoreDot);
				dotFrom.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
				View dotTo = attachmentLayout.getChildAt(pos);
				dotTo.findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected_chatmore);
				currentMoreDot = pos;
			}
		});
	}
    private List<View> gridViews;
    protected boolean isLoading2;
    private boolean keyboardVisible;
    /**
     * The message-service interface; null until bindChatService finishes, and null again after the
     * service dies.
     */
    private MessageService binder;
    private User selfUser;
    /**
     * Same value as friendId; loadHistory, initSendButton and onDestroy use this name.
     */
    private String mFriendId;
    private TextView mTitle;
    private LinearLayout faceAddLayout;

    private ImageView defaultTab;
	private ImageView cameraTab;
    private ImageView collectTab;

    private ImageView cameraButton;
    private ImageView collectTab2;
    private FrameLayout collectFacePanel;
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
    private ArrayList<String> pathList;
    private FrameLayout faceAddFrame4;
    private boolean collectSelected;


    private ViewPager customPager;
    /**
     * Tabs of the downloaded packs, rebuilt by loadDownloadedFaces.
     */
    private ArrayList<ImageView> faceAddImages;
    /**
     * Paths returned by the image selector, also passed back to it as the preselection.
     */
    private ArrayList<String> imagePaths;
    protected ArrayList<Integer> indexList;
    protected ArrayList<Integer> selectedPositions;
    private ArrayList<ImageView> pics;
    private List<EmotionAdapter> mAdapters;
    private ArrayList<String> fileName;
    private YjbApplication mApp;
    protected ChatMessage currentMessage2;
    protected ProgressBar progressBar;
    private ChatMessage lastMessage;
    /**
     * Same ListView as messageList.
     */
    private ListView mListView;
    protected boolean loadingFlag;

    private TextView titleView;
    /**
     * Same EditText as mEditText.
     */
    private EditText inputEdit;
    private Button sendButton;
    private ImageView voiceButton;
    /**
     * Same ListView as mListView; most methods use this name.
     */
    private ListView messageList;
    private ImageView backImage;
    private ImageView titleImage;
    private ImageView moreImage;
    private ImageView faceImage;
    private LinearLayout inputLayout;
    private LinearLayout moreLayout;
    private LinearLayout pointLayout;
	private ImageView actionImage;
    private int selectedIndex = -1;
    /**
     * Backing list of every adapter on this screen; mList points to the same list.
     */
    private List<ChatMessage> messages = new ArrayList<>();

    /**
     * Hands a message to the bound service on the thread pool, since binder calls block. The
     * arguments are forwarded in order except the twelfth, whose slot in the service call is taken
     * by the stored token. The service answers through serviceCallback.receiveMessageFrom.
     */
    private void sendMessageViaBinder(final String fromUserId, final String toUserId, final int chatType, final String messageType,
                                             final String extractedContent, final String time, final String nickName, final String avatar,
                                             final String compressedPath, final String thumbnailPath, final String userIdentifier, final String gender,
                                             final String groupId, final ChatMessage message) {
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

    /**
     * Fetches up to 20 unread messages for this friend, page 1. isGetUnReadMsgStaus stays true
     * during the fetch, which stops the bottom-scroll handler from starting a second one; each
     * listener path clears it again.
     */
    private void loadOfflineMessages() {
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
                if (data != null && data.size() > 0) {
                    Log.i("wxq", "getOffLineMessage onError：" + data.toString());
                    // Saving runs on a plain thread. The reload then moves back to the UI thread
                    // because it rebuilds the adapter.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (ChatMessage message : data) {
                                Log.i("wxq", "message:" + message.getMessage());
                                saveMessage(message);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // loadMessages reloads the newest 50 stored messages, now
                                    // including the saved ones.
                                    loadMessages();
                                    YjbApplication.getInstance().isGetUnReadMsgStaus = false;
                                }
                            });
                        }
                    }).start();
                } else {

                    // With no data the flag is cleared at once.
                    YjbApplication.getInstance().isGetUnReadMsgStaus = false;
                }
            }
        });
        unReadMsgPersonalDispatcher.loadUnReadMessages();
    }

    /**
     * Stores a message unless an equal one is already on screen, keyed by the user identifier.
     */
    private void saveMessage(ChatMessage message) {
        if (!messages.contains(message)) {
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            }
            YjbApplication.messageDao.save(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), message);
        }
    }
	private List<ChatMessage> destinationList = new ArrayList<>();
    private List<ChatMessage> pendingMessages2 = new ArrayList<>();
    // The messages that appendMessage parks while a history load runs.
    private ArrayList<ChatMessage> queuedMessages = pendingMessages;
    private HashMap mapList = new HashMap<>();
    private SharePreferenceUtil mSpUtil;
    private EditText mEditText;
    private Button mSendBtn;
    private LoadingDialog2 dialog;
    private LinearLayout emojiPanel;
    private int listPosition = 0;
    /**
     * Per-sender notification counts keyed by sender id; only showNotification touches them, and
     * only to increment.
     */
    private HashMap messageMap = new HashMap<>();
    private int unReadCount = 0;
    /**
     * Created with the activity; initFacePagers registers it and onDestroy unregisters it.
     */
    private final BroadcastReceiver chatReceiver = new MessageBroadcastReceiver(this);
	/**
	 * Created once per activity and bound to it. bindChatService registers this same object with the
	 * message service.
	 */
    private final IpcMessageCallback serviceCallback = new IpcMessageCallback(this);
    private boolean flag = false;
    /**
     * Items per page in the more-panel grid.
     */
    private int gridColumns = 4;
    /**
     * Index of the selected more-panel page.
     */
    private int currentMoreDot = 0;

	/**
	 * Send success reported through a presenter callback. The old local id is kept, the message
	 * takes the server's id and time, and addMessage replaces the stored row under the old id with
	 * one under the new id. MessageUtils.sendMessageType04 then runs with the new id.
	 */
	@Override
	public void onSuccess(String response, ChatMessage currentMessage) {
		try {
			setMessageType(currentMessage);
			// Read before the id changes, because addMessage deletes the stored rows under this
			// old id.
			String msgId = currentMessage.getMsgIdAlt();
			messages.remove(currentMessage);
			currentMessage.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(response, "data"), "message_id")));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// create_time is in seconds; multiplying by 1000 gives the milliseconds that
			// SimpleDateFormat formats.
			Long timestamp = Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(response, "data"), "create_time")) * 1000L;
			String d = formatter.format(timestamp);
			Date date = formatter.parse(d);
			currentMessage.setDate(date);
			try {
				String dd = formatter.format(date);
				String str_14 = TimeUtil.formatTime(dd);
				currentMessage.setShowTimeStr(str_14);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParseException localParseException) {
				localParseException.printStackTrace();
			}

			currentMessage.setMsgSendStatus(true);
			currentMessage.setMsgSending(false);
			addMessage(currentMessage, msgId);
			MessageUtils.sendMessageType04(userInfo.getUserIdentifier(), friendId, currentMessage.getMsgIdAlt());
		} catch (Exception e) {
			Logger.info("ChattingActivity", e.toString());
		}
	}

	/**
	 * Failure counterpart: the message is marked failed and stored again under its unchanged id
	 * through addMessage.
	 */
	@Override
	public void onError(String message, ChatMessage currentMessage) {
		try {
			setMessageType(currentMessage);
			String msgId = currentMessage.getMsgIdAlt();
			messages.remove(currentMessage);
			currentMessage.setMsgSendStatus(false);
			currentMessage.setMsgSending(false);
			addMessage(currentMessage, msgId);
		} catch (Exception e) {
			Logger.info("ChattingActivity", e.toString());
		}

	}

	/**
	 * Appends a message, redraws, marks it read and notifies the listener. It then replaces the
	 * stored rows for msgId: the message row and the chat record are both deleted before the
	 * message is saved again, if canSaveMessage allows.
	 */
	private void addMessage(ChatMessage msg, String msgId) {
		messages.add(msg);
		chatAdapter = new ChatMessageAdapter(this, messages);
		messageList.setAdapter(chatAdapter);
		messageList.setSelection(messages.size() - 1);
		msg.setReaded(true);
		if (messageListener != null) {
			messageListener.onMessageAdded(msg);
		}
		// setMsgId receives the current user id, as in createRecallMessage.
		msg.setMsgId(userInfo.getUserId());
		if (YjbApplication.messageDao == null) {
			YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), userInfo.getUserId());
		}
		// Both deletes use the old id, so the new save does not leave a duplicate behind.
		YjbApplication.messageDao.deleteMessage(msgId);
		YjbApplication.messageDao.deleteChatRecord(msgId);
		if (YjbApplication.messageDao.canSaveMessage(userInfo.getUserId(), msg)) {
			YjbApplication.messageDao.saveMessage(userInfo.getUserId(), msg);
		}
	}

	/**
	 * For type "1", all kind flags are cleared and sending is set. For "2", "3", "4", "6" and "7",
	 * the matching kind flag is set and the rest cleared. Any other type is left untouched.
	 */
	private void setMessageType(ChatMessage currentMessage) {
		if (currentMessage.getMsgType().equals("1")) {
			currentMessage.setSending(true);
			currentMessage.setRedPkgSend(false);
			currentMessage.setSendShareMsg(false);
			currentMessage.setPicMsgSend(false);
			currentMessage.setVoiceMsgSend(false);
			currentMessage.setVideoMsgSend(false);
		}
		if (currentMessage.getMsgType().equals("6")) {
			currentMessage.setSending(false);
			currentMessage.setRedPkgSend(true); // 这一行，代表发红包
			currentMessage.setSendShareMsg(false);
			currentMessage.setPicMsgSend(false);
			currentMessage.setVoiceMsgSend(false);
			currentMessage.setVideoMsgSend(false);
		}
		if (currentMessage.getMsgType().equals("7")) {
			currentMessage.setSending(false);
			currentMessage.setRedPkgSend(false);
			currentMessage.setSendShareMsg(true); // 這一行，代表發分享消息
			currentMessage.setPicMsgSend(false);
			currentMessage.setVoiceMsgSend(false);
			currentMessage.setVideoMsgSend(false);
		}
		if (currentMessage.getMsgType().equals("2")) {
			currentMessage.setPicMsgSend(true); // 这一行，代表发图片
			currentMessage.setSending(false);
			currentMessage.setRedPkgSend(false);
			currentMessage.setSendShareMsg(false);
			currentMessage.setVoiceMsgSend(false);
			currentMessage.setVideoMsgSend(false);
		}
		if (currentMessage.getMsgType().equals("3")) {
			currentMessage.setVoiceMsgSend(true); // 这一行，代表发语音
			currentMessage.setPicMsgSend(false); // 这一行，代表发图片
			currentMessage.setSending(false);
			currentMessage.setRedPkgSend(false);
			currentMessage.setSendShareMsg(false);
			currentMessage.setVideoMsgSend(false);
		}
		if (currentMessage.getMsgType().equals("4")) {
			currentMessage.setVideoMsgSend(true); // 这一行，代表发小视频
			currentMessage.setVoiceMsgSend(false); // 这一行，代表发语音
			currentMessage.setPicMsgSend(false); // 这一行，代表发图片
			currentMessage.setSending(false);
			currentMessage.setRedPkgSend(false);
			currentMessage.setSendShareMsg(false);
		}
	}
    protected int scrollState = 0;

    private int unusedIndex = 0;
    /**
     * True when the last list item was visible at the last idle scroll. New messages scroll into
     * view only then.
     */
    protected boolean autoScroll2 = true;

    /**
     * Releases isBusy and shows the messages parked while it was set, in arrival order.
     */
    private void releaseBusyAndFlushPending() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isBusy is cleared before the replay; otherwise appendMessage would park the
                // messages again.
                isBusy = false;
                // Copy, then clear, so the replay iterates a stable list.
                ArrayList<ChatMessage> parked = new ArrayList<ChatMessage>(pendingMessages);
                pendingMessages.clear();
                for (ChatMessage message : parked) {
                    appendMessage(message);
                }
            }
        });
    }


    private void setupListeners() {
        // Replaces the PauseOnScrollListener installed in findViews, since a list keeps one scroll
        // listener.
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Recorded on every idle state; appendMessage and the reloads scroll to
                        // new messages only while it is true.
                        autoScroll2 = messageList.getLastVisiblePosition() == messageList.getCount() - 1;
                        if (messageList.getLastVisiblePosition() == messageList.getCount() - 1) {
                            Logger.log(TAG, "================滚动到底部=================");
                            View v = messageList.getChildAt(messageList.getLastVisiblePosition() - messageList.getFirstVisiblePosition());

                            // Only a list scrolled fully to its bottom edge, with the last child's
                            // bottom plus padding equal to the list height, triggers an offline
                            // fetch.
                            if ((v.getBottom() + messageList.getPaddingBottom()) == messageList.getHeight()) {
                                Logger.log(TAG,"================最底部向下滑动，去请求离线离线消息=================");
                                // Skips the fetch while loadOfflineMessages is still running.
                                if (!YjbApplication.getInstance().isGetUnReadMsgStaus) {
                                    Logger.log("dev", "---非离线消息拉取过程中-------------拉取离线消息--------");
                                    loadOfflineMessages();
                                } else {
                                    Logger.log("dev", "---离线消息拉取过程中-------------不拉取离线消息--------");
                                }

                            }
                        } else if (messageList.getFirstVisiblePosition() == 0) {
                            // Top of the list: loads the next older page. listPosition counts the
                            // pages requested so far, so the first top scroll asks for page 1.
                            Logger.log(TAG, "================滚动到顶部=================");
                            // isBusy stays set until the page load finishes, so repeated top
                            // scrolls do not stack requests.
                            if (isBusy) {
                                Logger.log(TAG,"下拉刷新状态中,不触发.....");
                                return;
                            }
                            listPosition++;
                            isBusy = true;
                            Logger.log(TAG,"非下拉刷新状态中,触发下拉刷新.....");

                            //重新加载本地数据
                            if (YjbApplication.messageDao == null) {
                                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), userInfo.getUserId());
                            }
                            // Asks the DAO for up to 10 message ids of that page. When there are
                            // any, the server is queried for them before the page is read from the
                            // database.
                            ArrayList<String> msgIds = YjbApplication.messageDao.loadPage(friendId, listPosition, 10);
                            Logger.log(TAG,"==========msgIds==" + msgIds.size());
                            if (null != msgIds && msgIds.size() > 0) {
                                ArrayList<String> syncedIds = new ArrayList<>();

                                //加载离线消息
                                UnReadMsgGroupDispatcher groupDispatcher = new UnReadMsgGroupDispatcher(userInfo.getUserIdentifier(),
                                        msgIds, userInfo.getUserId(), "Android", "api/message.php");
                                // The parameter messages shadows the field, so the field is
                                // reached as ChattingActivity.this.messages.
                                groupDispatcher.setOfflineListener(new UnReadMsgGroupDispatcher.OfflineListener() {
                                    @Override
                                    public void onOfflineMessages(ArrayList<ChatMessage> messages) {
                                        // An empty reply releases the busy state without loading a
                                        // page.
                                        if (null != messages && messages.size() > 0) {

                                            int count = messages.size();
                                            for (int i = 0; i < count; i++) {
                                                syncedIds.add(messages.get(i).getMsgIdAlt());
                                            }

                                            List<ChatMessage> valiMessages = new ArrayList<ChatMessage>();

                                            int count2 = messages.size();
                                            for (int j = 0; j < count2; j++) {
                                                // Only messages not already in the list are appended
                                                // directly.
                                                if (!ChattingActivity.this.messages.contains(messages.get(j))) {
                                                    valiMessages.add(messages.get(j));
                                                }
                                            }

                                            ChattingActivity.this.messages.addAll(valiMessages);
                                            // Marks the ids synced and saves the messages through
                                            // ThreadPoolUtils.runForBoolean; the && skips the save
                                            // when marking fails. Success reloads the page from
                                            // the database, and failure only releases the busy
                                            // state.
                                            boolean flag = ThreadPoolUtils.runForBoolean(new Callable<Boolean>() {
                                                @Override
                                                public Boolean call() {
                                                    Boolean result;
                                                    try {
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
                                                // The page is read from the database, which now
                                                // holds the synced messages.
                                                loadHistory(listPosition, true);
                                            } else {
                                                releaseBusyAndFlushPending();
                                            }
                                        } else {
                                            releaseBusyAndFlushPending();
                                        }
                                    }
                                });
                                // A failed server query still loads the page from the local
                                // database.
                                groupDispatcher.setErrorListener(new UnReadMsgGroupDispatcher.ErrorListener() {
                                    @Override
                                    public void onError(String error) {
                                        loadHistory(listPosition, false);
                                    }
                                });
                                groupDispatcher.loadUnReadMessages();
                            } else {
                                // No ids for this page: the local page is loaded directly.
                                loadHistory(listPosition, false);
                            }
                        }
                        break;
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

        // A long press opens a menu chosen by the message kind. Several checks can match one
        // message, so several menu helpers may run. The numeric last argument tells
        // MsgHandlerUtils which kind it is.
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object itemObj = messageList.getItemAtPosition(position);
                // Sets the app-wide long-press flag before any menu opens.
                YjbApplication.getInstance().longClickFlag = true;
                if (null != itemObj) {
                    if (itemObj instanceof ChatMessage) {
                        currentMessage2 = (ChatMessage) itemObj;
                        if (currentMessage2.isSendMsg()) {//发送文字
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
                            // A failed picture send also offers a resend, using the status icon
                            // and progress bar of that row.
                            if (currentMessage2.isPicMsgSend()) {
                                ImageView resend = (ImageView) view.findViewById(R.id.send_staus);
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
                            MsgHandlerUtils.showLinkMenu(ChattingActivity.this, voiceLayout, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 9);
                        }
                        if (currentMessage2.isVoiceMsgCome()) {//接收声音
                            FrameLayout voiceLayout = (FrameLayout) view.findViewById(R.id.recorder_length_receive);
                            voiceLayout.setLongClickable(true);
                            voiceLayout.setFocusable(true);
                            voiceLayout.setClickable(true);
                            MsgHandlerUtils.showLinkMenu(ChattingActivity.this, voiceLayout, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 10);
                        }
                        // Red packets, transfers, cards and claims share the delete-only menus,
                        // all with code 13.
                        if (currentMessage2.isRedPkgSend()) {//发送红包
                            Logger.log(TAG, "----  发送红包-----");
                            ImageView contentView = (ImageView) view.findViewById(R.id.send_red_pkg);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showImageDeleteMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 13);
                        }

                        if (currentMessage2.isRedPkgComing()) {//接收红包
                            Logger.log(TAG, "----  接收红包-----");
                            ImageView contentView = (ImageView) view.findViewById(R.id.receive_red_pkg);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showImageDeleteMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 13);
                        }

                        if (currentMessage2.isTransMoneySend) {//发送转账
                            Logger.log(TAG, "---- 发送转账-----");
                            ImageView contentView = (ImageView) view.findViewById(R.id.transfer_send);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showImageDeleteMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 13);
                        }

                        if (currentMessage2.isTransMoneyRecv) {//接收转账
                            Logger.log(TAG, "----  接收转账-----");
                            ImageView contentView = (ImageView) view.findViewById(R.id.transfer_from);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showImageDeleteMenu(ChattingActivity.this, contentView, currentMessage2,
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
                            MsgHandlerUtils.showAudioMenu(ChattingActivity.this, contentView, currentMessage2,
                                    ChattingActivity.this, friendId, progressBar, 15);
                        }

                        if (currentMessage2.isMusicMsgCome) {//接收音乐信息
                            LinearLayout contentView = (LinearLayout) view.findViewById(R.id.lin_from_music);
                            contentView.setLongClickable(true);
                            contentView.setFocusable(true);
                            contentView.setClickable(true);
                            MsgHandlerUtils.showAudioMenu(ChattingActivity.this, contentView, currentMessage2,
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
                // The press is always consumed, so no click follows it.
                return true;
            }
        });
    }
    /**
     * True while a revoke that succeeded over the websocket is in progress. The message is then
     * already removed locally, so onSuccess(String) must not remove it again.
     */
    private boolean isRecalling = false;

    /**
     * 显示通知栏消息
     */
    @SuppressLint("NewApi")
    public void showNotification(ChatMessage message) {
        // Shows a system notification for a message from another conversation and tells
        // messageListener about it. Only messages whose getType() is 1 are handled; every
        // exception is caught and logged.
        try {
            int count = 0;
        if (message.getType() == 1) {

            //当消息来的时候刷新数据
            if (null != messageListener) {
                Logger.log("ChattingActivity", "消息聊天界面回调---------刷新消息列表");
                messageListener.onMessageAdded(message);
            }
            // Tapping the notification opens a chat with the sender, carrying its id, name,
            // display name and head image.
            Intent i = new Intent(this, ChattingActivity.class);
            i.putExtra("recv_id", message.getFrouserid());
            i.putExtra("user_name", message.getMsgId());
            i.putExtra("refresh", "refresh");
            String content = null;

            i.putExtra("user_name_show", TextUtils.isEmpty(message.getFriendMark()) ? (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()) : message.getFriendMark());

            i.putExtra("head_img", message.getHeadImg());
            // messageMap counts messages per sender, so the text starts with the running count;
            // the third message from one sender shows [3条].
            if (messageMap.get(message.getFrouserid()) != null) {
                count = (Integer) messageMap.get(message.getFrouserid());
            }

            count++;
            messageMap.put(message.getFrouserid(), count);
            // The sender id, parsed to int, is both the PendingIntent request code and the
            // notification id. Each sender therefore has one notification that newer messages
            // replace. A non-numeric id throws and is only logged.
            PendingIntent intent = PendingIntent.getActivity(this, Integer.valueOf(message.getFrouserid()), i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Text previews are cut when longer than 11 characters: an 11-character message shows
            // whole, and a 12-character one shows its first 10. Types "6" and "7" use fixed texts,
            // and other types leave content null.
            if (message.getMsgType().equals("1"))
                content = "[" + messageMap.get(message.getFrouserid()) + "条]" + (TextUtils.isEmpty(message.getFriendMark()) ?
                        (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()) : message.getFriendMark()) + ":" + ((message.getMessage().length()) > 11 ? message.getMessage().substring(0, 10) : message.getMessage());
            if (message.getMsgType().equals("3"))
                content = "[" + messageMap.get(message.getFrouserid()) + "条]" + (TextUtils.isEmpty(message.getFriendMark()) ?
                        (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname())
                        : message.getFriendMark()) + ":" + ((message.getMessage().length()) > 11 ? message.getMessage().substring(0, 10) : message.getMessage());
            if (message.getMsgType().equals("2"))
                content = "[" + messageMap.get(message.getFrouserid()) + "条]" + (TextUtils.isEmpty(message.getFriendMark()) ?
                        (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()) : message.getFriendMark()) + ":" + ((message.getMessage().length()) > 11 ? message.getMessage().substring(0, 10) : message.getMessage());
            if (message.getMsgType().equals("4"))
                content = "[" + messageMap.get(message.getFrouserid()) + "条]" + (TextUtils.isEmpty(message.getFriendMark()) ?
                        (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()) : message.getFriendMark()) + ":" + ((message.getMessage().length()) > 11 ? message.getMessage().substring(0, 10) : message.getMessage());

            if (message.getMsgType().equals("6"))
                content = "[" + messageMap.get(message.getFrouserid()) + "条]" + (TextUtils.isEmpty(message.getFriendMark()) ?
                        (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()) : message.getFriendMark()) + ":给你发了一个红包，快来领~";
            if (message.getMsgType().equals("7"))
                content = "[" + messageMap.get(message.getFrouserid()) + "条]" + (TextUtils.isEmpty(message.getFriendMark()) ?
                        (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()) : message.getFriendMark()) + ":给你分享了一条信息";


            // Auto-cancels on tap and uses the light default only; the sound is set separately
            // below.
            Notification notification = new Notification
                    .Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(TextUtils.isEmpty(message.getFriendMark()) ?
                            (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() :
                                    message.getNickname()) : message.getFriendMark())
                    .setTicker(content)
                    .setSmallIcon(R.drawable.logo_icon)
                    .setContentText(content)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(intent)
                    .build();
            // A custom sound is set only when isRingerMode() is false.
            if (!userInfo.isRingerMode()) {
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/2131230722");
            } else {
                Logger.log("ChattingActivity", "静音打开");
            }

            // The id is stored so onResume can cancel the notification.
            YjbApplication.getInstance().notifyIds.add(message.getFrouserid());
            notificationManager.notify(Integer.valueOf(message.getFrouserid()), notification);

        }
        }catch (Exception e){
        Logger.log("ChattingActivity","showManyToOneSuccess exception----" +e.toString());
        }
    }
    /**
     * Toggle for the more button; true means the next click opens the more panel.
     */
    private boolean firstLoad = true;

    /**
     * Toggle for the face button; true means the next click opens the emoji panel. It is separate
     * from autoScroll2, which tracks scrolling.
     */
    private boolean autoScroll = true;

    /**
     * 100, the result code handled as a camera capture.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 100;
    private static final int CAMERA_RESULT = 12;
    private static final int RECORD_VIDEO_REQUEST_CODE_PICK_VIDEO2 = 200;
    /**
     * 0x100 is 256, equal to REQUEST_MULTI_IMAGE.
     */
    private static final int REQUEST_CODE_SHOWALBUM = 0x100;

    /**
     * Runs when the service process dies: it unlinks itself, drops the dead binder and binds again
     * through bindChatService.
     */
    IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Logger.d("ChattingActivity","binderDied");
            if (binder != null){
                binder.asBinder().unlinkToDeath(this,0);
                binder = null;
            }

            // Rebinding reaches the same serviceCallback, so callbacks resume once the new binder
            // is registered.
            bindChatService();
        }
    };

    /**
     * Connection object for bindService; on connect it does the same linking and callback
     * registration as bindChatService.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = MessageService.Stub.asInterface(service);
            try {
                binder.asBinder().linkToDeath(deathRecipient,0);
                binder.registerCallback(serviceCallback);
                Logger.d("ChattingActivity", "=======ServiceConnection========初始化完成");
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Screen setup. findViews must run first because it binds the views and reads userInfo and
     * friendId, which every later step uses. initCategories must come before initGridMenu, which
     * sizes the grid from categoryItems. The service binding starts last and completes on the
     * thread pool.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locked to portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Applies the app's language before the layout is inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.main_chatting);
        // Clears any leftover offline-fetch flag, so the first bottom scroll may fetch.
        YjbApplication.getInstance().isGetUnReadMsgStaus=false;
        findViews();
        // Needs mSendBtn and mEditText from findViews.
        initSendButton();
        // Also registers the broadcast receiver and the list's scroll and long-press handlers.
        initFacePagers();
        initCategories();
        initGridMenu();

        // Until the binder arrives, sends and fetches through the service have no binder to use.
        bindChatService();
    }

    private void initFacePagers() {
        //选中表情的监听
        FaceFragment.setListener(new WeakReference<FaceFragment.EmojiSelectListener>(this).get());
        // Registers this activity as the static listener of several other screens. Each
        // WeakReference is dereferenced at once, so the activity itself is passed.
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
        // The built-in pager is filled before item 0 is selected.
        initFacePager();
        facePager2.setCurrentItem(0);
        // Lets initDots build the dots on the first opening of the emoji panel.
        isLoading = false;
        // downloadedFacePager is this same pager; loadDownloadedFaces later replaces this listener
        // with one that drives the pack's own dots.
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
        // Actions are plain numbers so MessageBroadcastReceiver can parse them with
        // Integer.valueOf.
        chatFilter.addAction("914");
        chatFilter.addAction("919");
        chatFilter.addAction("941");
        // Highest priority; this only affects the delivery order of ordered broadcasts.
        chatFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(chatReceiver, chatFilter);


        // Installs the scroll and long-press handlers on the message list.
        setupListeners();
    }

    /**
     * Replaces a message after its media finished downloading: the first item with the same local
     * id is removed, the new copy is added, and the list is re-sorted by date string. chatAdapter
     * must exist, or the exception is only logged.
     */
    @Override
    public void onMessageUpdated(ChatMessage message) {

        try {
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                if (message.getMsgIdAlt().equals(messages.get(i).getMsgIdAlt())) {
                    messages.remove(messages.get(i));
                    Logger.d(TAG, "下载成功后,集合包含该元素并删除");
                    break;
                }
            }

            // Added even when no match was found, so an unknown message simply joins the list.
            messages.add(message);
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
            Logger.d(TAG, e.toString());
        }

    }
    /**
     * Builds the more-panel grid pages. gridPageCount is the item count divided by gridColumns,
     * rounded up: 4 items give 1 page and 5 give 2. Clicks are mapped to an absolute item index
     * through the selected page.
     */
    private void initGridMenu() {

        //初始化布局
        layoutInflater = LayoutInflater.from(this);
        gridPageCount = (int) Math.ceil(categoryItems.size() * 1.0 / gridColumns);
        gridViews = new ArrayList<>();
        for (int i = 0; i < gridPageCount; i++) {
            // Captured per page so each GridPagerAdapter shows its own slice of the items.
            final int currentPage = i;
            // 使用自定义的gridview
            GridView gridView = (GridView) layoutInflater.inflate(R.layout.gridview, gridViewPager, false);
            gridView.setAdapter(new GridPagerAdapter(this, categoryItems, currentPage, gridColumns));
            gridViews.add(gridView);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Example: the first item on page 1 is index 0 + 1 × 4 = 4, which no case
                    // handles. Only indices 0–3 start anything.
                    int index = position + currentMoreDot * gridColumns;
                    switch (index) {
                        case 0: //相册
                            // Multi-select up to 9 images with a camera tile. The result returns
                            // as REQUEST_MULTI_IMAGE and is handled in the album case of
                            // onActivityResult.
                            MultiImageSelector.create(ChattingActivity.this)
                                    .showCamera(true).count(9).single().multi().origin(imagePaths).start(ChattingActivity.this, REQUEST_MULTI_IMAGE);

                            break;
                        case 1:  //拍照
                            // Video recording; its result arrives with code 200.
                            Intent intent10 = new Intent(ChattingActivity.this,
                                    VideoRecordActivity.class);
                            startActivityForResult(intent10,
                                    REQUEST_VIDEO_RECORD);
                            break;
                        case 2:  //红包
                            // Red packet screen; its result code 16 triggers the reload in
                            // onActivityResult.
                            Intent intent2 = new Intent(ChattingActivity.this, GiveRedPacketActivity.class);
                            intent2.putExtra("redpkg_type", "1");
                            intent2.putExtra("recv_id", friendId);
                            intent2.putExtra("user_name", chatUserName);
                            startActivityForResult(intent2, 16);
                            break;
                        case 3: //转账
                            // Transfer screen, passing the shown title as the user name; result
                            // code 17.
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
        // Registers this activity as WsNoticeDispatcher's chat callback, again passing the
        // activity itself.
        WsNoticeDispatcher.setChatCallback(new WeakReference<WsNoticeDispatcher.ChatCallback>(this).get());
    }

    /** 打开图片选择器 */
    private void openImagePicker() {

        // Below API 19 any openable content is requested; from 19 on, the gallery picker is used.
        // Either way the result arrives with code 12, handled as CAMERA_RESULT.
        Intent intent = null;
        if (Build.VERSION.SDK_INT < 19) {// 19以下用GET_CONTENT，一下用ACTION_PICK
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }else{
            intent = new Intent(Intent.ACTION_PICK,	android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);

    }
    /**
     * Binds the views, reads the launch extras and prepares the input field. Several fields are
     * aliases of one view: the more/emoji panel has four names, each face container two, and
     * mListView, mEditText and mSendBtn are messageList, inputEdit and sendButton. It ends by
     * loading the stored messages and the downloaded pack tabs.
     */
    private void findViews() {
        // The built-in emoji groups must be read before initFacePages builds grids from them.
        faceGroups = EmojiManager.getInstance().pages;
        facePager = (ViewPager) findViewById(R.id.vp_contains);
        dotContainer = (LinearLayout) findViewById(R.id.iv_image);
        emotionPanel = (RelativeLayout) findViewById(R.id.ll_facechoose);
        // Both names refer to one ListView, so code using either affects the same list.
        mListView = messageList = (ListView) findViewById(R.id.id_chat_listView);
        mEditText = inputEdit = (EditText) findViewById(R.id.id_chat_msg);
        mSendBtn = sendButton = (Button) findViewById(R.id.id_chat_send);
        titleView = (TextView) findViewById(R.id.id_nickname);
        faceButton = (ImageView) findViewById(R.id.image_face_chat);
        moreButton = (ImageView) findViewById(R.id.image_text_more);
        voiceButton = (ImageView) findViewById(R.id.chatting_person);
        rootLayout = (RelativeLayout) findViewById(R.id.rv_chatting_more);
        bottomLayout2 = (LinearLayout) findViewById(R.id.lin_chatting_talk);
        // facePanel, panelLayout, emojiPanel and faceMoreLayout are one view.
        facePanel = panelLayout = emojiPanel = faceMoreLayout = (LinearLayout) findViewById(R.id.lin_face_more);
        faceChangeLayout = (LinearLayout) findViewById(R.id.lin_chatting_face_change);
        faceAddLayout = (LinearLayout) findViewById(R.id.lin_chatting_face_add);
        defaultTab = (ImageView) findViewById(R.id.lin_chatting_face_default);
        collectTab = cameraButton = (ImageView) findViewById(R.id.lin_chatting_face_collect);
        cameraTab = collectTab2 = (ImageView) findViewById(R.id.lin_chatting_face_collect2);
        // collectFacePanel and faceContainer are one view, rl_face_add.
        collectFacePanel = faceContainer = (FrameLayout) findViewById(R.id.rl_face_add);
        // downloadedFacePanel and defaultFacePanel are one view.
        downloadedFacePanel = defaultFacePanel = (FrameLayout) findViewById(R.id.rl_face_add2);
        // customFacePanel and albumContainer are one view, rl_face_add3.
        customFacePanel = albumContainer = (FrameLayout) findViewById(R.id.rl_face_add3);
        gridViewPager = (android.support.v4.view.ViewPager) findViewById(R.id.viewpager);
        attachmentLayout = (LinearLayout) findViewById(R.id.ll_dot);
        facePager2 = (ViewPager) findViewById(R.id.vp_face_add);
        // downloadedFacePager and faceAddPager2 are one pager.
        downloadedFacePager = faceAddPager2 = (ViewPager) findViewById(R.id.vp_face_add2);
        customPager = (ViewPager) findViewById(R.id.vp_face_add3);
        categoryNames = getResources().getStringArray(R.array.chatting_more);
        // This scroll listener is replaced later by setupListeners.
        messageList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        faceTabLayout = faceContainer2 = (LinearLayout) findViewById(R.id.face_container);
        recordButton = (RecordButton) findViewById(R.id.speak_voice);
        // downloadedDotLayout, pageIndicatorLayout and shopEmotionContainer all refer to the same
        // view id.
        downloadedDotLayout = pageIndicatorLayout = (LinearLayout) findViewById(R.id.shop_emotion_container);
        customDotLayout = bottomLayout3 = (LinearLayout) findViewById(R.id.shop_emotion_container3);
        shopEmotionContainer = (LinearLayout) findViewById(R.id.shop_emotion_container);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        displayMetrics = getResources().getDisplayMetrics();
        mApp = app = (YjbApplication) getApplication();
        gson = app.getGson();
        // mSpUtil and userInfo are the same settings object.
        mSpUtil = userInfo = YjbApplication.getInstance().getSpUtil();
        notificationManager = YjbApplication.getInstance().getNotificationManager();
        Intent intent = getIntent();
        // chatType is set only when the type extra is "1".
        if(!TextUtils.isEmpty(intent.getStringExtra("type")) && intent.getStringExtra("type").equals("1") ){
            chatType = intent.getStringExtra("type");
        }


        headImage = intent.getStringExtra("head_img");
        // friendId and mFriendId both hold recv_id; everything keyed by the peer reads one of
        // them.
        mFriendId = friendId = intent.getStringExtra("recv_id");
        chatUserName = intent.getStringExtra("user_name");
        // 将当前的聊天id存下来
        YjbApplication.getInstance().chatting_cur_user_id = friendId;
        friendUserName = intent.getStringExtra("friend_user_name");

        if(!TextUtils.isEmpty(intent.getStringExtra("user_name_show"))){
            titleView.setText(intent.getStringExtra("user_name_show"));
        }else{
            titleView.setText(chatUserName);
        }

        // A defMsg extra prefills the input and enables sending. Otherwise a stored draft does the
        // same and takes focus, and with neither the send button starts disabled.
        if(!TextUtils.isEmpty(intent.getStringExtra("defMsg"))){
            inputEdit.setText(intent.getStringExtra("defMsg"));
            sendButton.setBackgroundResource(R.drawable.chatting_send_pressed);
            sendButton.setEnabled(true);
        }else{
            // 有草稿的做法
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                        getApplicationContext(), userInfo.getUserId());
            }

            DraftInfo draftInfo = YjbApplication.messageDao.getDraft(friendId);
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



        // The media cache directory must exist before saveMediaFile creates its Thumbnail folder
        // inside it.
        createPicVideoDir();

        // Listeners are attached only after the input was prefilled above, so the prefill does not
        // trigger the TextWatcher.
        bindListeners();
        loadMessages();
        // Builds the pack tabs once here; onResume rebuilds them on every return.
        loadDownloadedFaces();
    }


    private static final int MAX_PAGE_SIZE = 100;
    private ChatMessageAdapter mAdapter;
    /**
     * The same list object as messages, because messages is initialized earlier in field order.
     * loadHistory, initSendButton and onResume work through this name.
     */
    private List<ChatMessage> mList = messages;

}
