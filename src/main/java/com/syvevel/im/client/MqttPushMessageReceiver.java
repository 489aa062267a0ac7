/*
 * Receives push-service callbacks and passes them on to app components through public static
 * listener fields. On a successful bind, the returned ids are saved to shared preferences, and
 * every BindListener then hears the outcome; a successful unbind clears the bound flag. Each
 * incoming message is parsed from JSON and routed: messages from the local user are dropped, join
 * notices and messages with a non-empty extra field update the user store, and ordinary chat goes
 * to MessageListeners. When no MessageListener is registered, chat is written to the message
 * database and shown as a status-bar notification instead. Method, captcha, referral and
 * save-referral callbacks are forwarded to single optional listeners.
 */
package com.syvevel.im.client;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.login.login.LoginStatusSender;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.Message;
import com.syvevel.im.bean.User;
import com.syvevel.im.dao.ChatDao;
import com.syvevel.im.server.ServerConstants;
import com.syvevel.im.utils.BindFlagUtils;
import com.syvevel.im.utils.DateUtils2;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MqttPushMessageReceiver extends ServerConstants {

    public static final String TAG = MqttPushMessageReceiver.class.getSimpleName();
    public static final int SUCCESS_CODE = 0;
    /**
     * Incremented once per showNotification call.
     */
    public static int notificationCount = 0;
    /**
     * When this list has at least one entry, dispatchMessage hands chat messages to the entries
     * instead of storing them and raising a notification.
     */
    public static ArrayList<MessageListener> messageListeners = new ArrayList<MessageListener>();
    /**
     * Told about each user saved by the message handlers, including senders seen for the first
     * time.
     */
    public static ArrayList<UserListener> userListeners = new ArrayList<UserListener>();
    public static ArrayList<BooleanListener> booleanListeners = new ArrayList<BooleanListener>();
    /**
     * Each entry hears every bind outcome, success or failure, after any preference writes are
     * done.
     */
    public static ArrayList<BindListener> bindListeners = new ArrayList<BindListener>();
    /**
     * Single-slot listeners: null means the matching callback below is only logged, and assigning
     * a new one replaces the earlier one.
     */
    public static MethodListener methodListener= null;
    public static CaptchaListener captchaListener = null;
    public static PicCaptchaListener picCaptchaListener =null;
    public static RefferListener refferListener = null;
    public static SaveRefferListener saveRefferListener = null;
    @Override
    public void onBind(Context context, int errorCode, String appId,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appId + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Logger.log(TAG, responseString);

        // 绑定成功，保存绑定返回的信息
        if (errorCode == 0) {
            // On success the user id returned by the bind also becomes the nickname, and the tag
            // is set to a fixed value.
            SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
            sp.setAppId(appId);
            sp.setChannelId(channelId);
            sp.setUserId(userId);
            sp.setNick(userId);
            sp.setTag("美女");
        } else {
            // On failure with network available, a retry toast appears and a runnable is posted
            // for 2000 ms later. new Handler() binds to the calling thread's Looper, so this path
            // needs a thread that has one. Without network, only the error toast is shown.
            boolean isAvailable = NetworkUtils.isNetworkAvailable(context);
            if (isAvailable) {
                ToastUtils.showLongToast(context, "启动失败，正在重试...");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(TAG,"restart");
                    }
                },2 * 1000);
            }else{
                ToastUtils.showLongToast(context, R.string.net_error_tip);
            }
        }
        // Listeners run after the preference writes, so on errorCode 0 they can read the saved
        // ids. They get userId and errorCode exactly as received, with 0 meaning success.
        for (int i = 0; i < bindListeners.size(); i++) {
            bindListeners.get(i).onBindResult(userId, errorCode);
        }
    }

    /**
     * Posts a status-bar alert titled with the sender nick and showing the content. The fixed id 0
     * makes each new alert replace the previous one instead of stacking. FLAG_NO_CLEAR keeps it
     * from being removed by clear-all, and vibration is added to the defaults.
     */
    private void showNotification(Message message) {
        notificationCount++;
        YjbApplication app = YjbApplication.getInstance();
        String tickerText = message.getNick() + ":" + message.getContent();
        long when = System.currentTimeMillis();
        Notification notification  = new Notification.Builder(app)
                .setSmallIcon(R.drawable.copyright)
                .setTicker(tickerText)
                .setWhen(when)
                .setContentTitle(message.getNick())
                .setContentText(message.getContent())
                .build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        app.getNotificationManager().notify(0, notification);
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "收到消息 " + "message=\"" + message + "\" customContentString="
                + customContentString;
        Logger.log(TAG, messageString);
        // Gson maps the JSON payload onto Message. The result must be non-null with a userId,
        // because dispatchMessage calls equals on that id.
        Message msg = YjbApplication.getInstance().getGson().fromJson(message, Message.class);
        dispatchMessage(msg);
    }

    /**
     * Routing relies on && short-circuiting: a message from the local user id stops at the first
     * test, and handleUserMessage runs only when handleNewFriend returned false. For example, a
     * payload with both msgId and extra set is treated as a new friend only, while one with
     * neither set falls through to chat delivery.
     */
    private void dispatchMessage(Message message) {
        String meid = message.getUserId();
        SharePreferenceUtil spUtil = YjbApplication.getInstance().getSpUtil();
        if (!meid.equals(spUtil.getUserId())
                && !handleNewFriend(message) && !handleUserMessage(message)) {
            ChatDao userDB = YjbApplication.getInstance().getUserDB();
            User user = userDB.getUser(meid);
            // The first message from an unknown sender creates a user record with group 0, and
            // user listeners hear about it before the message itself is delivered.
            if (null == user) {
                user = new User(meid, message.getChannelId(), message.getNick(), 0, 0);
                userDB.saveUser(user);
                for (UserListener listener : userListeners) {
                    listener.onUser(user);
                }
            }
            // Registered listeners take the message as is, and nothing is stored here. With no
            // listener, the message is saved as an incoming ChatMessage built from content,
            // sender, group, nick and formatted time, and then a notification is raised.
            if (messageListeners.size() > 0) {
                for (int i = 0; i < messageListeners.size(); i++) {
                    messageListeners.get(i).onMessage(message);
                }
            } else {
                ChatMessage chatMessage = new ChatMessage(message.getContent(), true, meid, message.getGroup(), message.getNick(), false, DateUtils2.formatDateTime(message.getTime()));
                YjbApplication.getInstance().getMessageDB().saveMessage(meid, chatMessage);
                showNotification(message);
            }
        }
    }

    /**
     * Treats any message whose extra field is non-empty as a user update: the sender is saved with
     * the message's group, and listeners are told. It returns true so dispatchMessage stops there;
     * an empty or null extra returns false and touches nothing.
     */
    private boolean handleUserMessage(Message message) {
        boolean result = false;
        String fromOwner = message.getExtra();
        String meid = message.getUserId();
        if (!TextUtils.isEmpty(fromOwner)) {
            User user = new User(meid, message.getChannelId(), message.getNick(), message.getGroup(), 0);
            YjbApplication.getInstance().getUserDB().saveUser(user);

            for (UserListener listener : userListeners) {
                listener.onUser(user);
            }
            result = true;
        }
        return result;
    }

    /**
     * A non-empty msgId marks a join notice. The sender is saved and a toast shows their nick with
     * the join text. A reply Message is built from the current time and an empty string, with
     * extra set to world, then serialized and handed to LoginStatusSender for that user id. It
     * returns true so no other handling follows.
     */
    private boolean handleNewFriend(Message message) {
        boolean result = false;
        String meid = message.getUserId();
        if (!TextUtils.isEmpty(message.getMsgId())) {
            Logger.log("checkHasNewFriend", message.getUserId());
            User user = new User(meid, message.getChannelId(), message.getNick(), message.getGroup(), 0);
            YjbApplication.getInstance().getUserDB().saveUser(user);
            ToastUtils.showToast(YjbApplication.getInstance(), user.getNick() + "加入");
            Message message2 = new Message(System.currentTimeMillis(), "");
            message2.setExtra("world");
            new LoginStatusSender(YjbApplication.getInstance().getGson().toJson(message2), meid);
            for(UserListener listener:userListeners){
                listener.onUser(user);
            }
            result = true;
        }
        return result;
    }

    /**
     * Only logs the click; no screen is opened here.
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Logger.log(TAG, notifyString);

        // 提示用户点击了通知，正常应用可以在这里跳转到自己的程序界面。
    }

    /**
     * Tag results, like those of onDelTags and onListTags below, are only logged; errorCode is not
     * acted on.
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.log(TAG, responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.log(TAG,responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Logger.log(TAG, responseString);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Logger.log(TAG, responseString);
        // A failed unbind leaves the bound flag as it was.
        if (errorCode == 0) {
            // 解绑定成功，设置未绑定flag，
            BindFlagUtils.clearBound(context);
        }

    }

    /**
     * The start entry is logged on every call, but the done entry only when a listener is set; the
     * listener receives the three strings unchanged.
     */
    @Override
    public void onMethod(Context arg0, String arg1, String arg2, String arg3) {
        Logger.log(TAG, "onMothed() start" + arg1);
        if (methodListener != null) {
            Logger.log(TAG, "onMothed() done" + arg1);
            methodListener.onMethod(arg1, arg2, arg3);
        }
    }

    /**
     * This callback and the three below share one pattern: forward to the single listener when it
     * is set, otherwise log that nothing handled the call.
     */
    @Override
    public void onCaptcha() {
        if (captchaListener != null) {
            Logger.log(TAG, "onCaptcha() done");
            captchaListener.onCaptcha();
        } else {
            Logger.log(TAG, "onCaptcha() not done");
        }
    }

    @Override
    public void onPicCaptcha(String arg0) {
        if (picCaptchaListener != null) {
            Logger.log(TAG, "onPicCaptcha() done");
            picCaptchaListener.onPicCaptcha(arg0);
        } else {
            Logger.log(TAG, "onPicCaptcha() not done");
        }
    }

    @Override
    public void onReffer(String arg0) {
        if (refferListener != null) {
            Logger.log(TAG, "onReffer() done");
            refferListener.onReffer(arg0);
        } else {
            Logger.log(TAG, "onReffer() not done");
        }
    }

    @Override
    public void onSaveReffer(String arg0, String arg1) {
        if (saveRefferListener != null) {
            Logger.log(TAG, "onSaveReffer() done");
            saveRefferListener.onSaveReffer(arg0, arg1);
        } else {
            Logger.log(TAG, "onSaveReffer() not done");
        }
    }
    
    /**
     * Entries receive each parsed chat Message in list order.
     */
    public interface MessageListener {
        void onMessage(Message message);
    }

    public interface UserListener {
        void onUser(User user);
    }

    public interface BooleanListener {
        void onBooleanResult(boolean result);
    }

    /**
     * meid is the userId passed to onBind, and result is its errorCode, where 0 means success.
     */
    public interface BindListener {
        void onBindResult(String meid, int result);
    }

    public interface MethodListener {
        void onMethod(String arg1, String arg2, String arg3);
    }
    
    public interface CaptchaListener {
        void onCaptcha();
    }

    public interface PicCaptchaListener {
        void onPicCaptcha(String arg0);
    }

    public interface RefferListener {
        void onReffer(String arg0);
    }

    public interface SaveRefferListener {
        void onSaveReffer(String arg0, String arg1);
    }
    
    
}
