/*
 * Syncs the friend list into the shared message DAO on a pool thread, with no UI. fetch does
 * nothing when offline; otherwise it submits a FriendListSyncTask through
 * ThreadPoolUtils.submitQuietly. The task sends the same request as FriendListFetcher and parses
 * the "friend_list" array into GroupMember records, which it then saves. A "SEND_MSG_ERROR"
 * response, or an action or code that does not match, saves nothing, and exceptions are only
 * logged. The constructor creates the static messageDao from the stored user info if it is still
 * null.
 */
package com.syvevel.request;

import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ThreadPoolUtils;
import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListSyncer {
    private static final String logTag = "IMYJBGetFriendListAsynckTask3";

    private ApiClient pushService;
    private FriendListSyncTask task;

    private String userId;
    private String userInfo;
    private String phoneInfo;
    private String sessionKey;

    private Handler handler;
    private FriendListSyncSuccessListener successListener;
    private FriendListSyncErrorListener errorListener;

    private int retryCount = 0;

    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            fetch();
        }
    };

    public FriendListSyncer(String userId, String userInfo, String phoneInfo,
                            String sessionKey) {
        this.userId = userId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.sessionKey = sessionKey;
        this.pushService = YjbApplication.getInstance().getBaiduPush();
        // messageDao is shared application-wide; it is created here only when nothing has set it
        // yet, because the task writes through it.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                    YjbApplication.getInstance(), YjbApplication.getInstance()
                            .getSpUtil().getUserInfo());
        }
    }

    public void setSuccessListener(FriendListSyncSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(FriendListSyncErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void fetch() {
        // Each call builds a new task and shows no toast when offline, so an offline call passes
        // silently.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new FriendListSyncTask();
            ThreadPoolUtils.submitQuietly(task);
        }
    }

    class FriendListSyncTask implements Runnable {

        @Override
        public void run() {
            // Runs on a pool thread, so both the network call and the database write stay off the
            // main thread.
            String resultStr = buildFriendListRequest(userId, userInfo,
                    phoneInfo, sessionKey);
            retryCount++;
            try {
                // Parsing goes ahead for an empty result or one without the error marker; a
                // transport error saves nothing and is not retried from here.
                if (TextUtils.isEmpty(resultStr)
                        || !resultStr.contains("SEND_MSG_ERROR")) {
                    String action = JsonHelper.getString2(resultStr, "action");
                    String retrunStr = JsonHelper.getString2(resultStr, "return");
                    String return2 = JsonHelper.getString2(retrunStr, "code");
                    // Success needs "action" equal to "get_friend_list" and the "code" inside
                    // "return" equal to "200"; otherwise saveFriendList is not reached.
                    if (!TextUtils.isEmpty(action) && action.equals("get_friend_list") && return2.equals("200")) {
                        String dataStr = JsonHelper.getString2(retrunStr, "data");
                        JSONArray jsonArray = new JSONArray(JsonHelper.getString2(dataStr, "friend_list"));
                        List<GroupMember> groupMemberList = new ArrayList<GroupMember>();
                        // Each array element yields one member. Card records, with a non-empty
                        // card_id, get type 1 and a bundled asset head image; user records get
                        // type 0 with their own image, nick name and mark name.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = (JSONObject) jsonArray.get(i);
                            if (!TextUtils.isEmpty(JsonHelper.getString2(data.toString(), "card_id"))) {//通讯录是卡号
                                GroupMember member = new GroupMember();
                                member.setName(JsonHelper.getString2(data.toString(), "card_no"));
                                member.setId(JsonHelper.getString2(data.toString(), "card_id"));
                                member.setHeadImage("assets://chatting_helper_info_head.png");
                                member.setType(1);
                                groupMemberList.add(member);
                            } else {//通讯录是用户记录
                                GroupMember member = new GroupMember();
                                member.setName(JsonHelper.getString2(data.toString(), "user_name"));
                                member.setId(JsonHelper.getString2(data.toString(), "user_id"));
                                member.setHeadImage(JsonHelper.getString2(data.toString(), "image"));
                                member.setNickName(JsonHelper.getString2(data.toString(), "nick_name"));
                                member.setMarkName(JsonHelper.getString2(data.toString(), "mark_name"));
                                member.setType(0);
                                groupMemberList.add(member);
                            }
                        }
                        // The boolean that the DAO returns is not read here.
                        YjbApplication.messageDao.saveFriendList(groupMemberList);
                    }
                }
            } catch (Exception e) {
                Logger.log(logTag, e.toString());
            }
        }
    }

    /**
     * The request body and error handling match FriendListFetcher:
     * {"lorlario":{...},"action":"get_friend_list"}, and any exception becomes "SEND_MSG_ERROR".
     */
    private String buildFriendListRequest(String userId, String userInfo,
                                          String phoneInfo, String sessionKey) {
        String resultStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("user_info", userInfo);
            // phone_info and the md5 input come from stored preferences, not from the phoneInfo
            // argument.
            jsonObject.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // md5_key is Md5Utils.md5 over the user info, the stored phone info and a fixed key
            // string.
            jsonObject.put("md5_key", Md5Utils.md5(userInfo,
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_KEY_PLACEHOLDER"));
            JSONObject json = new JSONObject();
            json.put("lorlario", jsonObject);
            json.put("action", "get_friend_list");
            Logger.log(logTag, "get_friend_list jsonStr=" + json.toString());
            resultStr = PostRequestUtils.postRelative(json.toString(),
                    sessionKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "get_friend_list Exception:" + e.getMessage());
            resultStr = "SEND_MSG_ERROR";
        }
        return resultStr;
    }

    public interface FriendListSyncSuccessListener {
        public void onSuccess();
    }

    public interface FriendListSyncErrorListener {
        public void onError();
    }
}
