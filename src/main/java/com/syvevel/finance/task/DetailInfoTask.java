/*
 * Requests "get_detail_info" for one user and detail id off the main thread and reports the reply
 * through two listener interfaces. execute starts a fresh RequestTask. Its background step calls
 * buildRequest, which nests the ids and device fields under "lorlario" with the action and posts
 * them with encryptKey. onPostExecute, on the main thread, maps the "SEND_MSG_ERROR" marker to a
 * failed send. Otherwise it uses the echoed action and return code to choose success or error. An
 * unset listener leaves its outcome unreported.
 */
package com.syvevel.finance.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import app.crypto.Md5Utils;
import com.syvevel.im.module.finance.net.FinancePostUtils;
import com.json.JsonHelper;
import com.log.Logger;

import org.json.JSONObject;

public class DetailInfoTask {
    /**
     * This tag differs from the action name, which is logged under its own tag in buildRequest.
     */
    private String logTag = "GetDetailInfoAsync";
    /**
     * Raised once per delivered reply, before any branch runs.
     */
    public int responseCount;
    private ErrorListener errorListener;
    private SuccessListener successListener;
    private RequestTask task;
    private Handler handler;
    private String userId, detailId, userInfo, extraInfo, encryptKey;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            execute();//重发message
        }
    };
    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

    public interface SuccessListener {
        void onSuccess(String response);
    }

    public interface ErrorListener {
        void onError(String errorInfo);
    }

    public DetailInfoTask(String userId, String detailId, String userInfo, String extraInfo, String encryptKey) {
        this.userId = userId;
        this.detailId = detailId;
        this.userInfo = userInfo;
        this.extraInfo = extraInfo;
        this.encryptKey = encryptKey;
        // Handler() ties to this thread's Looper, so construct the task on a Looper thread.
        handler = new Handler();

    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void execute() {
        // A finished AsyncTask cannot be executed again, so each call makes a new one.
        task = new RequestTask();
        task.execute();
    }

    public void cancel() {
        if (task != null) {
            // After a cancel, onPostExecute does not run and no listener fires for that request.
            task.cancel(true);
            task = null;
        }
    }

    private String buildRequest(String userId, String detailId, String userInfo, String extraInfo, String encryptKey) {
        String jsonString;
        JSONObject params;
        JSONObject jsonParams;
        try {
            params = new JSONObject();
            params.put("user_id", userId);
            params.put("detail_id", detailId);
            params.put("user_info", userInfo);
            params.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // md5_key is Md5Utils.md5 over userInfo, the stored phone info and a fixed string.
            params.put("md5_key", Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER"));
            jsonParams = new JSONObject();
            jsonParams.put("lorlario", params);
            jsonParams.put("action", "get_detail_info");
            Logger.debug(logTag, "jsonString=" + jsonParams.toString());
            Logger.debug("get_detail_info", "jsonStr=" + jsonParams.toString());

            jsonString = FinancePostUtils.postRequest(jsonParams.toString(), encryptKey);

        } catch (Exception e) {

            e.printStackTrace();
            // Any exception while building or posting becomes this marker instead of escaping the
            // background thread.
            jsonString = "SEND_MSG_ERROR";
            Logger.debug(this.logTag, "get_detail_info Exception:" + e.getMessage());
        }
        return jsonString;
    }

    class RequestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return runRequest(params);
        }

        protected String runRequest(Void... params) {
            // The outer fields are read when the background step runs.
            return buildRequest(userId, detailId, userInfo, extraInfo, encryptKey);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            responseCount++;
            Logger.debug(logTag, " jsonString=" + jsonString);
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                Logger.debug(logTag, "发送失败......提示用户信息发送失败");
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    // Example: a failed send reaches here, and the listener gets the fixed
                    // "sendError" text.
                    errorListener.onError("sendError");
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                // The "return" member comes back as text and is parsed again for "code".
                String rstStr = JsonHelper.getString2(jsonString, "return");
                Logger.debug(logTag, "return=" + rstStr);
                // Example: action "get_detail_info" with code "200" gives the return text to
                // onSuccess; code "500" or a different action gives it to onError.
                if (action.equals("get_detail_info") && "200".equals(JsonHelper.getString2(rstStr, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        successListener.onSuccess(rstStr);

                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        errorListener.onError(rstStr);

                    }
                }
            }
        }
    }
}
