/*
 * Builds and posts one set_message_read request for a list of message ids, packaged as a Callable
 * that a thread pool can run. call returns runRequest, which gives the server reply, or null when
 * that reply is empty. Any exception during building or posting yields the text SEND_MSG_ERROR,
 * which AckPoolMsgSender treats as a reason to resend.
 */
package com.syvevel.unread;

import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declared as a raw Callable, so call returns Object. Callers receive either the reply string or
 * null.
 */
public class AckUnReadMsgCallable implements Callable {

    private final static String logTag = "AckUnReadMsgTaskCallable";
    private ArrayList<String> msgIds;
    private String signKey;
    private String userId;
    private String userInfo;
    private String phoneInfo;
    private ApiClient baiduPush;

    @Override
    public Object call() {
        return runRequest();
    }

    public AckUnReadMsgCallable(String userId, ArrayList<String> msgIds, String userInfo, String phoneInfo, String signKey) {
        baiduPush = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.msgIds = msgIds;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.signKey = signKey;
    }

    public String runRequest() {
        String result = buildAckRequest(userId, msgIds, userInfo, phoneInfo, signKey);
        result = TextUtils.isEmpty(result) ? null : result;
        return result;
    }

    /**
     * The phone parameter receives the caller's userInfo and is sent as user_info. Both phone_info
     * and the md5 input are read from the stored phone info through getSpUtil.
     */
    private String buildAckRequest(String user_id, ArrayList<String> msgIdArry, String phone, String md5PhoneNumber, String serverSignKey) {
        String result;
        try {
            JSONObject lorlario = new JSONObject();
            lorlario.put("user_id", user_id);
            JSONArray msgArray = new JSONArray();
            // An empty list yields an empty msg_ids array. A null list throws here and is caught,
            // ending as SEND_MSG_ERROR.
            int msgIdSize = msgIdArry.size();
            for (int i = 0; i < msgIdSize; i++) {
                msgArray.put(msgIdArry.get(i));
            }
            lorlario.put("msg_ids", msgArray);
            lorlario.put("user_info", phone);
            lorlario.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());

            String knowStr = "YOUR_MD5_SALT";
            String makeMd5 = YjbApplication.getInstance().getSpUtil().getPhoneInfo();
            // md5_key is the result of Md5Utils.md5 over user_info, the stored phone info and the
            // fixed string above, passed in that order.
            String gr1 = Md5Utils.md5(phone, makeMd5, knowStr);
            lorlario.put("md5_key", gr1);

            // The outer object carries the lorlario fields (user_id, msg_ids, user_info,
            // phone_info, md5_key) plus action set_message_read.
            JSONObject jsonStr = new JSONObject();
            jsonStr.put("lorlario", lorlario);
            jsonStr.put("action", "set_message_read");

            Logger.debug(logTag, "jsonString=" + jsonStr.toString());
            Logger.debug("set_message_read", "jsonStr=" + jsonStr.toString());

            // postRelative receives the JSON text and the sign key, and its reply is returned
            // unchanged.
            result = PostRequestUtils.postRelative(jsonStr.toString(), serverSignKey);
        } catch (Exception e) {
            e.printStackTrace();
            result = "SEND_MSG_ERROR";
            Logger.debug(logTag, "set_message_read Exception:" + e.getMessage());
        }

        return result;
    }
}
