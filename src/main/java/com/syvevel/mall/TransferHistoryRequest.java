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

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * Fetches one page of transfer history for a type and time range. No automatic retry; the result
 * goes to one listener when set.
 */
public class TransferHistoryRequest {

    private final String userId;
    private final String transferType;
    private final String timeStart;
    private final String timeEnd;
    private final String userInfo;
    private final String encryptKey;
    private final String reserved;
    private final String pageSize;
    private final String currentPage;
    private TransferHistoryTask task;
    private Handler handler;
    private String tag = "TransferHistoryAsync";
    private SuccessCallback successListener;
    private FailureCallback failureListener;
    private ApiClient pushClient = YjbApplication.getInstance().getBaiduPush();
    public int retryCount;
    Runnable retryRunnable = new Runnable() {
        public void run() {
            LogUtils.info("resend msg...");
            TransferHistoryRequest.this.start();
        }
    };

    /**
     * The argument order differs from buildRequestBody, where encryptKey comes last. Callers must
     * follow this order: ..., reserved, encryptKey, pageSize, currentPage.
     */
    public TransferHistoryRequest(String userId, String transferType, String timeStart, String timeEnd, String userInfo, String reserved, String encryptKey, String pageSize, String currentPage) {
        this.userId = userId;
        this.transferType = transferType;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.userInfo = userInfo;
        this.reserved = reserved;
        this.pageSize=pageSize;
        this.currentPage=currentPage;
        this.encryptKey = encryptKey;
        // Needs a Looper on the constructing thread, normally the main thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessCallback listener) {
        this.successListener = listener;
    }

    public void setFailureListener(FailureCallback listener) {
        this.failureListener = listener;
    }

    /**
     * Serial default executor, no network check. Each call creates a new task because an AsyncTask
     * runs only once.
     */
    public void start() {
        task = new TransferHistoryTask();
        task.execute();
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Sends {"lorlario": {...}, "action": "transfer_history"}. The reserved argument is not
     * written into the body.
     */
    private String buildRequestBody(String userId, String transferType, String timeStart, String timeEnd, String userInfo, String reserved, String pagesize, String currentPage, String encryptKey) {
        String infoRtn;
        try {
            JSONObject param = new JSONObject();
            String req_time = String.valueOf(System.currentTimeMillis());
            param.put("user_id", userId);
            param.put("type", transferType);
            param.put("time_start", timeStart);
            param.put("time_end", timeEnd);
            param.put("user_info", userInfo);
            param.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            param.put("req_time", req_time);
            // The digest uses userInfo, the stored phone info, a fixed salt and the same req_time
            // placed in the body. Both must come from this one timestamp.
            String md5Key = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER", req_time);
            param.put("md5_key", md5Key);
            // Paging values are sent as strings under "pagesize" and "currpage".
            param.put("pagesize", pagesize);
            param.put("currpage", currentPage);
            JSONObject object = new JSONObject();
            object.put("lorlario", param);
            object.put("action", "transfer_history");
            Logger.log(tag, "jsonString=" + object.toString());
            Logger.log("transfer_history", "jsonStr=" + object.toString());
            infoRtn = PostRequestUtils.postRelative(object.toString(), encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, "transfer_history Exception:" + e.getMessage());
            infoRtn = "SEND_MSG_ERROR";
        }
        return infoRtn;
    }

    class TransferHistoryTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String sendRequest(Void... params) {
            return buildRequestBody(TransferHistoryRequest.this.userId, transferType, timeStart, timeEnd, userInfo, reserved, pageSize, currentPage, encryptKey);
        }

        /**
         * The handler is cleared only on success and on a send error; a server-side failure leaves
         * it in place.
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
                // The reply must echo "transfer_history" and return code "200" to count as
                // success.
                if (msgStatus.equals("transfer_history")) {
                    if ("200".equals(JsonHelper.getString2(msg, "code"))) {
                        if (successListener != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            new SoftReference<>(successListener).get().onSuccess(msg);
                        }
                    } else {
                        if (failureListener != null) {
                            failureListener.onFailure(msg);
                        }
                    }
                } else {
                    if (failureListener != null) {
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
