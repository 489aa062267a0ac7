/*
 * Requests a verification code for a phone number on a background AsyncTask and reports the result
 * to optional success and error listeners. sendVerifyCode checks connectivity and starts a
 * VerifyCodeTask, which calls ApiClient.getVerifyCode off the main thread and then inspects the
 * reply on the main thread. Replies that look like transport or server failures are posted back
 * through resendRunnable on a Handler, which calls sendVerifyCode again. retryCount, shared by all
 * attempts, caps these resends. cancelVerifyCode stops both the pending resend and the current
 * task.
 */
package com.login.register;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.lang.ref.SoftReference;

public class VerifyCodeSender {

    private String phone;
    private String appKey;
    private String userName;
    private String password;
    private String token;
    private String deviceId;
    /**
     * Taken from the application instance when the sender is built; it performs the blocking
     * verification request.
     */
    private ApiClient pushService;

    private String logTag = "GetVerifyCodeAsync";

    // 重发消息尝试次数
    public int retryCount = 0;
    /**
     * Created in the constructor and bound to that thread's Looper. Delayed resends are posted
     * here, and it is set to null once retries are exhausted.
     */
    private Handler handler;
    /**
     * Holds only the most recent task, because each sendVerifyCode call replaces it, so
     * cancelVerifyCode cancels just that one.
     */
    private VerifyCodeTask verifyTask;

    /**
     * Both listeners are optional; every place that calls them checks for null first.
     */
    private SuccessListener successCallback;
    private ErrorListener errorCallback;

    public interface SuccessListener {
        void onSuccess(String jsonString);
    }

    public interface ErrorListener {
        void onError(String errorMsg);
    }

    public void setSuccessCallback(SuccessListener success) {
        this.successCallback = success;
    }

    public void setErrorCallback(ErrorListener error) {
        this.errorCallback = error;
    }

    /**
     * Must be called on a thread that has a Looper, because the no-argument Handler binds to the
     * current thread's Looper.
     */
    public VerifyCodeSender(String phone, String appKey, String userName, String password, String token, String deviceId) {
        pushService = YjbApplication.getInstance().getBaiduPush();
        this.phone = phone;
        this.appKey = appKey;
        this.userName = userName;
        this.password = password;
        this.token = token;
        this.deviceId = deviceId;

        handler = new Handler();
    }

    public void sendVerifyCode() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // A new task is built on every call because an AsyncTask instance can be executed only
            // once.
            verifyTask = new VerifyCodeTask();
            verifyTask.execute();
        } else {
            // With no network the request is not retried; only a toast is shown. An offline resend
            // also reports "sendError" (see resendRunnable).
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancels the latest task and removes any resend already posted to the handler.
     */
    public void cancelVerifyCode() {
        if (null != handler) {
            handler.removeCallbacks(resendRunnable);
        }
        if (null != verifyTask) {
            verifyTask.cancel(true);
        }
    }

    /**
     * doInBackground runs the blocking request off the main thread, and onPostExecute passes the
     * reply to handleResponse on the main thread.
     */
    class VerifyCodeTask extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... params) {
            return requestVerifyCode(params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResponse(jsonString);
        }

        protected String requestVerifyCode(Void... params) {
            String jsonString = pushService.getVerifyCode(phone, appKey, userName, password, token, deviceId);
            return jsonString;
        }

        /**
         * retryCount counts every completed reply, including the first. A first failing reply sets
         * it to 1, and replies 1 through 5 are rescheduled. The sixth failing reply makes it 6,
         * which is greater than 5, so the error path runs.
         */
        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            // 记录重发消息次数
            retryCount++;

            Logger.log(logTag, "GetVerifyCodeAsync jsonString=" + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                // A code of -1 is treated as "no integer code could be read" and leads to a
                // resend.
                int errorCode = JsonHelper.getNestedInt(jsonString, "return", "code");

                Logger.log(logTag, "code=" + String.valueOf(errorCode));

                // Combines the same conditions as the resend branches below, so it is true exactly
                // when one of those branches would post a resend.
                boolean needResend = -1 == errorCode || jsonString.contains("No address associated with hostname")
                        || jsonString.contains("MySQL") || !jsonString.contains("action")
                        || jsonString.contains("SEND_MSG_ERROR");
                // After five attempts, a non-empty reply that would be resent ends with
                // onError("sendError").
                if (retryCount > 5 && needResend) {
                    Logger.log(logTag, "重发失败.......提示用户信息发送失败");
                    // 请求失败
                    if (null != errorCallback) {
                        if (null != handler) {
                            // Dropping the queued messages and clearing the handler stops any
                            // further resend from this sender.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // errorCallback still holds the listener strongly, so get() returns it
                        // here.
                        SoftReference<ErrorListener> onErrorRef = new SoftReference<>(errorCallback);
                        onErrorRef.get().onError("sendError");
                    }
                    return;
                }

                if (-1 == errorCode) {
                    Logger.log(logTag, "json 解码错误，解码不到整形数据.可能的原因：解码的是字符串，如无法解析域名，或SQLite error");
                    // 请求失败，稍后重发
                    handler.postDelayed(resendRunnable, 5000);
                    return;
                } else {
                    if (jsonString.contains("No address associated with hostname")) {
                        // 请求失败，稍后重发
                        handler.postDelayed(resendRunnable, 5000);
                        return;
                    } else if (jsonString.contains("MySQL")) {
                        // 请求失败，稍后重发
                        handler.postDelayed(resendRunnable, 5000);
                        return;
                    } else if (!jsonString.contains("action")) {
                        // 请求失败，稍后重发
                        handler.postDelayed(resendRunnable, 5000);
                        return;
                    } else if (jsonString.contains("SEND_MSG_ERROR")) {
                        // 请求失败，稍后重发
                        handler.postDelayed(resendRunnable, 1000);
                        return;
                    }
                }
            }
            // Reached when the reply is empty, or when it has an action and none of the failure
            // markers. The top-level "action" and "return" values are then read as strings.
            String action = JsonHelper.getString(jsonString, "action");
            String returnJson = JsonHelper.getString(jsonString, "return");

            Logger.log(logTag, "return=" + returnJson);
            // Success requires both the get_verify_code action and a return code of "200". The
            // listener receives the inner return JSON, not the whole reply.
            if (action.equals("get_verify_code")) {
                String status = JsonHelper.getString(returnJson, "code");
                if ("200".equals(status)) {
                    // 验证码发送成功
                    if (null != successCallback) {
                        successCallback.onSuccess(returnJson);
                    }
                } else {
                    // 请求失败
                    if (null != errorCallback) {
                        // Any other return code hands the inner return JSON to the error listener.
                        errorCallback.onError(returnJson);
                    }
                }
            } else {
                // 请求失败
                if (null != errorCallback) {
                    errorCallback.onError(returnJson);
                }
            }
        }
    }

    /**
     * Posted by handleResponse. Because sendVerifyCode replaces verifyTask, a later
     * cancelVerifyCode cancels the resent request.
     */
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendVerifyCode();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorCallback != null) {
                errorCallback.onError("sendError");
            }
        }
    };


}
