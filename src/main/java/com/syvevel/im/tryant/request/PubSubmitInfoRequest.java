/*
 * Sends the get_pubsubmit_info action for one submit id and hands the server's answer to a success
 * or an error listener. sendRequest checks the network and runs a Task. The Task's background step
 * posts the signed JSON through postRequest, and its main-thread step, handleResult, decides
 * between success, error and a retry. A retry waits one second on the Handler and then calls
 * sendRequest again on the same object, so retryCount and the listeners carry across attempts.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 获取提交详情
 */

public class PubSubmitInfoRequest {
    /**
     * Used in the outgoing payload and compared with the reply's action field; a mismatch ends in
     * onError.
     */
    private static final String ACTION = "get_pubsubmit_info";

    private static final String TAG = PubSubmitInfoRequest.class.getSimpleName();

    private SuccessListener successListener;

    public interface SuccessListener {
        void onSuccess(String result);
    }

    private ErrorListener errorListener;
    private Task task;
    /**
     * Queue for delayed resends; nulled after the final success or error callback and on cancel.
     */
    private Handler handler;
    private String submitId;
    private String userInfo;
    private String phoneInfo;
    private String url;

    public PubSubmitInfoRequest(String submitId, String userInfo, String phoneInfo, String url) {
        this.submitId=submitId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // Built without a Looper argument, so it uses the current thread's Looper; construct this
        // object on such a thread, usually the main one.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Each attempt, first or retried, begins here. Without a network the error listener gets
     * "noNetwork" synchronously and nothing is retried.
     */
    public void sendRequest() {
        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable((YjbApplication.getInstance()));
        if (isNetWorkAvailable) {
            // A new Task every time, since one AsyncTask instance cannot be executed twice.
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
     * Stops the in-flight Task with interruption and drops any resend still waiting on the
     * handler.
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

    /**
     * doInBackground runs postRequest on a worker thread; onPostExecute passes its string to
     * handleResult on the main thread.
     */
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
            return postRequest(submitId, userInfo, phoneInfo, url);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // One increment per handled response, never reset here. Example: the initial send and
            // five retries make six responses; the sixth sets retryCount to 6, the 5 < retryCount
            // test passes, and onError gets "sendError" if that reply would be resent. An empty
            // result is counted but bypasses this test.
            retryCount++;
            String code;
            if (!TextUtils.isEmpty(result)) {
                // return.code is read as an int and made into a string; for example return.code -1
                // yields "-1".
                code = JsonHelper.getNestedInt(result, "return", "code") + "";
                Logger.log(TAG, "code=" + String.valueOf(code));
                // Set when code is "-1", the reply is the hostname error text or mentions MySQL,
                // lacks the word action, or holds the "Send Message Error!" marker from
                // postRequest.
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
                    // The same tests as needResend, checked one at a time; under the limit exactly
                    // one posts retryRunnable after 1000 ms and returns before any listener is
                    // called.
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
            // Reached when no resend is needed, or when the reply is null or empty, which skips
            // the checks above.
            String action = JsonHelper.getStringField(result, "action");
            String returnInfo = JsonHelper.getStringField(result, "return");
            Logger.log(TAG, "return=" + returnInfo);
            // Both conditions must hold: the reply's action equals ACTION and return.code reads as
            // "200". Otherwise onError receives the return object's text.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnInfo, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> goldInfoEntryRef = new SoftReference<SuccessListener>(successListener);
                    SuccessListener goldInfoEntry = goldInfoEntryRef.get();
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

    /**
     * Public and kept across retries because every retry reuses this instance.
     */
    public int retryCount;

    /**
     * Called from doInBackground. It posts {"action": ACTION, "lorlario": {submit_id, user_info,
     * phone_info, md5_key}}.
     */
    private String postRequest(String submitId, String userInfo, String phoneInfo, String url) {
        String data = null;
        JSONObject sendInfo = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // The md5_key is built from userInfo and phoneInfo plus a fixed third argument;
            // submitId is left out of it.
            String md5Key = ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT");
            sendInfo.put("submit_id", submitId);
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
            Logger.log(TAG, ACTION + " msg Exception  " + e.getMessage());
            // Any exception in this block turns into this marker, so handleResult schedules a
            // resend instead of failing at once.
            return "Send Message Error!";
        }
        return data;
    }

    /**
     * Posted by handleResult; it reruns sendRequest, so the network check happens again before
     * each resend.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            sendRequest();
        }
    };

    public interface ErrorListener {
        void onError(String error);
    }
}
