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
 * Reads the user's Monero mining account (get_user_btc_balance on api/coinhive.php): mined total,
 * withdrawn, balance, balance in XMR and the XMR rate. Success gets the reply's "return" object;
 * failure gets "sendError" when the post failed, else the "return" object.
 */
public class ApiRequest {
    private String logTag = "getUserbtcBalance";
    private String userId;
    private String userInfo;
    private String coinhiveId;
    private String encryptKey;
    private SuccessCallback successListener;
    private ErrorCallback failureListener;
    private SendTask sendTask;

    public interface SuccessCallback {
        void onSuccess(String response);
    }

    public interface ErrorCallback {
        void onFailure(String response);
    }

    public ApiRequest(String userId, String userInfo, String coinhiveId, String encryptKey) {
        this.userId = userId;
        this.userInfo = userInfo;
        this.coinhiveId = coinhiveId;
        this.encryptKey = encryptKey;
    }

    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(ErrorCallback failureListener) {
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
            jsonObj.put("coinhive_id", coinhiveId);
            jsonObj.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            jsonObj.put("md5_key", Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER"));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lorlario", jsonObj);
            jsonObject.put("action", "get_user_btc_balance");
            Logger.log(logTag, "get_user_btc_balance jsonStr=" + jsonObject.toString());
            jsonString = PostRequestUtils.postRelative(jsonObject.toString(), encryptKey);
        } catch (Exception e) {
            Logger.log(logTag, "get_user_btc_balance Exception:" + e.getMessage());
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
            if ("get_user_btc_balance".equals(action) && "200".equals(JsonHelper.getString2(returnData, "code"))) {
                if (successListener != null) {
                    successListener.onSuccess(returnData);
                }
            } else if (failureListener != null) {
                failureListener.onFailure(returnData);
            }
        }
    }
}
