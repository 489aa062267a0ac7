/*
 * Fetches a "get_sendeeline_list" page for a username on an AsyncTask and reports the parsed reply
 * through success or failure callbacks, retrying transient replies each second. The constructor
 * records a request time that is sent as req_time and also feeds the md5_key, so every retry of
 * one instance carries the same timestamp. start() launches SendeeListTask. Its background step
 * runs requestSendeeList, and handleResult on the main thread retries or ends the run. The action
 * string appears as a literal both when building the request and when checking the reply.
 */
package com.syvevel.im.tryant.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.NetworkUtils;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.ProtocolUtil;

import com.log.Logger;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 获取 sendeeline 列表
 */
public class SendeeListRequest {
    private static final String TAG = SendeeListRequest.class.getSimpleName();

    private String username;
    private String firstRow;
    private String listRows;
    private String requestTime;
    private String userInfo;
    private String phoneInfo;
    private String url;
    private static final String SEND_ERROR = "Send Message Error!";
    private SendeeListTask task;
    private Handler handler;

    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    /**
     * Unlike the other fields read by the task, this is private; it accumulates over all attempts
     * and is not reset, so the give-up point is the sixth handled reply overall.
     */
    private int retryCount;
    /**
     * Retries go through start(), which repeats the network check and runs a new SendeeListTask
     * built from the unchanged fields.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            start();
        }
    };

    public SendeeListRequest(String username, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.firstRow = firstRow;
        this.listRows = listRows;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // The Handler uses the constructing thread's Looper; this instance queues retries and is
        // cleared before either callback.
        handler = new Handler();
        // Fixed once per instance, e.g. a construction at 1700000000000 ms sends that value on the
        // first attempt and every retry, and md5Of4 is computed over it each time.
        requestTime = String.valueOf(System.currentTimeMillis());
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(FailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    /**
     * Each attempt needs a new SendeeListTask since an AsyncTask runs only once; offline, the
     * failure callback gets "noNetwork".
     */
    public void start() {
        Context context = YjbApplication.getInstance();
        if (NetworkUtils.isNetworkAvailable(context)) {
            task = new SendeeListTask();
            task.execute();
        } else if (failureCallback != null) {
            SoftReference<FailureCallback> reference = new SoftReference<>(failureCallback);
            failureCallback = reference.get();
            failureCallback.onFailure("noNetwork");
        }
    }

    /**
     * Cancelling the task keeps handleResult from running for it, and emptying the handler queue
     * removes any retry scheduled by an earlier reply.
     */
    public void stop() {
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    class SendeeListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return this.fetchInBackground(params);
        }

        @Override
        protected void onPostExecute(String str) {
            this.handleResult(str);
        }

        protected String fetchInBackground(Void... params) {
            return requestSendeeList(username, firstRow, listRows, userInfo, phoneInfo, url);
        }

        /**
         * Order of cases: empty result skips to parsing; otherwise the limit test, then the resend
         * conditions, then the success test, each returning once it acts.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            // First reply makes this 1; five resendable replies each queue a retry, and the sixth
            // exceeds 5 and ends with "sendError".
            retryCount += 1;
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // Resend triggers: return.code -1, the host-lookup error text, "MySQL" anywhere, a
                // missing "action", or the SEND_ERROR marker produced by requestSendeeList on
                // exceptions.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains(SEND_ERROR);
                if (retryCount > 5 && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (failureCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<FailureCallback> reference = new SoftReference<>(failureCallback);
                        failureCallback = reference.get();
                        failureCallback.onFailure("sendError");
                    }
                    return;
                }
                // These branches restate needResend piece by piece, so under the limit any
                // transient reply schedules one retry a second later and returns.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000l);
                    return;
                }
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                if (!result.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                if (result.contains(SEND_ERROR)) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
            }

            String action = JsonHelper.getStringField(result, "action");
            String returnStr = JsonHelper.getStringField(result, "return");
            Logger.log(TAG, "return=" + returnStr);
            // The literal here must match the one put into the request, and return.code must be
            // the string "200" for onSuccess to receive the return object.
            boolean canGetList = action.equals("get_sendeeline_list") && "200".equals(JsonHelper.getStringField(returnStr, "code"));
            if (canGetList) {
                // Clearing the handler before calling back keeps a previously queued retry from
                // running after the outcome is delivered.
                if (successCallback != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessCallback> reference = new SoftReference<>(successCallback);
                    successCallback = reference.get();
                    successCallback.onSuccess(returnStr);
                }
            } else {
                if (failureCallback != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<FailureCallback> reference = new SoftReference<>(failureCallback);
                    failureCallback = reference.get();
                    failureCallback.onFailure(returnStr);
                }
            }
        }
    }

    /**
     * 请求 sendeeline 列表
     */
    private String requestSendeeList(String username, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
        JSONObject lorlaRioMsgJSON = new JSONObject();
        String strDataReceive;
        try {
            lorlaRioMsgJSON.put("username", username);
            lorlaRioMsgJSON.put("firstrow", firstRow);
            lorlaRioMsgJSON.put("listrows", listRows);
            lorlaRioMsgJSON.put("req_time", requestTime);
            lorlaRioMsgJSON.put("user_info", userInfo);
            lorlaRioMsgJSON.put("phone_info", phoneInfo);
            // md5_key comes from ProtocolUtil.md5Of4 over userInfo, phoneInfo, a fixed key string
            // and requestTime, so req_time and md5_key have to come from the same requestTime
            // value.
            lorlaRioMsgJSON.put("md5_key", ProtocolUtil.md5Of4(userInfo, phoneInfo, "YOUR_MD5_KEY", requestTime));
            // 赋值操作json串
            JSONObject jsonObject = new JSONObject();
            // Kept as a literal rather than a constant, so a change must be matched in the reply
            // check in handleResult.
            jsonObject.put("action", "get_sendeeline_list");
            jsonObject.put("lorlario", lorlaRioMsgJSON);
            Logger.log(TAG, "get_sendeeline_list String=" + jsonObject.toString());
            Logger.log(TAG, "get_sendeeline_list url address=" + url);
            strDataReceive = ProtocolUtil.requestAndDecode(jsonObject.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions while building or sending become SEND_ERROR, which handleResult retries
            // until the six-reply limit.
            strDataReceive = SEND_ERROR;
            Logger.log(TAG, "get_sendeeline_list msg Exception" + e.getMessage());
            return strDataReceive;
        }
        return strDataReceive;
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface FailureCallback {
        void onFailure(String failure);
    }
}
