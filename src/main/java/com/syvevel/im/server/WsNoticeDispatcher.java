/*
 * Routes each incoming notice string to the rest of the app. dispatchWsMessage tests the message
 * for a fixed series of keys and parses each value it finds as a JSON array. Depending on the
 * array's status element and on which screen the application flags and isActivityOnTop report as
 * showing, it either sends an in-package broadcast or calls a listener registered through one of
 * the static setters. Listeners are held weakly in static fields, one per interface, so the latest
 * setter call wins and a collected listener is skipped. Every key is tested on every call, so one
 * message can run several sections in order, all sharing one Intent built per call.
 */
package com.syvevel.im.server;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;

/**
 * 接收ws的消息通知分发处理
 *
 */
public class WsNoticeDispatcher {
    /**
     * Log tag for every Logger call in this class, including the per-task lines written by
     * isActivityOnTop.
     */
    private static final String TAG = WsNoticeDispatcher.class.getSimpleName();

    /**
     * Listener for one-to-one chat events, kept in chatCallback; the 0x0e, 0x0f and YJB_im
     * sections call into it.
     */
    public interface ChatCallback {
        /**
         * Called for a 0x0e array whose first element is "404", with the array's second element,
         * after the 930 broadcast has already gone out.
         */
        public void onChatRevokeFailed(String toUserId);

        /**
         * Called for a 0x0e array whose first element is "200", with its second element; no
         * broadcast accompanies this case.
         */
        public void onChatRevokeSucceeded(String messageId);


        /**
         * Receives element 1 of a 0x0f array when a matching chat or overlay screen is in front;
         * the YJB_im section also passes the whole raw message to this same method.
         */
        public void onChatMessageRevoked(String message);
    }

    /**
     * Listener for group chat events, kept in groupChatCallback and called from the 0x10 and 0x11
     * sections.
     */
    public interface GroupChatCallback {
        /**
         * Called with element 1 of a 0x10 array whose status is "200".
         */
        public void onGroupRevokeSucceeded(String messageId);

        /**
         * Called with element 1 of a 0x10 array whose status is "404", after the 930 broadcast.
         */
        public void onGroupRevokeFailed(String toUserId);


        /**
         * Receives elements 0, 1 and 2 of a 0x11 array, in that order, when a matching group chat
         * screen or one of the overlay flags is in front.
         */
        public void onGroupMessageRevoked(String userId, String groupId, String messageId);
    }

    /**
     * Kept in personalRevokeCallback; the 0x0f section calls refreshPersonalRevoke with element 1
     * when MainActivity2 is on top and no chat-screen condition matched.
     */
    public interface PersonalRevokeCallback {
        public void refreshPersonalRevoke(String messageId);

        public void onPersonalRevokeAck(String messageId);

        public void onPersonalRevokeRequest(String messageId);
    }

    /**
     * Kept in groupRevokeCallback; the 0x11 section calls onGroupRevoked with elements 0, 1 and 2
     * when MainActivity2 is on top and no group-screen condition matched.
     */
    public interface GroupRevokeCallback {
        public void onGroupRevoked(String userId, String groupId, String messageId);

        public void onGroupRevokeAck(String messageId);

        public void onGroupRevokeRequest(String messageId);
    }

    /**
     * Receives the whole raw message when the YJB_room object carries the mothed value "0x1e".
     */
    public interface CardQueryCallback {
        public void onCardStatusQueried(String message);
    }

    /**
     * Fired with no data right after the 903 broadcast of the 0x01 section and after the 927
     * broadcast of the 0x13 section.
     */
    public interface RedDotCallback {
        public void onRedDotRefresh();
    }

    /**
     * Fired after the 904 broadcast in the 0x03 section.
     */
    public interface FriendAgreeCallback {
        public void onFriendAgreed();
    }

    /**
     * Fired after the 938 broadcast in the 0x15 section.
     */
    public interface EntrustAgreeCallback {
        public void onEntrustAgreed();
    }

    /**
     * Receives the whole raw message when the YJB_room object carries the mothed value "0x1g".
     */
    public interface CardStatusCallback {
        public void onCardStatusSet(String message);
    }

    public interface ChatMessageCallback {
        public void onMessageReceived(String message);
    }

    /**
     * Receives the whole raw message for a YJB_im event of "offlineMessage" or
     * "offlineGroupMessage" while ChattingActivity or HomeActivity is on top.
     */
    public interface OfflinePushCallback {
        public void onOfflineMessagePush(String message);
    }

    /**
     * Application context taken on each dispatch that passes the logout check; every sendBroadcast
     * on the shared intent and the toast in the YJB_room section go through it.
     */
    private static Context appContext = null;
    /**
     * Built once per dispatch and reused by every section of that call, so an action or extra set
     * by one section is still present when a later section of the same message broadcasts.
     */
    private static Intent broadcastIntent = null;
    /**
     * Each listener field stays null until its setter runs and holds only a WeakReference, so a
     * registered screen can still be garbage collected; every call site checks both the field and
     * get() for null before calling.
     */
    public static WeakReference<ChatMessageCallback> messageCallback;
    public static WeakReference<ChatCallback> chatCallback;
    public static WeakReference<GroupChatCallback> groupChatCallback;
    public static WeakReference<CardQueryCallback> cardQueryCallback;
    public static WeakReference<CardStatusCallback> cardStatusCallback;

    /**
     * Same weak, single-listener scheme as the fields above, for the revoke, offline push, red dot
     * and agreement listeners.
     */
    public static WeakReference<PersonalRevokeCallback> personalRevokeCallback;
    public static WeakReference<GroupRevokeCallback> groupRevokeCallback;
    public static WeakReference<OfflinePushCallback> offlinePushCallback;
    public static WeakReference<RedDotCallback> redDotCallback;
    public static WeakReference<FriendAgreeCallback> friendAgreeCallback;
    public static WeakReference<EntrustAgreeCallback> entrustAgreeCallback;


    /**
     * Each setter replaces the previous reference, so only the most recently registered listener
     * of each type receives events; passing null yields a reference whose get() is null, which the
     * dispatch treats as no listener.
     */
    public static void setGroupChatCallback(GroupChatCallback callback) {
        groupChatCallback = new WeakReference<GroupChatCallback>(callback);
    }

    public static void setPersonalRevokeCallback(PersonalRevokeCallback callback) {
        personalRevokeCallback = new WeakReference<PersonalRevokeCallback>(callback);
    }

    public static void setGroupRevokeCallback(GroupRevokeCallback callback) {
        groupRevokeCallback = new WeakReference<GroupRevokeCallback>(callback);
    }

    public static void setCardQueryCallback(CardQueryCallback callback) {
        cardQueryCallback = new WeakReference<CardQueryCallback>(callback);
    }

    public static void setRedDotCallback(RedDotCallback callback) {
        redDotCallback = new WeakReference<RedDotCallback>(callback);
    }

    public static void setFriendAgreeCallback(FriendAgreeCallback callback) {
        friendAgreeCallback = new WeakReference<FriendAgreeCallback>(callback);
    }
    public static void setEntrustAgreeCallback(EntrustAgreeCallback callback) {
        entrustAgreeCallback = new WeakReference<EntrustAgreeCallback>(callback);
    }

    public static void setCardStatusCallback(CardStatusCallback callback) {
        cardStatusCallback = new WeakReference<CardStatusCallback>(callback);
    }

    public static void setChatCallback(ChatCallback callback) {
        chatCallback = new WeakReference<ChatCallback>(callback);
    }

    public static void setMessageCallback(ChatMessageCallback callback) {
        messageCallback = new WeakReference<ChatMessageCallback>(callback);
    }

    public static void setOfflinePushCallback(OfflinePushCallback callback) {
        offlinePushCallback = new WeakReference<OfflinePushCallback>(callback);
    }

    /**
     * Sent as the apkname extra on the action.REFFER broadcast in the YJB_room section.
     */
    private static final String APK_NAME = "YingJingBao_gwm.apk";

    /**
     * ws消息分发
     */
    public static void dispatchWsMessage(String msg) {
        String message = msg;

        // Logs the raw message and the stored logout flag before any filtering, so dropped
        // messages still appear in the log.
        Logger.log(TAG, "msg------------=" + message);
        Logger.log(TAG, "退出账号====" + YjbApplication.getInstance().getSpUtil().isLogout());


        // While the stored logout flag is set the message is dropped entirely: no broadcast, no
        // callback, and appContext and broadcastIntent keep their previous values.
        if (!YjbApplication.getInstance().getSpUtil().isLogout()) {
            YjbApplication.getInstance().getSpUtil();
            // The context is read again on every call instead of being cached from an earlier
            // dispatch.
            appContext = YjbApplication.getInstance().getApplicationContext();

            // A fresh intent per message keeps extras from one message out of the next; setPackage
            // restricts delivery to receivers inside this app's package.
            broadcastIntent = new Intent();
            broadcastIntent.setPackage(appContext.getPackageName());

            // Every section below follows one pattern: read the field with JsonHelper.getString2,
            // skip it when empty, parse it as a JSON array, then branch on element 0. For this key
            // a "200" status is only logged.
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x0x"))) {
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x0x"));
                    if (jsonarray.getString(0).equals("200")) {
                        Logger.log(TAG, "-------- 账号在其他设备登录--------");
                    }

                } catch (Exception e) {
                    Logger.log(TAG, "-------- receive  ws notice to get  msg--------" + e.toString());
                    // Returning here abandons every section below, so a malformed value under one
                    // key hides any other keys carried by the same message; most later sections
                    // return the same way.
                    return;
                }
            }


            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0xff"))) {
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0xff"));
                    // "200" sends action 929 and "404" sends 930; any other status sends nothing.
                    // Example: a value of ["404"] fails the first test, passes the second and
                    // broadcasts 930 once.
                    if (jsonarray.getString(0).equals("200")) {
                        broadcastIntent.setAction("929");
                        Logger.log(TAG, "--------ws在线--------");
                        appContext.sendBroadcast(broadcastIntent);
                    }
                    if (jsonarray.getString(0).equals("404")) {
                        Logger.log(TAG, "--------ws离线--------");
                        broadcastIntent.setAction("930");
                        appContext.sendBroadcast(broadcastIntent);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, "-------- receive  ws staus ex--------" + e.toString());
                    return;
                }
            }

            // Same status handling as the previous section under a different key; if both keys are
            // present, both sections run and a broadcast goes out for each match.
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x04"))) {
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x04"));
                    if (jsonarray.getString(0).equals("200")) {
                        broadcastIntent.setAction("929");
                        Logger.log(TAG, "--------ws在线--------");
                        appContext.sendBroadcast(broadcastIntent);
                    }
                    if (jsonarray.getString(0).equals("404")) {
                        Logger.log(TAG, "--------ws离线--------");
                        broadcastIntent.setAction("930");
                        appContext.sendBroadcast(broadcastIntent);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, "-------- receive  ws staus ex--------" + e.toString());
                    return;
                }
            }


            // Result of a one-to-one revocation, laid out as [status, id]. On "404" the 930
            // broadcast goes out even when no ChatCallback is registered. Example: ["404","u7"]
            // broadcasts 930, then calls onChatRevokeFailed("u7") if a listener is alive.
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x0e"))) {
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x0e"));
                    if (jsonarray.getString(0).equals("404")) {
                        broadcastIntent.setAction("930");
                        appContext.sendBroadcast(broadcastIntent);

                        if (chatCallback != null && chatCallback.get() != null) {
                            Logger.log(TAG, "--------revocationMessage  msg fail  send http req--------");
                            Logger.log(TAG, "--------ws离线--------");

                            chatCallback.get().onChatRevokeFailed(jsonarray.getString(1));

                        }
                    }
                    if (jsonarray.getString(0).equals("200")) {
                        if (chatCallback != null && chatCallback.get() != null) {
                            Logger.log(TAG, "--------revocationMessage  msg respone success--------");

                            chatCallback.get().onChatRevokeSucceeded(jsonarray.getString(1));
                        }
                    }

                } catch (Exception e) {
                    Logger.log(TAG, "--------revocationMessage  msg exception  --------" + e.toString());
                    return;
                }
            }

            // Group counterpart of the previous section with the same [status, id] layout, routed
            // to GroupChatCallback; "404" again broadcasts 930 before the listener call.
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x10"))) {
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x10"));
                    if (jsonarray.getString(0).equals("404")) {
                        broadcastIntent.setAction("930");
                        appContext.sendBroadcast(broadcastIntent);

                        if (groupChatCallback != null && groupChatCallback.get() != null) {
                            Logger.log(TAG, "--------revocationMessage group msg fail  send http req--------");

                            groupChatCallback.get().onGroupRevokeFailed(jsonarray.getString(1));

                        }
                    }
                    if (jsonarray.getString(0).equals("200")) {
                        if (groupChatCallback != null && groupChatCallback.get() != null) {
                            Logger.log(TAG, "--------revocationMessage  msg respone success--------");
                            groupChatCallback.get().onGroupRevokeSucceeded(jsonarray.getString(1));
                        }
                    }

                } catch (Exception e) {
                    Logger.log(TAG, "--------revocationMessage  msg exception  --------" + e.toString());
                    return;
                }
            }


            // Chooses one target in priority order: a matching chat or overlay screen gets the
            // ChatCallback call, otherwise MainActivity2 on top gets the list refresh, otherwise a
            // 924 broadcast carries element 1 as recv_id. Element 0 is the user id compared with
            // chatting_cur_user_id; element 1 is the id passed on.
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x0f"))) {
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x0f"));
                    // Any one of the picture, red packet or video flags alone selects this branch
                    // whatever chat is open; the user-id match also needs the chatting flag and
                    // the activity check, and the isEmpty test stops equals being called on a null
                    // id.
                    if (YjbApplication.getInstance().isPictureActivityForgroud
                            || YjbApplication.getInstance().isRedPkgDetails
                            || YjbApplication.getInstance().isVideoActivityForgroud
                            || (!TextUtils.isEmpty
                            (YjbApplication.getInstance().chatting_cur_user_id)
                            && YjbApplication.getInstance().chatting_cur_user_id.equals
                            (jsonarray.getString(0))
                            && YjbApplication.getInstance().chatttingActivityforegroud && isActivityOnTop
                            ("com.syvevel.im" +
                                    ".ChattingActivity"))) {
                        Logger.log(TAG, "chattingactivity   at the top of  task.......");
                        Logger.log(TAG, "个人消息撤销，刷新聊天界面.......");

                        if (chatCallback != null && chatCallback.get() != null) {
                            chatCallback.get().onChatMessageRevoked(jsonarray.getString(1));

                            // The video screen also gets a 939 broadcast with the same id as
                            // msg_id, but only when a ChatCallback is alive, since this test sits
                            // inside that block.
                            if (YjbApplication.getInstance().isVideoActivityForgroud) {
                                Intent intent = new Intent();
                                intent.setPackage(appContext.getPackageName());
                                intent.putExtra("msg_id", jsonarray.getString(1));
                                intent.setAction("939");
                                // Sent through the Application instance with a new intent, so none
                                // of the shared intent's action or extras travel with it.
                                YjbApplication.getInstance().sendBroadcast(intent);
                            }
                        }


                    } else if (YjbApplication.getInstance().mainActivityforegroud && isActivityOnTop
                            ("com.syvevel.newpage.MainActivity2")) {

                        // Nothing is broadcast in this branch, so when no PersonalRevokeCallback
                        // is alive the revocation has no visible effect here.
                        Logger.log(TAG, "个人消息撤销，刷新消息列表.......");
                        if (personalRevokeCallback != null && personalRevokeCallback.get() != null) {
                            personalRevokeCallback.get().refreshPersonalRevoke(jsonarray.getString(1));
                        }
                    } else {
                        // Fallback when no matching screen is in front; the receiver of 924
                        // decides how to present it.
                        Logger.log(TAG, "个人消息撤销，弹出通知.......");
                        broadcastIntent.setAction("924");
                        broadcastIntent.putExtra("recv_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);
                    }

                } catch (Exception e) {
                    Logger.log(TAG, "--------revocationMessage  msg exception  --------" + e.toString());
                    return;
                }
            }


            // Group revocation laid out as [userId, groupId, messageId]: element 1 is compared
            // with chatting_cur_group_id, and all three go to a listener or into the 925 extras.
            // chatttingSysActivityforegroud joins the overlay flags that select the first branch.
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x11"))) {
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x11"));
                    if (YjbApplication.getInstance().chatttingSysActivityforegroud
                            || YjbApplication.getInstance().isPictureActivityForgroud
                            || YjbApplication.getInstance().isRedPkgDetails
                            || YjbApplication.getInstance().isVideoActivityForgroud
                            || (!TextUtils.isEmpty(YjbApplication.getInstance().chatting_cur_group_id)
                            && YjbApplication.getInstance().chatting_cur_group_id.equals(jsonarray.getString(1))
                            && YjbApplication.getInstance().chatttingActivityGroupforegroud && isActivityOnTop
                            ("com.syvevel.im.ChattingActivity2"))) {
                        Logger.log(TAG, "chattingactivity2   at the top of  task.......");
                        Logger.log(TAG, "群聊消息撤销，刷新聊天界面.......");
                        if (groupChatCallback != null && groupChatCallback.get() != null) {
                            Logger.log(TAG, "--------revocationMessage group  msg --------");
                            groupChatCallback.get().onGroupMessageRevoked(jsonarray.getString(0), jsonarray.getString
                                    (1), jsonarray.getString(2));

                            // The video screen gets 940 with element 2 as msg_id, again only
                            // inside the live-listener block.
                            if (YjbApplication.getInstance().isVideoActivityForgroud) {
                                Intent intent = new Intent();
                                intent.setPackage(appContext.getPackageName());
                                intent.setAction("940");
                                intent.putExtra("msg_id", jsonarray.getString(2));
                                YjbApplication.getInstance().sendBroadcast(intent);
                            }
                        }
                    } else if (YjbApplication.getInstance().mainActivityforegroud && isActivityOnTop
                            ("com.syvevel.newpage.MainActivity2")) {

                        Logger.log(TAG, "群消息撤销，刷新消息列表.......");
                        if (groupRevokeCallback != null && groupRevokeCallback.get() != null) {
                            groupRevokeCallback.get().onGroupRevoked(jsonarray.getString(0), jsonarray.getString
                                    (1), jsonarray.getString(2));
                        }
                    } else {
                        // Example: ["u1","g9","m3"] with no matching screen broadcasts 925 with
                        // user_id u1, group_id g9 and message_id m3.
                        Logger.log(TAG, "群聊消息撤销，弹出通知.......");
                        broadcastIntent.setAction("925");
                        broadcastIntent.putExtra("user_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("group_id", jsonarray.getString(1));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(2));
                        appContext.sendBroadcast(broadcastIntent);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, "--------revocationMessage  group msg exception  --------" + e.toString());
                    return;
                }
            }

            // Unlike most sections, a parse failure here is logged without returning, so later
            // keys are still examined. Element 2 of the array is sent as recv_id.
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "Y1"))) {
                Logger.log(TAG, "-------- receive  ws notice to get  msg--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "Y1"));
                    broadcastIntent.putExtra("recv_id", jsonarray.getString(2));
                    appContext.sendBroadcast(broadcastIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "-------- receive  ws notice to get  msg--------" + e.toString());
                }
            }

            // 0x05 个人新消息
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x05"))) {
                Logger.log(TAG, "-------- receive  ws notice to get  msg -----0x05---");

                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x05"));
                    // The one-to-one chat counts as in front only when both the chatting flag and
                    // the activity check agree; any overlay flag also counts. In those cases 914
                    // is sent; otherwise MainActivity2 on top gets 915 and anything else gets 901.
                    // All three carry element 0 as recv_id and element 1 as message_id.
                    if (!YjbApplication.getInstance().isPictureActivityForgroud && !YjbApplication.getInstance()
                            .isRedPkgDetails && !YjbApplication.getInstance().isVideoActivityForgroud &&
                            (!YjbApplication.getInstance().chatttingActivityforegroud || !isActivityOnTop
                                    ("com.syvevel.im.ChattingActivity"))) {
                        if (YjbApplication.getInstance().mainActivityforegroud && isActivityOnTop
                                ("com.syvevel.newpage.MainActivity2")) {
                            Logger.log(TAG, "个人消息发广播，刷新消息列表.......");
                            broadcastIntent.setAction("915");
                            broadcastIntent.putExtra("recv_id", jsonarray.getString(0));
                            broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                            appContext.sendBroadcast(broadcastIntent);
                        } else {
                            Logger.log(TAG, "个人消息发广播，弹出通知.......");
                            broadcastIntent.setAction("901");
                            broadcastIntent.putExtra("recv_id", jsonarray.getString(0));
                            broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                            appContext.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Logger.log(TAG, "chattingactivity   is running.......");
                        Logger.log(TAG, "个人消息发广播，刷新聊天界面.......");
                        broadcastIntent.setAction("914");
                        broadcastIntent.putExtra("recv_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, "--------receive  ws notice to get  msg-------" + e.toString());
                    return;
                }
            }

            // 卡聊消息
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x83"))) {
                try {

                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x83"));
                    // Element 1 is stored in the application's card_message_id before branching,
                    // so it is updated whichever screen is in front.
                    YjbApplication.getInstance().card_message_id = jsonarray.getString(1);
                    // The card chat screen on top gets 917, MainActivity2 on top gets 916, and
                    // anything else gets 913, each with elements 0 and 1 as recv_id and
                    // message_id.
                    if (YjbApplication.getInstance().ChattingYjbCardAcforegroud && isActivityOnTop
                            ("com.syvevel.cardview.ChattingYjbCardAc")) {
                        Logger.log(TAG, "ChattingYjbCardAc   at the top of  task.......");
                        broadcastIntent.setAction("917");
                        broadcastIntent.putExtra("recv_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    } else if (YjbApplication.getInstance().mainActivityforegroud && isActivityOnTop
                            ("com.syvevel.newpage.MainActivity2")) {
                        Logger.log(TAG, "MainActivity2   at the top of  task 刷新消息列表.......");
                        broadcastIntent.setAction("916");
                        broadcastIntent.putExtra("recv_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    } else {
                        Logger.log(TAG, "app在后台运行弹出通知.......");
                        broadcastIntent.setAction("913");
                        broadcastIntent.putExtra("recv_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------receive  ws notice to get  msg-------" + e.toString());
                    return;
                }
            }

            // 卡聊消息
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x85"))) {
                // Handled the same way as 0x83, with the same three actions and extras, apart from
                // the sound flag set next.
                Logger.log(TAG, "-------- card receive  ws notice to get  msg --------");
                // Set before parsing, so recvSound stays true even when this key's value fails to
                // parse and the dispatch returns.
                YjbApplication.getInstance().recvSound = true;
                try {

                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x85"));
                    YjbApplication.getInstance().card_message_id = jsonarray.getString(1);
                    if (YjbApplication.getInstance().ChattingYjbCardAcforegroud && isActivityOnTop
                            ("com.syvevel.cardview.ChattingYjbCardAc")) {
                        Logger.log(TAG, "ChattingYjbCardAc   at the top of  task.......");
                        broadcastIntent.setAction("917");
                        broadcastIntent.putExtra("recv_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    } else if (YjbApplication.getInstance().mainActivityforegroud && isActivityOnTop
                            ("com.syvevel.newpage.MainActivity2")) {
                        Logger.log(TAG, "MainActivity2   at the top of  task 刷新消息列表.......");
                        broadcastIntent.setAction("916");
                        broadcastIntent.putExtra("recv_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    } else {
                        Logger.log(TAG, "app在后台运行弹出通知.......");
                        broadcastIntent.setAction("913");
                        broadcastIntent.putExtra("recv_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------receive  ws notice to get  msg-------" + e.toString());
                    return;
                }
            }

            // 添加好友请求
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x01"))) {

                Logger.log(TAG, "-------- receive adding friend request --------");

                try {
                    // Broadcast 903 with element 0 as recv_id goes out first; the red-dot listener
                    // is notified afterwards only if one is still alive.
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x01"));
                    broadcastIntent.setAction("903");
                    broadcastIntent.putExtra("recv_id", jsonarray.getString(0));
                    appContext.sendBroadcast(broadcastIntent);

                    if (redDotCallback != null && redDotCallback.get() != null) {
                        Logger.log(TAG, "-----------加好友申请，刷新通讯录红点");

                        redDotCallback.get().onRedDotRefresh();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------receive adding friend request-------" + e.toString());
                    return;
                }
            }


            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x00"))) {
                Logger.log(TAG, "-------- receive  ws ret when send ask add friend --------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x00"));

                    // Only a "200" status broadcasts 902, so the code extra always reads "200" at
                    // that point, and element 1 goes out as to.
                    if (jsonarray != null && jsonarray.getString(0).equals("200")) {
                        broadcastIntent.setAction("902");
                        broadcastIntent.putExtra("code", jsonarray.getString(0));
                        broadcastIntent.putExtra("to", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "-------- receive  ws ret when send ask add friend--------" + e.toString());
                    return;
                }
            }

            // Nothing is broadcast or called for this key; a parse failure still ends the dispatch
            // early.
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x02"))) {
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x02"));
                    if (!TextUtils.isEmpty(jsonarray.getString(0))) {
                        jsonarray.getString(0).equals("200");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "-------- receive  ADD_AGREE_NOTICE--------" + e.toString());
                    return;
                }
            }


            // 同意添加好友的通知
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x03"))) {
                Logger.log(TAG, "-------- receive  ADD_AGREE_NOTICE response--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x03"));
                    // Broadcasts 904 with element 0 as from_user_id, then notifies the
                    // FriendAgreeCallback if one is alive.
                    broadcastIntent.setAction("904");
                    broadcastIntent.putExtra("from_user_id", jsonarray.getString(0));
                    appContext.sendBroadcast(broadcastIntent);

                    if (friendAgreeCallback != null && friendAgreeCallback.get() != null) {
                        Logger.log(TAG,"在线同意加好友，更新通讯录");
                        friendAgreeCallback.get().onFriendAgreed();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "-------- receive  ADD_AGREE_NOTICE response- ex-------" + e.toString());
                    return;
                }
            }

            /******************************************* 群组聊天 **************************************************/
            // 群发消息
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x47"))) {
                // Key 0x47 is read here and again in a later section, so a message carrying it
                // runs both sections in turn; this one puts elements 0 and 1 on the shared intent
                // as group_id and message_id.
                Logger.log(TAG, "-------- receive  group msg--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x47"));
                    broadcastIntent.putExtra("group_id", jsonarray.getString(0));
                    broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                    appContext.sendBroadcast(broadcastIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------  receive  group msg--------" + e.toString());
                    return;
                }
            }

            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x46"))) {
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x46"));
                    // The status is only logged; no broadcast or callback follows for either
                    // outcome.
                    if (jsonarray.getString(0).equals("200")) {
                        Logger.log(TAG, "拉人进群通知发送成功");
                    } else {
                        Logger.log(TAG, "拉人进群通知发送失败");
                    }

                } catch (Exception e) {
                    Logger.log(TAG, "-------- receive  ws notice to get  msg--------" + e.toString());
                    return;
                }
            }


            // 创建群组
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x41"))) {
                Logger.log(TAG, "-------- receive created group notice, and update group list--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x41"));
                    // Broadcasts 907 with element 0 as group_id.
                    broadcastIntent.setAction("907");
                    broadcastIntent.putExtra("group_id", jsonarray.getString(0));

                    appContext.sendBroadcast(broadcastIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "-------- receive created group notice, and update group list ex--------" + e.toString());
                    return;
                }
            }

            // 收到群消息
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x43"))) {
                Logger.log(TAG, "-------- receive group_id message notice--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x43"));

                    // Group counterpart of the 0x05 routing: an overlay flag, or ChattingActivity2
                    // both flagged and on top, gives 921; MainActivity2 on top gives 920; anything
                    // else gives 906. No element is compared with the open group's id, so any
                    // group's message goes to whichever group screen is showing.
                    if (YjbApplication.getInstance().isPictureActivityForgroud || YjbApplication.getInstance()
                            .isVideoActivityForgroud || YjbApplication.getInstance().isRedPkgDetails
                            || (YjbApplication.getInstance().chatttingActivityGroupforegroud && isActivityOnTop
                            ("com.syvevel.im.ChattingActivity2"))) {
                        Logger.log(TAG, "ChattingActivity2    is running..刷新聊天界面.....");
                        broadcastIntent.setAction("921");
                        broadcastIntent.putExtra("group_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    } else if (YjbApplication.getInstance().mainActivityforegroud && isActivityOnTop
                            ("com.syvevel.newpage.MainActivity2")) {
                        broadcastIntent.setAction("920");
                        broadcastIntent.putExtra("group_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    } else {
                        broadcastIntent.setAction("906");
                        broadcastIntent.putExtra("group_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------receive group_id message notice--------" + e.toString());
                    return;
                }
            }

            // 收到创建群组是否成功信息
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x40"))) {
                Logger.log(TAG, "-------- receive  group create--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x40"));
                    // "200" broadcasts 905 and "404" broadcasts 930; any other value sends
                    // nothing. Element 0 is what goes out as group_id.
                    if (!TextUtils.isEmpty(jsonarray.getString(0)) && jsonarray.getString(0).equals("200")) {
                        broadcastIntent.setAction("905");
                        broadcastIntent.putExtra("group_id", jsonarray.getString(0));
                        appContext.sendBroadcast(broadcastIntent);
                    } else if (!TextUtils.isEmpty(jsonarray.getString(0)) && jsonarray.getString(0).equals("404")) {
                        broadcastIntent.setAction("930");
                        appContext.sendBroadcast(broadcastIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------  receive  group create--------" + e.toString());
                    return;
                }
            }

            // 收到卡片发送是否成功信息
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x80"))) {
                Logger.log(TAG, "-------- receive  CARD MSG SEND ACK --------" + message);
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x80"));

                    // "200" persists card status "1" through the preference helper without
                    // broadcasting; "404" sends two broadcasts, first a separate 931 intent, then
                    // the shared intent with action 930.
                    if (!TextUtils.isEmpty(jsonarray.getString(0))) {
                        if (jsonarray.getString(0).equals("200")) {
                            YjbApplication.getInstance().getSpUtil().setCardStatus("1");
                        }
                    }
                    if (!TextUtils.isEmpty(jsonarray.getString(0))) {
                        if (jsonarray.getString(0).equals("404")) {
                            broadcastIntent.setAction("930");
                            Intent intent = new Intent();
                            intent.setPackage(appContext.getPackageName());
                            intent.setAction("931");
                            appContext.sendBroadcast(intent);
                            appContext.sendBroadcast(broadcastIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------  receive  CARD MSG SEND ACK--------" + e.toString());
                    return;
                }
            }

            // 拉别人进群 通知群成员
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x47"))) {
                // Second handler for 0x47: broadcasts 912 with element 0 as group_id when that
                // element is non-empty, after the earlier 0x47 section has already run.
                Logger.log(TAG, "-------- receive pull sb to  group --------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x47"));

                    if (!TextUtils.isEmpty(jsonarray.getString(0))) {
                        broadcastIntent.setAction("912");
                        broadcastIntent.putExtra("group_id", jsonarray.getString(0));
                        appContext.sendBroadcast(broadcastIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------  receive  group create--------" + e.toString());
                    return;
                }
            }

            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x42"))) {
                Logger.log(TAG, "-------- send group msg respone--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x42"));

                    // Only statuses other than "200" act: "404" broadcasts 930, and any other
                    // value broadcasts the shared intent with element 0 as group_id.
                    if (TextUtils.isEmpty(jsonarray.getString(0)) || !jsonarray.getString(0).equals("200")) {
                        if (!TextUtils.isEmpty(jsonarray.getString(0)) && jsonarray.getString(0).equals("404")) {
                            Logger.log(TAG, "--------ws离线--------");
                            broadcastIntent.setAction("930");
                            appContext.sendBroadcast(broadcastIntent);
                        } else {
                            broadcastIntent.putExtra("group_id", jsonarray.getString(0));
                            appContext.sendBroadcast(broadcastIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------  send group msg respone--------" + e.toString());
                    return;
                }
            }

            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x06"))) {
                Logger.log(TAG, "-------- 输入状态发送响应--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x06"));

                    // True when element 0 is empty or is neither "200" nor "404"; only then is
                    // element 1 sent as to_user_id. Example: ["500","u2"] broadcasts, while
                    // ["200","u2"] and ["404","u2"] do not.
                    if ((TextUtils.isEmpty(jsonarray.getString(0)) || !jsonarray.getString(0).equals("200"))
                            && (TextUtils.isEmpty(jsonarray.getString(0)) || !jsonarray.getString(0).equals("404"))) {
                        broadcastIntent.putExtra("to_user_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------  输入状态发送响应--------" + e.toString());
                    return;
                }
            }


            // 输入状态 from user_id
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x07"))) {
                Logger.log(TAG, "-------- receive inputting status--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x07"));
                    // Element 0 goes out as to_user_id on the shared intent, along with whatever
                    // action earlier sections of this message set.
                    broadcastIntent.putExtra("to_user_id", jsonarray.getString(0));
                    appContext.sendBroadcast(broadcastIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------  receive inputting status--------" + e.toString());
                    return;
                }
            }

            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x0a"))) {
                Logger.log(TAG, "--------personal red_package response--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x0a"));
                    // Element 0 goes out as to_user_id on the shared intent.
                    broadcastIntent.putExtra("to_user_id", jsonarray.getString(0));
                    appContext.sendBroadcast(broadcastIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "-------- personal red_package response--------" + e.toString());
                    return;
                }
            }

            // 收到的个人红包
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x0b"))) {
                Logger.log(TAG, "-------receive red-package--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x0b"));
                    // ChattingActivity on top gives 919, MainActivity2 on top gives 918, anything
                    // else gives 909, each with elements 0 and 1 as from_user_id and message_id.
                    // The first test uses the activity check alone, without the chatting flag.
                    if (isActivityOnTop("com.syvevel.im.ChattingActivity")) {
                        Logger.log(TAG, "ChattingActivity   at the top of  task.......");

                        broadcastIntent.setAction("919");
                        broadcastIntent.putExtra("from_user_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    } else if (YjbApplication.getInstance().mainActivityforegroud && isActivityOnTop
                            ("com.syvevel.newpage.MainActivity2")) {
                        broadcastIntent.setAction("918");
                        broadcastIntent.putExtra("from_user_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    } else {
                        broadcastIntent.setAction("909");
                        broadcastIntent.putExtra("from_user_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "-------- receive red-package-------" + e.toString());
                    return;
                }
            }

            // 服务器发出红包的回复
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x44"))) {
                Logger.log(TAG, "-------send group_pkg response--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x44"));
                    // Element 0 goes out as to_user_id on the shared intent.
                    broadcastIntent.putExtra("to_user_id", jsonarray.getString(0));
                    appContext.sendBroadcast(broadcastIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "-------- send group_pkg response-------" + e.toString());
                    return;
                }
            }

            // 收到的群里的红包
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x45"))) {
                Logger.log(TAG, "-------receive group red-package--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x45"));

                    // Same three-way routing as the personal red packet, keyed on
                    // ChattingActivity2: 923, then 922 for MainActivity2, else 908, each with
                    // from_user_id and message_id from elements 0 and 1.
                    if (isActivityOnTop("com.syvevel.im.ChattingActivity2")) {
                        Logger.log(TAG, "ChattingActivity2   at the top of  task.......");

                        broadcastIntent.setAction("923");
                        broadcastIntent.putExtra("from_user_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    } else if (YjbApplication.getInstance().mainActivityforegroud && isActivityOnTop
                            ("com.syvevel.newpage.MainActivity2")) {
                        broadcastIntent.setAction("922");
                        broadcastIntent.putExtra("from_user_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    } else {
                        broadcastIntent.setAction("908");
                        broadcastIntent.putExtra("from_user_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("message_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------receive group red-package-------" + e.toString());
                    return;
                }
            }


            /**********************************
             * 好友代办接口 "0x12", "0x13", "0x14", "0x15"
             *********************************************/

            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x12"))) {
                Logger.log(TAG, "-------- receive  ws ret when send ask entrust--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x12"));

                    // Only a "200" status broadcasts 926, with element 0 as from_user_id and
                    // element 1 as to_user_id.
                    if (jsonarray != null && jsonarray.getString(0).equals("200")) {
                        broadcastIntent.setAction("926");
                        broadcastIntent.putExtra("from_user_id", jsonarray.getString(0));
                        broadcastIntent.putExtra("to_user_id", jsonarray.getString(1));
                        appContext.sendBroadcast(broadcastIntent);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "-------- receive  ws ret when send ask entrust--------" + e.toString());
                    return;
                }
            }


            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x13"))) {
                Logger.log(TAG, "-------- receive ask entrust request --------");
                try {

                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x13"));
                    // Broadcasts 927 with element 0 as recv_id, then refreshes the red dot the
                    // same way the 0x01 section does.
                    broadcastIntent.setAction("927");
                    broadcastIntent.putExtra("recv_id", jsonarray.getString(0));
                    appContext.sendBroadcast(broadcastIntent);

                    if (redDotCallback != null && redDotCallback.get() != null) {
                        Logger.log(TAG,"-----------申请委托，刷新通讯录红点");

                        redDotCallback.get().onRedDotRefresh();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "--------receive ask entrust request-------" + e.toString());
                    return;
                }
            }

            // Nothing is broadcast or called for this key; a parse failure still ends the dispatch
            // early.
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x14"))) {
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x14"));
                    if (!TextUtils.isEmpty(jsonarray.getString(0))) {
                        jsonarray.getString(0).equals("200");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "-------- receive  ENTRUS_AGREE_NOTICE--------" + e.toString());
                    return;
                }
            }

            // 同意委托通知
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "0x15"))) {
                Logger.log(TAG, "-------- receive  AGREE_ENTRUST_NOTICE response--------");
                try {
                    JSONArray jsonarray = new JSONArray(JsonHelper.getString2(message, "0x15"));
                    // Broadcasts 938 with element 0 as from_user_id, then notifies the
                    // EntrustAgreeCallback if one is alive.
                    broadcastIntent.setAction("938");
                    broadcastIntent.putExtra("from_user_id", jsonarray.getString(0));
                    appContext.sendBroadcast(broadcastIntent);

                    if (entrustAgreeCallback != null && entrustAgreeCallback.get() != null) {
                        Logger.log(TAG,"在线同意委托，更新通讯录");
                        entrustAgreeCallback.get().onEntrustAgreed();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "-------- receive  AGREE_ENTRUST_NOTICE response- ex-------" + e.toString());
                    return;
                }
            }


            /*********** 服务器消息 *****************/
            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "YJB_im"))) {

                // 服务器的成功回执不再继续分发
                if(JsonHelper.getInt2(JsonHelper.getString2(message, "YJB_im"), "event") == 16 &&
                        JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(message, "YJB_im"), "data"), "content").equals("200") &&
                        JsonHelper.getString2(JsonHelper.getString2(JsonHelper.getString2(message, "YJB_im"), "data"), "from").equals("server"))
                {
                    // The test reads YJB_im as a nested object: event must be 16, and data.content
                    // "200" with data.from "server". Returning here also skips the YJB_room
                    // section for this message.
                    return;
                }

                // Neither ChattingActivity nor HomeActivity on top sends the raw message as the
                // msg extra; otherwise an offline event goes to OfflinePushCallback; otherwise
                // ChatCallback gets the raw message. Example: event "offlineMessage" with
                // HomeActivity on top and a live OfflinePushCallback calls
                // onOfflineMessagePush(message).
                if (!isActivityOnTop("com.syvevel.im.ChattingActivity") &&
                        !isActivityOnTop("com.syvevel.im.HomeActivity")) {
                    Logger.log(TAG, "chattingactivity and HomeActivity are not at top task.......");

                    broadcastIntent.putExtra("msg", message);
                    appContext.sendBroadcast(broadcastIntent);
                } else if (offlinePushCallback != null && offlinePushCallback.get() != null &&
                        (JsonHelper.getString2(JsonHelper.getString2(message, "YJB_im"), "event").equals("offlineMessage") ||
                                JsonHelper.getString2(JsonHelper.getString2(message, "YJB_im"), "event").equals("offlineGroupMessage"))) {
                    Logger.log(TAG, "--------ws send msg push callback--------");

                    offlinePushCallback.get().onOfflineMessagePush(message);
                } else if (chatCallback != null && chatCallback.get() != null) {
                    Logger.log(TAG, "--------ws received msg callback--------");
                    chatCallback.get().onChatMessageRevoked(message);
                }

            }


            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "YJB_im"))) {

            }

            if (!TextUtils.isEmpty(JsonHelper.getString2(message, "YJB_room"))) {
                // The YJB_room value is itself an object whose mothed field picks the branch; each
                // recognised value sets an action and extras on the shared intent, and one
                // broadcast at the end sends whatever was set.
                String mothed = JsonHelper.getString2(JsonHelper.getString2(message, "YJB_room"), "mothed");
                Logger.log(TAG, "mothed=" + mothed);
                if (mothed.equals("0x07")) {
                    broadcastIntent.setAction("action.CAPTCHA");
                    broadcastIntent.putExtra("method", "captcha");
                    Logger.log(TAG, "CMD capcha sendBroadcast done");
                } else if (mothed.equals("0x0a")) {
                    broadcastIntent.setAction("action.PIC_CAPTCHA");
                    broadcastIntent.putExtra("method", "piccaptcha");
                    // The apkname extra here carries the whole raw message, not a file name.
                    broadcastIntent.putExtra("apkname", message);
                    Logger.log(TAG, "图片验证码。。。。。。。。。。。。。。。。");

                    Logger.log(TAG, "CMD pic captcha sendBroadcast done");
                } else if (mothed.equals("0x0d")) {
                    broadcastIntent.setAction("action.REFFER");
                    broadcastIntent.putExtra("method", "reffer");
                    broadcastIntent.putExtra("apkname", APK_NAME);
                    Logger.log(TAG, "CMD reffer sendBroadcast done");
                } else if (mothed.equals("0x10")) {
                    broadcastIntent.setAction("action.SAVE_REFFER");
                    broadcastIntent.putExtra("method", "savereffer");
                    // apkname and imgUrl are copied from fields of the YJB_room object.
                    broadcastIntent.putExtra("apkname", JsonHelper.getString2(JsonHelper.getString2(message, "YJB_room"), "apkname"));
                    broadcastIntent.putExtra("imgUrl", JsonHelper.getString2(JsonHelper.getString2(message, "YJB_room"), "imgUrl"));
                    Logger.log(TAG, "CMD save reffer sendBroadcast done");
                } else if (mothed.equals("0x12")) {
                    // Only shows a short toast; the broadcast at the end of the section still
                    // runs.
                    Toast.makeText(appContext, "推广码发送成功", Toast.LENGTH_SHORT).show();
                }

                // This test and the two below run after the chain above and independently of it,
                // so each value is checked against them as well.
                if (mothed.equals("0x1e")) {
                    if (cardQueryCallback != null && cardQueryCallback.get() != null) {
                        Logger.log(TAG, "qry or set card status callback........");
                        cardQueryCallback.get().onCardStatusQueried(message);
                    }
                }

                if (mothed.equals("0x1g")) {
                    if (cardStatusCallback != null && cardStatusCallback.get() != null) {
                        Logger.log(TAG, "set card status callback........");
                        // Passes the raw message, leaving the listener to parse the YJB_room
                        // content itself.
                        cardStatusCallback.get().onCardStatusSet(message);
                    }
                }

                // "0x08" sets the same action and method extra as "0x07".
                if (mothed.equals("0x08")) {
                    broadcastIntent.setAction("action.CAPTCHA");
                    broadcastIntent.putExtra("method", "captcha");
                    Logger.log(TAG, "CMD capcha sendBroadcast done");
                }

                // One broadcast for every YJB_room message, including mothed values that no branch
                // matched; this section has no exception handling around it.
                appContext.sendBroadcast(broadcastIntent);
            }

        }
    }


    /**
     * Returns true if the top activity of any running task contains ac as a substring of its
     * component string. For example, "com.syvevel.im.ChattingActivity" also matches
     * ChattingActivity2. Since Android 5.0, getRunningTasks reports only the caller's own tasks.
     */
    public static boolean isActivityOnTop(String ac) {

        // Queries the activity manager on every call, and dispatchWsMessage may call this several
        // times while handling one message.
        ActivityManager am = (ActivityManager) YjbApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every available task rather than a capped count.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks
                (Integer.MAX_VALUE);
        // Returns true on the first task whose top activity matches; an empty list falls through
        // to false. Each task's top activity is logged until a match is found.
        for (ActivityManager.RunningTaskInfo runningTaskInfo : taskInfo) {
            Logger.log(TAG, runningTaskInfo.topActivity.toString());
            if (runningTaskInfo.topActivity.toString().contains(ac)) {
                return true;
            }
        }

        return false;
    }
}
