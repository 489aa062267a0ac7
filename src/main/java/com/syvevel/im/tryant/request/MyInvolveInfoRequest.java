/*
 * Sends the get_myinvolve_info action for one task id and reports the server's answer to a success
 * or an error listener. sendRequest checks connectivity and starts a Task. The Task builds and
 * posts the signed JSON body in postRequest off the main thread, then handleResult picks success,
 * error or a retry. A retry is posted on the Handler one second later and calls sendRequest again,
 * so all attempts share this instance's retryCount and listeners.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 获取我的参与信息详情
 */

public class MyInvolveInfoRequest {
    /**
     * Sent as the payload's action and also required in the reply: a response whose action field
     * differs is reported through onError.
     */
    private static final String ACTION = "get_myinvolve_info";

    private static final String TAG = MyInvolveInfoRequest.class.getSimpleName();

    private SuccessListener successListener;

    public interface SuccessListener {
        void onSuccess(String result);
    }

    private ErrorListener errorListener;
    private Task task;
    /**
     * Carries the delayed retries. It is set to null once a final success or error is reported, or
     * on cancel.
     */
    private Handler handler;

    private String taskId;
    private String userInfo;
    private String phoneInfo;
    private String url;

    public MyInvolveInfoRequest(String id, String userInfo, String phoneInfo, String url) {
        this.taskId = id;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // The no-argument Handler binds to the Looper of the constructing thread, so build this
        // object on a thread that has one; retries then run on that thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Every call, including each retry, checks connectivity first. When offline, onError receives
     * "noNetwork" at once on the calling thread, no Task starts and no further retry is scheduled.
     */
    public void sendRequest() {
        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable((YjbApplication.getInstance()));
        if (isNetWorkAvailable) {
            // A fresh Task is made per attempt because an AsyncTask instance can be executed only
            // once.
            task = new Task();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<ErrorListener> goldInfoEntryRef = new SoftReference<ErrorListener>(errorListener);
                ErrorListener goldInfoEntry = goldInfoEntryRef.get();
                goldInfoEntry.onError("noNetwork");
            }
        }
    }

    /**
     * Interrupts the running Task and removes every queued retryRunnable, so no pending resend
     * fires after this.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    class Task extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return runRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String runRequest(Void... params) {
            return postRequest(taskId, userInfo, phoneInfo, url);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // The count grows once per handled response and is not reset in this class. Worked
            // case: one send plus five retries yields six responses. The sixth makes retryCount 6,
            // so 5 < 6 sends "sendError" if it would be resent. Empty results still count but skip
            // the limit test.
            retryCount++;
            String code;
            if (!TextUtils.isEmpty(result)) {
                // The nested return.code integer is turned into text for the comparisons below; a
                // reply whose return.code is -1 gives code "-1".
                code = JsonHelper.getNestedInt(result, "return", "code") + "";
                Logger.log(TAG, "code=" + String.valueOf(code));
                // True for code "-1", the hostname or MySQL error texts, a reply without the word
                // action, or the "Send Message Error!" text that postRequest returns when it
                // throws.
                boolean needResend = "-1".equals(code)
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // Give up after too many attempts; otherwise retry on server or network errors
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> goldInfoEntryRef = new SoftReference<ErrorListener>(errorListener);
                        ErrorListener goldInfoEntry = goldInfoEntryRef.get();
                        goldInfoEntry.onError("sendError");
                    }
                    return;
                } else {
                    // These branches retest the needResend conditions in turn, so below the limit
                    // exactly one of them posts retryRunnable 1000 ms later and returns without
                    // calling any listener.
                    if ("-1".equals(code)) {
                        handler.postDelayed(retryRunnable, 1000L);
                        return;
                    } else {
                        if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                            handler.postDelayed(retryRunnable, 1000L);
                            return;
                        } else {
                            if (!result.contains("action")) {
                                handler.postDelayed(retryRunnable, 1000L);
                                return;
                            } else {
                                if (result.contains("Send Message Error!")) {
                                    handler.postDelayed(retryRunnable, 1000L);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            String action = JsonHelper.getStringField(result, "action");
            String returnInfo = JsonHelper.getStringField(result, "return");
            Logger.log(TAG, "return=" + returnInfo);
            // Success needs the matching action and a return.code read as the string "200";
            // anything else goes to onError with the return object's text.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnInfo, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> goldInfoEntryRef = new SoftReference<SuccessListener>(successListener);
                    SuccessListener goldInfoEntry = goldInfoEntryRef.get();
                    // The listener gets only the return object's text, not the whole reply.
                    goldInfoEntry.onSuccess(returnInfo);
                }
            } else {
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> goldInfoEntryRef = new SoftReference<ErrorListener>(errorListener);
                    ErrorListener goldInfoEntry = goldInfoEntryRef.get();
                    goldInfoEntry.onError(returnInfo);
                }
            }
        }
    }

    public int retryCount;

    /**
     * Runs off the main thread. The payload is {"action": ACTION, "lorlario": {task_id, user_info,
     * phone_info, md5_key}}.
     */
    private String postRequest(String taskId, String userInfo, String phoneInfo, String url) {
        String data = null;
        JSONObject sendInfo = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // md5_key is computed from userInfo and phoneInfo with a fixed third argument; taskId
            // is not part of it.
            String md5Key = ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT");
            sendInfo.put("task_id", taskId);
            sendInfo.put("user_info", userInfo);
            sendInfo.put("phone_info", phoneInfo);
            sendInfo.put("md5_key", md5Key);
            jsonObject.put("action", ACTION);
            jsonObject.put("lorlario", sendInfo);
            Logger.log(TAG, ACTION + " String=" + jsonObject.toString());
            Logger.log(TAG, ACTION + " url=" + url);
            data = ProtocolUtil.requestAndDecode(jsonObject.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
            // Any exception, from building the JSON or from the network call, becomes this marker,
            // which handleResult treats as a reason to resend.
            return "Send Message Error!";
        }
        return data;
    }

    /**
     * Posted by handleResult; running it repeats the whole attempt through sendRequest, including
     * the connectivity check.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log(TAG, "resend msg...");
            sendRequest();
        }
    };

    public interface ErrorListener {
        void onError(String error);
    }
}
