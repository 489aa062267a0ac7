/*
 * Static entry point for the push connection and for the JSON commands sent over it.
 * startPushService and stopPushService start or stop either MqttPushService or WebSocketService2
 * on a new thread, chosen by useWebSocket, and start or stop the token-check timer on the caller's
 * thread. The command builders from sendBindAssistant through sendAnswerAck each wrap their fields
 * in a YJB_room object and pass the text to MqttPushService only when useWebSocket is false. The
 * WebSocket path is reached through sendMsgToWs, loginWs and the other Ws helpers, which call
 * WebSocketService2 directly. Many remaining methods are empty or return fixed values.
 */
package com.syvevel.im.server;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.TokenCheckUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送连接管理：旧推送接口保留为空实现，指令通过 MQTT 或 WebSocketService2 收发。
 */
public class PushManager {

    private static final String CONNECT_STATE_KEY = "com.baidu.pushservice.PushSettings.connect_state";

    private static ApiClient apiClient = null;

    // true 时使用 WebSocketService2，false 时使用 MqttPushService
    private static boolean useWebSocket = true;

    /**
     * Shared across calls and threads. Every method that reads it inside a worker thread assigns
     * it first on the calling thread, and Thread.start makes that assignment visible to the new
     * thread. Builders that take both users as arguments neither set nor read it.
     */
    private static SharePreferenceUtil spUtil;
    private static final String TAG = PushManager.class.getSimpleName();

    /**
     * Plain flag with no other use inside this class. It starts false and changes only through
     * setConnectionEnabled.
     */
    public static boolean isConnectionEnabled() {
        return connectionEnabled;
    }

    private static boolean connectionEnabled = false;

    public static void setConnectionEnabled(boolean connectionEnabled) {
        PushManager.connectionEnabled = connectionEnabled;
    }

    /**
     * 启动推送连接（MQTT 或 WS2），并启动 token 检测定时器
     */
    public static void startPushService(final Context context, final String userName, final String password) {
        // spUtil is refreshed before the worker starts. TokenCheckUtils.startTimer below runs on
        // the caller's thread at once, so the timer can be running before the transport service
        // has actually been started.
        spUtil = YjbApplication.getInstance().getSpUtil();
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        // userName is only logged here.
                        Logger.log(TAG, "Nick Name=" + userName);

                        if(!useWebSocket) {
                            // The MQTT path uses the passed context. The WebSocket path below
                            // always uses the application instance, so a short-lived caller
                            // context is not held on that path.
                            MqttPushService.start(context);
                        }else
                        {
                            WebSocketService2.startService(YjbApplication.getInstance());
                            Logger.log(TAG, "启动 ws2 service");
                        }
                    }
                }).start();

        TokenCheckUtils.startTimer();
    }

    /** No-op. */
    @Deprecated
    public static void legacyStartPush(Context context, String appId, String clientId) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyStartPushById(Context context, String clientId) {
    }

    /** No-op. */
    public static void legacyNotify(Context context, int id, String message) {
    }

    /** No-op. */
    public static void legacyStopPush(Context context, String clientId) {
    }

    /**
     * 停止推送连接（MQTT 或 WS2），并停止 token 检测定时器
     */
    public static void stopPushService(Context context) {
        // Mirrors startPushService: the stop runs on its own thread, and TokenCheckUtils.stopTimer
        // is called on the caller's thread without waiting for that thread to finish.
        spUtil = YjbApplication.getInstance().getSpUtil();
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        if(!useWebSocket) {
                            MqttPushService.stop(context);
                        }else
                        {
                            WebSocketService2.stopService(YjbApplication.getInstance());
                        }
                    }
                }).start();

        TokenCheckUtils.stopTimer();
    }

    /** No-op. */
    public static void pausePushLegacy(Context context) {
    }

    /**
     * Always returns true.
     */
    public static boolean isPushSupported(Context context) {
        return true;
    }

    /** No-op. */
    @Deprecated
    public static void legacyBindActivity(Activity activity) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyUnbindActivity(Activity activity) {
    }

    /** No-op. */
    @Deprecated
    public static void legacySetTag(Context context, String tag) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyClearTag(Context context, String tag) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyPushMessage(Context context, String payload) {
    }

    /** No-op. */
    @Deprecated
    public static void legacySetBadge(Context context, int badgeNumber) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyReset(Context context) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyUpdateCount(Context context, int badgeNumber, int cmd) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyRefresh(Context context) {
    }

    /** No-op. */
    @Deprecated
    public static void legacySetTags(Context context, String[] tags) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyRegisterPush(Context context, String certId, String certKey, String deviceId, String module) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyRemoveAlias(Context context, String alias) {
    }

    /**
     * Set push tags. No-op.
     *
     * @param context application context
     * @param tags    list of tag strings
     */
    public static void setPushTags(Context context, List<String> tags) {
    }

    /**
     * Flush push queue. No-op.
     *
     * @param context application context
     */
    public static void flushPushQueue(Context context) {
    }

    /**
     * Acknowledge push card by id. No-op.
     *
     * @param context application context
     * @param cardId  card id
     */
    public static void acknowledgePush(Context context, String cardId) {
    }

    /**
     * Dismiss push card by id. No-op.
     *
     * @param context application context
     * @param cardId  card id
     */
    public static void dismissPush(Context context, String cardId) {
    }

    /**
     * Remove push tags. No-op.
     *
     * @param context application context
     * @param tags    tags to remove
     */
    public static void removePushTags(Context context, List<String> tags) {
    }

    /**
     * Set user tags. No-op.
     *
     * @param context application context
     * @param user    user name
     * @param tags    tags list
     */
    public static void setUserTags(Context context, String user, List<String> tags) {
    }

    /**
     * Remove user tags. No-op.
     *
     * @param context application context
     * @param user    user name
     * @param tags    tags to unset
     */
    public static void removeUserTags(Context context, String user, List<String> tags) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyBindAlias(Context context, String alias) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyUnbindAlias(Context context, String alias) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyResumePush(Context context) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyScheduleReminder(Context context, String startTime, int fromHour, int toHour) {
    }

    /** No-op. */
    @Deprecated
    public static void legacyListTopic(Context context, String topic) {
    }

    /**
     * Check if push service is available; the platform check always reports false.
     *
     * @param context application context
     * @return false
     */
    public static boolean isServiceAvailable(Context context) {
        if (context == null) return false;
        return isLegacyPlatform(context);
    }

    private static boolean isLegacyPlatform(Context context) {
        return false;
    }

    /**
     * Enable start on boot. No-op.
     *
     * @param context application context
     */
    public static void enableBootStart(Context context) {
    }

    /**
     * Disable start on boot. No-op.
     *
     * @param context application context
     */
    public static void disableBootStart(Context context) {
    }

    /**
     * Reset push state. No-op.
     *
     * @param context application context
     */
    public static void resetPushState(Context context) {
    }

    /** No-op. */
    public static void legacyAddTopic(Context context, String topic) {
    }

    /**
     * Get pending ack tasks. Always returns null.
     *
     * @param context application context
     * @return null
     */
    public static HashMap<String, Integer> getPendingAcks(Context context) {
        return null;
    }

    /**
     * Set badge count. No-op.
     *
     * @param context application context
     * @param payload task to count data
     */
    public static void setBadgeCounts(Context context, HashMap<String, Integer> payload) {
    }

    /** No-op. */
    public static void legacyUpdateStats(Context context, int delta, int total, int flag, int code) {
    }

    /**
     * 发送绑定小助手指令
     */
    public static void sendBindAssistant(Context context, final String toUser, final String password) {
        // The payload carries the password argument as a JSON field addressed to toUser. Unlike
        // the other builders, which use sendMessage, it is published with
        // MqttPushService.sendToTopic.
        spUtil = YjbApplication.getInstance().getSpUtil();
        new Thread(
                new Runnable() {
                    // sendMsg starts empty, so a JSONException leaves it empty, and that empty
                    // string is what reaches the MQTT call. The same holds for every builder
                    // below.
                    String sendMsg = "";

                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("FromUser", spUtil.getUserId());
                            jsonObject.put("ToUser", toUser);
                            jsonObject.put("Password", password);
                            jsonObject.put("mothed", "0x04");
                            JSONObject jsonObjectTop = new JSONObject();
                            // Every builder nests its fields under a single YJB_room key, e.g.
                            // {"YJB_room":{"FromUser":"u1","ToUser":"u2","Password":"p","mothed":"0x04"}},
                            // with key order not guaranteed.
                            jsonObjectTop.put("YJB_room", jsonObject);
                            sendMsg = String.valueOf(jsonObjectTop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.log(TAG, "send bindassistant");
                        // While useWebSocket is true, this thread only builds the payload and
                        // sends nothing.
                        if(!useWebSocket) {
                            MqttPushService.sendToTopic(toUser, sendMsg);
                        }
                    }
                }).start();
    }

    public static void sendKeepOnline(final String fromUser, final String toUser, final String keep) {
        // Each call starts a new thread, so a burst of calls creates one thread each, and their
        // sends are not ordered relative to one another. This pattern is shared by the builders
        // that follow.
        new Thread(
                new Runnable() {
                    String sendMsg = "";

                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("FromUser", fromUser);
                            jsonObject.put("ToUser", toUser);
                            Logger.log(TAG, "ToUser=" + toUser);
                            // Unlike the spUtil-based builders, both users come from the
                            // arguments, and keep is forwarded unchanged as a string.
                            jsonObject.put("mothed", "keep_online_yqq");
                            jsonObject.put("keep", keep);
                            JSONObject jsonObjectTop = new JSONObject();
                            jsonObjectTop.put("YJB_room", jsonObject);
                            sendMsg = String.valueOf(jsonObjectTop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.log(TAG, "send  keep_online");
                        if(!useWebSocket) {
                            // Addressed to toUser, the same user written into the payload's ToUser
                            // field.
                            MqttPushService.sendMessage(toUser, sendMsg);
                        }
                    }
                }).start();
    }

    /**
     * set app card task is on or off
     */
    public static void sendCardTaskSwitch(final String fromUser,
                                          final String toUser,
                                          final boolean OnOrOff) {
        new Thread(
                new Runnable() {
                    String sendMsg = "";

                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("FromUser", fromUser);
                            jsonObject.put("ToUser", toUser);
                            Logger.log(TAG, "ToUser=" + toUser);
                            // OnOrOff true selects mothed 0x19 and false selects 0x1a. No other
                            // field distinguishes the two commands.
                            if(OnOrOff) {
                                jsonObject.put("mothed", "0x19");
                            }else{
                                jsonObject.put("mothed", "0x1a");
                            }

                            JSONObject jsonObjectTop = new JSONObject();
                            jsonObjectTop.put("YJB_room", jsonObject);
                            sendMsg = String.valueOf(jsonObjectTop);
                            Logger.log(TAG, "ws---   setCardTaskOn--->" + sendMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.log(TAG, "set card task is on or off");
                        if(!useWebSocket) {
                            MqttPushService.sendMessage(toUser, sendMsg);
                        }
                    }
                }).start();
    }

    /**
     * set app card task number
     */
    public static void sendCardTaskNum(final String taskNum,
                                       final String fromUser,
                                       final String toUser) {
        new Thread(
                new Runnable() {
                    String sendMsg = "";

                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // TasksNum is put as the given string, so passing "3" sends
                            // "TasksNum":"3" with quotes, not a JSON number.
                            jsonObject.put("TasksNum", taskNum);
                            Logger.log(TAG, "TasksNum=" + taskNum);
                            jsonObject.put("FromUser", fromUser);
                            Logger.log(TAG, "FromUser=" + fromUser);
                            jsonObject.put("ToUser", toUser);
                            Logger.log(TAG, "ToUser=" + toUser);
                            jsonObject.put("mothed", "0x1b");
                            JSONObject jsonObjectTop = new JSONObject();
                            jsonObjectTop.put("YJB_room", jsonObject);
                            sendMsg = String.valueOf(jsonObjectTop);
                            Logger.log(TAG, "ws---  setCardTaskNum--->" + sendMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(!useWebSocket) {
                            MqttPushService.sendMessage(toUser, sendMsg);
                        }
                    }
                }).start();
    }


    /**
     * Field roles are crossed relative to the parameter names. For example, sendGetCardStatus("a",
     * "b") yields ToUser "a" and FromUser "b", and on the MQTT path the message is addressed to
     * "a".
     */
    public static void sendGetCardStatus(final String fromUser,
                                         final String toUser) {
        new Thread(
                new Runnable() {
                    String sendMsg = "";

                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("ToUser", fromUser);
                            Logger.log(TAG, "ToUser=" + fromUser);
                            jsonObject.put("FromUser", toUser);
                            Logger.log(TAG, "FromUser=" + toUser);
                            jsonObject.put("mothed", "0x1d");
                            JSONObject jsonObjectTop = new JSONObject();
                            jsonObjectTop.put("YJB_room", jsonObject);
                            sendMsg = String.valueOf(jsonObjectTop);
                            Logger.log(TAG, "ws----   getCardStatus-->" + sendMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(!useWebSocket) {
                            MqttPushService.sendMessage(fromUser, sendMsg);
                        }
                    }
                }).start();
    }

    /**
     * 发送验证码
     */
    public static void sendCaptcha(final String fromUser,
                                   final String toUser,
                                   final String captcha) {
        // Builds the 0x08 command carrying the captcha string and, on the MQTT path, addresses it
        // to toUser.
        new Thread(
                new Runnable() {
                    String sendMsg = "";

                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("FromUser", fromUser);
                            jsonObject.put("ToUser", toUser);
                            Logger.log(TAG, "ToUser=" + toUser);
                            jsonObject.put("mothed", "0x08");
                            jsonObject.put("captcha", captcha);
                            JSONObject jsonObjectTop = new JSONObject();
                            jsonObjectTop.put("YJB_room", jsonObject);
                            sendMsg = String.valueOf(jsonObjectTop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.log(TAG, "send  captcha");
                        if(!useWebSocket) {
                            MqttPushService.sendMessage(toUser, sendMsg);
                        }
                    }
                }).start();
    }

    //发送图片验证码
    public static void sendPicCaptcha(final String captcha) {
        // Sender and receiver are read from spUtil inside the thread, so the stored values at the
        // time the thread runs are used, not those at call time.
        spUtil = YjbApplication.getInstance().getSpUtil();

        new Thread(
                new Runnable() {
                    String sendMsg = "";

                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("FromUser", spUtil.getUserId());
                            jsonObject.put("ToUser", spUtil.getPairName());
                            jsonObject.put("mothed", "0x0b");
                            jsonObject.put("captcha", captcha);
                            JSONObject jsonObjectTop = new JSONObject();
                            jsonObjectTop.put("YJB_room", jsonObject);
                            sendMsg = String.valueOf(jsonObjectTop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.log(TAG, "send SEND PIC CAPTCHA");
                        if(!useWebSocket) {
                            // getPairName is read a second time here for the address, separately
                            // from the ToUser value already placed in the payload.
                            MqttPushService.sendMessage(spUtil.getPairName(), sendMsg);
                        }
                    }
                }).start();
    }

    /**
     * Same shape as sendPicCaptcha, with mothed 0x11 and a savedref field. Here a JSONException is
     * also written to Logger, not just printed.
     */
    public static void sendReferrer(final String savedref) {
        spUtil = YjbApplication.getInstance().getSpUtil();

        new Thread(
                new Runnable() {
                    String sendMsg = "";

                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("FromUser", spUtil.getUserId());
                            jsonObject.put("ToUser", spUtil.getPairName());
                            jsonObject.put("mothed", "0x11");
                            jsonObject.put("savedref", savedref);
                            JSONObject jsonObjectTop = new JSONObject();
                            jsonObjectTop.put("YJB_room", jsonObject);
                            sendMsg = String.valueOf(jsonObjectTop);
                            Logger.log(TAG, "sendReffer--->"+sendMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.log(TAG, "send SEND REFFER"+e.toString());
                        }
                        Logger.log(TAG, "send SEND REFFER");
                        if(!useWebSocket) {
                            MqttPushService.sendMessage(spUtil.getPairName(), sendMsg);
                        }
                    }
                }).start();
    }

    ///发送介绍人
    public static void sendReferToUser(final String fromUser,
                                       final String toUser,
                                       final String reffer) {
        spUtil = YjbApplication.getInstance().getSpUtil();

        new Thread(
                new Runnable() {
                    String sendMsg = "";

                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("FromUser", fromUser);
                            jsonObject.put("ToUser", toUser);
                            jsonObject.put("mothed", "0x0e");
                            jsonObject.put("reffer", reffer);
                            JSONObject jsonObjectTop = new JSONObject();
                            jsonObjectTop.put("YJB_room", jsonObject);
                            sendMsg = String.valueOf(jsonObjectTop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.log(TAG, "send SEND REFFER");
                        if(!useWebSocket) {
                            // The payload names toUser as ToUser, but on the MQTT path the message
                            // is addressed to spUtil.getPairName(), not to toUser.
                            MqttPushService.sendMessage(spUtil.getPairName(), sendMsg);
                        }
                    }
                }).start();
    }


    /**
     * 发送登录指令
     */
    public static void sendLoginMessage(String userId) {
        // Runs entirely on the caller's thread, unlike the other builders. FromUser and ToUser are
        // both userId, and the MQTT message is addressed to userId as well.
        spUtil = YjbApplication.getInstance().getSpUtil();

        String sendMsg = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FromUser", userId);
            jsonObject.put("ToUser", userId);
            jsonObject.put("mothed", "0x01");
            JSONObject jsonObjectTop = new JSONObject();
            jsonObjectTop.put("YJB_room", jsonObject);
            sendMsg = String.valueOf(jsonObjectTop);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log(TAG, "send login msg="+sendMsg);
        if(!useWebSocket) {
            MqttPushService.sendMessage(userId, sendMsg);
        }
    }

    /**
     * 发送在线应答
     */
    public static void sendAnswerAck() {
        spUtil = YjbApplication.getInstance().getSpUtil();
        new Thread(
                new Runnable() {
                    String sendMsg = "";

                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("FromUser", spUtil.getUserId());
                            jsonObject.put("ToUser", spUtil.getPairName());
                            // Reply from the stored user to the stored pair name, with mothed 0x14
                            // and a fixed answer text.
                            jsonObject.put("mothed", "0x14");
                            jsonObject.put("answer", "I am here");
                            JSONObject jsonObjectTop = new JSONObject();
                            jsonObjectTop.put("YJB_room", jsonObject);
                            sendMsg = String.valueOf(jsonObjectTop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.log(TAG, "ANSWER ACK");
                        if(!useWebSocket) {
                            MqttPushService.sendMessage(spUtil.getPairName(), sendMsg);
                        }
                    }
                }).start();
    }


    /**
     * Always reports the push transport as available.
     *
     * @return true
     */
    public static boolean isPushAvailable() {
        return true;
    }

    //检测WS连接状态
    /**
     * Check if the WS transport is connected and available.
     *
     * @return true when WS client is connected
     */
    public static boolean isWsConnected() {

        // isConnected is called twice, so the logged value and the returned value come from
        // separate reads and can differ if the state changes in between.
        Logger.log(TAG, "WS连接状态------->" + WebSocketService2.isConnected());

        return WebSocketService2.isConnected();
    }

    /**
     * Only sends a ping through WebSocketService2. This method makes no close or disconnect call.
     */
    public static void disconnectWs() {
        WebSocketService2.sendPing();
    }

    /**
     * 强制WS连接
     */
    public static void reconnectWs() {
        // Unlike reconnectWsGuarded, any exception thrown by reconnect propagates to the caller.
        WebSocketService2.reconnect();
    }

    public static void broadcastLoginWs(String userId) {
        // Sends the login on the caller's thread. The log line records the connection state read
        // just before the call.
        Logger.log(TAG, "正常状态广播登录WS------->" + WebSocketService2.isConnected());
        WebSocketService2.sendLogin();
    }

    public static boolean isWsServiceRunning(Context context, String serviceClassName) {
        try {
            boolean isRunning = false;
            // serviceClassName must be a fully qualified class name, as returned by
            // Class.getName(). The scan stops at the first match, and any exception, including one
            // from a null context, is logged and reported as false.
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList
                    = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).service.getClassName().toString()
                        .equals(serviceClassName)) {
                    isRunning = true;
                    Logger.log(TAG, "WS service is running ....");
                    break;
                }
            }
            if (!isRunning) {
                Logger.log(TAG, "WS service is not running ....");
            }
            return isRunning;
        } catch (Exception ex) {
            Logger.log(TAG, " 判断service是否正在运行...." + ex.toString());
        }
        return false;
    }

    public static boolean isServiceRunning(Context context) {
        boolean isServiceRunning = false;
        // Same check fixed to WebSocketService2's class name. Without a try block, an exception
        // from the system service reaches the caller, and every entry is scanned even after a
        // match.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (WebSocketService2.class.getName().equals(runningServiceInfo.service.getClassName())) {
                isServiceRunning = true;
            }
        }
        return isServiceRunning;
    }

    //发送数据
    public static void sendMsgToWs(final String sendMsg) {
        // Runs on the caller's thread and logs the raw payload in full. Any exception from
        // WebSocketService2 is logged and dropped, so the caller gets no failure signal.
        try {
            Logger.log(TAG, sendMsg);
            WebSocketService2.sendMessage(sendMsg);
        } catch (Exception ex) {
            Logger.log(TAG, "send msg to ws ...." + ex.toString());
        }
    }

    //广播登录
    public static void loginWs() {
        // The try block covers only creating and starting the thread. An exception thrown by
        // sendLogin on that thread is not caught here.
        try {
            Logger.log(TAG, "login ws......");
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            WebSocketService2.sendLogin();
                        }
                    }).start();
        } catch (Exception ex) {
            Logger.log(TAG, "login ws......ex" + ex.toString());
        }
    }

    public static void reconnectWsGuarded() {
        try {
            Logger.log(TAG, "ReConnnect ws......");
            WebSocketService2.reconnect();
        } catch (Exception ex) {
            Logger.log(TAG, "ReConnnect ws............ex" + ex.toString());
        }
    }

    /*
    * 检测网络
    *
    * */
    public static boolean isAnyNetworkAvailable(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The local named mobNetInfo holds the Wi-Fi entry and wifiNetInfo holds the mobile entry.
        // The result is true when Wi-Fi is available, or when a mobile entry exists and is
        // available.
        NetworkInfo mobNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo wifiNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return mobNetInfo.isAvailable() || (wifiNetInfo != null && wifiNetInfo.isAvailable());
    }

    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // isAvailable reports whether connectivity is possible on that network, not that it is
        // currently connected.
        return wifiNetInfo.isAvailable();
    }

    public static boolean isMobileNetworkAvailable(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo gives null on a device without that network type, which is reported here
        // as false.
        return mobNetInfo != null && mobNetInfo.isAvailable();
    }


}
