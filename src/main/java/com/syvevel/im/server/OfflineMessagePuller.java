/*
 * Polls the server for the current user's unread offline messages on a worker thread and stores
 * them. The constructor keeps the request fields and starts the worker. Each pass of the worker
 * posts a request, retrying up to five times, and checks the reply's return code. It parses each
 * entry of the unread list into a ChatMessage, saves it, updates its session and broadcasts a
 * reload. Passes repeat every 100 ms until a reply maps to one of five terminal error strings or
 * stop() is called.
 */
package com.syvevel.im.server;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ThreadUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求离线消息列表，
 */
public class OfflineMessagePuller {
    private static final String TAG = OfflineMessagePuller.class.getSimpleName();
    /**
     * Worker states: STATE_FETCH runs a request pass, and STATE_EXIT clears running so the loop
     * ends.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_EXIT = 1;
    private static final int STATE_FETCH = 2;   //抓取离线消息ID
    /**
     * Written by startWorker before the thread starts; Thread.start makes that write visible to
     * the worker.
     */
    private int state = STATE_NONE;             //标识位
    /**
     * Volatile so that a stop() call from another thread is seen by the worker loop.
     */
    private volatile boolean running = false;
    private String pageNum;
    private String userId;
    private String userInfo;
    private String phoneInfo;
    private String token;
    /**
     * Last reply of a pass, shared with the worker; fetchUnreadIds uses its own local of the same
     * name.
     */
    private String result = null;
    private Context context;
    private SharePreferenceUtil spUtil;
    private ApiClient baiduPush;

    public OfflineMessagePuller(String pageNum, String userId, String userInfo, String phoneInfo, String token) {
        running = false;
        this.pageNum = pageNum;
        this.userId = userId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.token = token;
        Logger.log(TAG, "\u542f\u52a8\u62c9\u53d6\u79bb\u7ebf\u6d88\u606f");
        startWorker();
    }

    {
        // The instance initializer and the workerThread field initializer both run before the
        // constructor body, so context and the thread exist when startWorker runs.
        context = YjbApplication.getInstance().getApplicationContext();
        baiduPush = YjbApplication.getInstance().getBaiduPush();
    }

    private void startWorker() {
        running = true;
        // Overrides the constructor's pageNum argument, so every request asks for page "1".
        pageNum = "1";
        state = STATE_FETCH;
        // Can only succeed once per instance, since a Thread cannot be restarted; only the
        // constructor calls startWorker.
        workerThread.start();
    }


    Thread workerThread = new Thread() {
        private int retryCount = 0;

        @Override
        public void run() {
            ChatMessage msg = null;
            // Each pass handles the current state, then sleeps 100 ms.
            while (running) {
                switch (state) {
                    case STATE_FETCH:
                        result = fetchUnreadIds();
                        Logger.log(TAG, "\u62c9\u53d6\u79bb\u7ebf\u6d88\u606fid\u5217\u8868result:" + result);
                        // Null is mapped to "" because a switch on a null String throws
                        // NullPointerException. The five cases are the exact strings
                        // fetchUnreadIds substitutes for codes 404, 405, 500, 600 and 601. The
                        // inner break only leaves the inner switch, so parsing below still runs on
                        // this pass and the loop exits on the next one.
                        switch (result == null ? "" : result) {
                            case "\u65e0\u6548\u7684\u8bf7\u6c42":      //404
                            case "\u7528\u6237\u4e0d\u5b58\u5728":      //405
                            case "\u6682\u65e0\u6570\u636e":        // 500
                            case "\u975e\u6cd5\u8bbf\u95ee":        //600
                            case "token\u8fc7\u671f":        //601
                                Logger.log(TAG, "\u65e0\u9700\u66f4\u65b0\u6570\u636e\u5e93:" + result);
                                state = STATE_EXIT;
                                break;
                        }

                        String returnString = JsonHelper.getString2(result, "return");
                        returnString = returnString.trim();
                        // This break leaves the outer case with state still STATE_FETCH, so the
                        // next pass requests again after 100 ms.
                        if (TextUtils.isEmpty(returnString)) {
                            Logger.log(TAG, "GetAllOfflineMessageId\uff08retun json data\uff09\u4e3a\u7a7a");
                            break;
                        } else {
                            Logger.log(TAG, "GetAllOfflineMessageId\uff08retun json data\uff09:" + returnString);
                        }

                        String dataJson = JsonHelper.getString2(returnString, "data");
                        dataJson = dataJson.trim();
                        if (TextUtils.isEmpty(dataJson)) {
                            Logger.log(TAG, "GetAllOfflineMessageId\uff08dataJson\uff09\u4e3a\u7a7a");
                            break;
                        } else {
                            Logger.log(TAG, "GetAllOfflineMessageId\uff08dataJson\uff09:" + dataJson);
                        }

                        // A missing list is treated like an empty reply: break and fetch again on
                        // the next pass.
                        JSONArray unreadMsgList = JsonHelper.getJsonArray(dataJson, "unread_msg_list");
                        if (unreadMsgList != null) {         //有离线消息需要处理
                            Logger.log(TAG, "\u79bb\u7ebf\u6d88\u606f\u5217\u8868:" + unreadMsgList.toString());
                        } else {
                            Logger.log(TAG, "\u79bb\u7ebf\u6d88\u606f\u5217\u8868\u4e3a\u7a7a\uff01");
                            break;      //跳出case
                        }

                        //解析未读消息并保存到数据库
                        if (YjbApplication.messageDao == null) {
                            // Creates the shared DAO for the user id from preferences only if no
                            // other code has set it yet.
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                    YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        // A JSON or storage exception aborts the remaining entries and skips the
                        // broadcast.
                        try {
                            int length = unreadMsgList.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject unreadJson = unreadMsgList.getJSONObject(i);
                                // Entries the parser returns null for are skipped.
                                msg = MessageParser.parseMessage(unreadJson.toString());
                                if (msg != null) {
                                    // A stored message becomes its chat's row, as IMpushService
                                    // stores a pushed one.
                                    if (YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil()
                                            .getUserId(), msg)) {
                                        // The session is updated only when saveMessage returns
                                        // true.
                                        YjbApplication.messageDao.updateSession(YjbApplication.getInstance().getSpUtil()
                                                .getUserId(), msg);
                                    }
                                    msg = null;
                                }
                            }
                            if (msg != null) {
                                msg = null;
                            }
                            // The recent chats reload ("916") to show the stored rows.
                            context.sendBroadcast(new Intent("916"));
                        } catch (Exception e) {
                            Logger.log(TAG, "\u5904\u7406\u79bb\u7ebf\u6d88\u606f\u5217\u8868\u51fa\u9519e=" + e.toString());
                        }
                        // On success the state stays STATE_FETCH, so the whole request repeats on
                        // the next pass.
                        break;
                    case STATE_EXIT:
                        // The loop condition then fails after this pass's sleep.
                        running = false;
                        Logger.log(TAG, "EXIT");
                        break;
                }

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            // Also reached when stop() has cleared running.
            running = false;
            Logger.log(TAG, "Exit!");

        }

        /**
         * 调用离线消息接口
         * 获取全部离线消息id列表接口，最多尝试5次
         */
        private String fetchUnreadIds() {
            String result = null;

            // Codes 200, 404, 405, 500, 501, 600 and 601 set this to false and end the retries.
            // Code -1 and any unlisted code leave it true, so the next attempt starts at once.
            boolean refething = true;
            for (int attempt = 0; attempt < 5; attempt++) {
                // The no-network string is not one of the worker's five terminal strings, so the
                // worker stays in STATE_FETCH.
                if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    result = "\u7f51\u7edc\u4e0d\u597d";
                    break;
                }

                result = buildUnreadRequest(pageNum, userId, userInfo, phoneInfo, token);
                // A failed build or post waits 300 ms, then uses up one of the five attempts; if
                // all five fail, "SEND_MSG_ERROR" is returned.
                if ("SEND_MSG_ERROR".equals(result)) {
                    ThreadUtils.sleep(300L);
                    continue;
                }

                // Reads code from inside the reply's return object. For example,
                // {"return":{"code":405}} turns result into the 405 string, which the worker
                // matches to exit. Codes 200 and 501 keep the raw reply for parsing.
                int returnCode = JsonHelper.getNestedInt(result, "return", "code");
                switch (returnCode) {
                    case 404:
                        refething = false;
                        Logger.log(TAG, "\u65e0\u6548\u7684\u8bf7\u6c42");
                        result = "\u65e0\u6548\u7684\u8bf7\u6c42";
                        break;
                    case 405:
                        refething = false;
                        Logger.log(TAG, "\u7528\u6237\u4e0d\u5b58\u5728");
                        result = "\u7528\u6237\u4e0d\u5b58\u5728";
                        break;
                    case 500:
                        refething = false;
                        Logger.log(TAG, "\u6682\u65e0\u6570\u636e");
                        result = "\u6682\u65e0\u6570\u636e";
                        break;
                    case 501:
                        refething = false;
                        break;
                    case 600:
                        refething = false;
                        Logger.log(TAG, "\u975e\u6cd5\u8bbf\u95ee");
                        result = "\u975e\u6cd5\u8bbf\u95ee";
                        break;
                    case 601:
                        refething = false;
                        Logger.log(TAG, "token\u8fc7\u671f");
                        result = "token\u8fc7\u671f";
                        break;
                    case 200:
                        refething = false;
                        break;
                    // No sleep here, so a run of undecodable replies uses the remaining attempts
                    // back to back.
                    case -1:
                        Logger.log(TAG, "json \u89e3\u7801\u9519\u8bef\uff0c\u89e3\u7801\u4e0d\u5230\u6574\u5f62\u6570\u636e." +
                                "\u53ef\u80fd\u7684\u539f\u56e0\uff1a\u89e3\u7801\u7684\u662f\u5b57\u7b26\u4e32\uff0c\u5982\u65e0\u6cd5\u89e3\u6790\u57df\u540d\uff0c\u6216SQLite error" +
                                "\u4f46\u7f51\u7edc\u5e94\u8be5\u662f\u597d\u7684,\u6b64\u65f6\u5e94\u8be5\u91cd\u65b0\u8bfb\u53d6");
                        break;
                }
                if (refething == false) {
                    Logger.log(TAG, "result\u65e0\u9519\uff0c\u9000\u51fa\u83b7\u53d6\u5faa\u73af");
                    break;
                }
            }
            // After five attempts with no listed code, the last reply is returned unchanged.
            return result;
        }

        private String buildUnreadRequest(String pageNum, String userId, String userInfo, String phoneInfo, String token) {
            baiduPush = YjbApplication.getInstance().getBaiduPush();
            // Returned unchanged when building the JSON or posting throws.
            String result = "SEND_MSG_ERROR";
            try {
                JSONObject params = new JSONObject();
                params.put("user_id", userId);
                params.put("user_info", userInfo);
                params.put("pageNum", pageNum);
                params.put("phone_info", phoneInfo);
                // md5_key is Md5Utils.md5 over userInfo, phoneInfo and a constant salt string.
                String md5_key = Md5Utils.md5(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER");
                params.put("md5_key", md5_key);

                JSONObject sub = new JSONObject();
                // The body nests the parameters under "lorlario", next to the "action" name.
                sub.put("lorlario", params);
                sub.put("action", "get_unread_message_id_list");
                Logger.log(TAG, "get_unread_message_id_list=" + sub.toString());

                // The token goes with the post, and the reply body is what fetchUnreadIds checks
                // for a code.
                result = PostRequestUtils.postRelative(sub.toString(), token);
            } catch (Exception e) {
                Logger.log(TAG, "get_unread_message_id_list Exception:" + e.getMessage());
            }
            return result;
        }
    };

    public void stop() {
        // The thread is not interrupted, so the worker exits only after finishing its current pass
        // and 100 ms sleep; that pass may include up to five request attempts.
        running = false;
    }
}
