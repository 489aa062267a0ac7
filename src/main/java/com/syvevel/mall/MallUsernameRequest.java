package com.syvevel.mall;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import org.json.JSONObject;

/**
 * Sends the "get_mall_username" action once, with no automatic retry. The result goes to exactly
 * one listener when that listener is set.
 */
public class MallUsernameRequest {

    private final String userId;
    private final String mobileMall;
    private final String userInfo;
    private final String encryptKey;
    private MallUsernameTask task;
    private String phoneInfo;
    private Handler handler;
    private String tag = "GetMallUsernameAsync";
    private SuccessCallback successListener;
    private FailureCallback failureListener;
    private ApiClient pushClient = YjbApplication.getInstance().getBaiduPush();
    public int retryCount;
    Runnable retryRunnable = new Runnable() {
        public void run() {
            LogUtils.info("resend msg...");
            MallUsernameRequest.this.start();
        }
    };

    /**
     * new Handler() needs a Looper on the constructing thread, normally the main thread.
     */
    public MallUsernameRequest(String userId, String mobileMall, String userInfo, String phoneInfo, String encryptKey) {
        this.userId = userId;
        this.mobileMall = mobileMall;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.encryptKey = encryptKey;
        handler = new Handler();
    }

    public void setSuccessListener(SuccessCallback listener) {
        this.successListener = listener;
    }

    public void setFailureListener(FailureCallback listener) {
        this.failureListener = listener;
    }

    /**
     * Runs on AsyncTask's serial default executor without a network check. Offline, the request
     * ends as SEND_MSG_ERROR and becomes a "sendError" failure.
     */
    public void start() {
        task = new MallUsernameTask();
        task.execute();
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Sends {"lorlario": {...}, "action": "get_mall_username"}. phone_info comes from SpUtil, not
     * from the phoneInfo argument.
     */
    private String buildRequestBody(String userId, String mobileMall, String userInfo, String phoneInfo, String encryptKey) {
        String infoRtn;
        try {
            JSONObject param = new JSONObject();
            String req_time = String.valueOf(System.currentTimeMillis());
            param.put("user_id", userId);
            param.put("mobile_mall", mobileMall);
            param.put("req_time", req_time);
            param.put("user_info", userInfo);
            param.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // req_time is the current time in milliseconds and is part of the digest, so the same
            // request signs differently each call. The body must carry the same req_time that was
            // hashed.
            String md5Key = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER", req_time);
            param.put("md5_key", md5Key);
            JSONObject object = new JSONObject();
            object.put("lorlario", param);
            object.put("action", "get_mall_username");
            Logger.log(tag, "jsonString=" + object.toString());
            Logger.log("get_mall_username", "jsonStr=" + object.toString());
            infoRtn = PostRequestUtils.postRelative(object.toString(), encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, "get_mall_username Exception:" + e.getMessage());
            infoRtn = "SEND_MSG_ERROR";
        }
        return infoRtn;
    }

    class MallUsernameTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String sendRequest(Void... params) {
            return MallUsernameRequest.this.buildRequestBody(MallUsernameRequest.this.userId, mobileMall, userInfo, phoneInfo, encryptKey);
        }

        /**
         * A transport error is reported at once as "sendError"; nothing is reposted.
         */
        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            retryCount++;
            Logger.log(tag, " jsonString=" + jsonString);
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                Logger.log(tag, "发送失败......提示用户信息发送失败");
                if (failureListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    failureListener.onFailure("sendError");
                }
            } else {
                String msgStatus = JsonHelper.getString2(jsonString, "action");
                String msg = JsonHelper.getString2(jsonString, "return");
                Logger.log(tag, "return=" + msg);
                // The reply must echo "get_mall_username". Otherwise the "return" text is passed
                // to the failure listener.
                if (msgStatus.equals("get_mall_username")) {
                    if ("200".equals(JsonHelper.getString2(msg, "code"))) {
                        if (successListener != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            successListener.onSuccess(msg);
                        }
                    } else {
                        if (failureListener != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            failureListener.onFailure(msg);
                        }
                    }
                } else {
                    if (failureListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        failureListener.onFailure(msg);
                    }
                }
            }
        }
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface FailureCallback {
        void onFailure(String error);
    }
}
