package com.syvevel.async;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;

import org.json.JSONObject;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

/**
 * Reads the user's balances (get_user_balance): on success the wallet's money and the gold beans,
 * on failure "sendError" when the post failed, else the reply's "return" object.
 */
public class UserInfoRequest {
    private String logTag = "GetUserBalanceAsync";
    private String userId;
    private String userInfo;
    private String token;
    private String encryptKey;
    private UserInfoSuccessCallback successListener;
    private UserInfoErrorCallback failureListener;
    private SendTask sendTask;

    public interface UserInfoSuccessCallback {
        void onSuccess(String money, String gold);
    }

    public interface UserInfoErrorCallback {
        void onFailure(String error);
    }

    public UserInfoRequest(String userId, String userInfo, String token, String encryptKey) {
        this.userId = userId;
        this.userInfo = userInfo;
        this.token = token;
        this.encryptKey = encryptKey;
    }

    public void setSuccessListener(UserInfoSuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(UserInfoErrorCallback failureListener) {
        this.failureListener = failureListener;
    }

    public void startRequest() {
        sendTask = new SendTask();
        sendTask.execute();
    }

    public void cancelRequest() {
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }
    }

    private String buildRequest() {
        String jsonString;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user_id", userId);
            jsonObj.put("user_info", userInfo);
            jsonObj.put("token", token);
            jsonObj.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            jsonObj.put("md5_key", Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER"));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lorlario", jsonObj);
            jsonObject.put("action", "get_user_balance");
            Logger.log(logTag, "get_user_balance jsonStr=" + jsonObject.toString());
            jsonString = PostRequestUtils.postRelative(jsonObject.toString(), encryptKey);
        } catch (Exception e) {
            Logger.log(logTag, "get_user_balance Exception:" + e.getMessage());
            jsonString = "SEND_MSG_ERROR";
        }
        return jsonString;
    }

    class SendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return buildRequest();
        }

        @Override
        protected void onPostExecute(String s) {
            if (TextUtils.isEmpty(s) || s.contains("SEND_MSG_ERROR")) {
                if (failureListener != null) {
                    failureListener.onFailure("sendError");
                }
                return;
            }
            String action = JsonHelper.getString2(s, "action");
            String returnData = JsonHelper.getString2(s, "return");
            if ("get_user_balance".equals(action) && "200".equals(JsonHelper.getString2(returnData, "code"))) {
                if (successListener != null) {
                    String data = JsonHelper.getString2(returnData, "data");
                    successListener.onSuccess(JsonHelper.getString2(data, "money"), JsonHelper.getString2(data, "gold"));
                }
            } else if (failureListener != null) {
                failureListener.onFailure(returnData);
            }
        }
    }
}
