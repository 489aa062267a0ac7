/*
 * Sends the set_isread_one action for one submit id and reports the reply to a success or an error
 * listener. sendRequest verifies connectivity and executes a Task, which builds and posts the
 * signed JSON through postRequest in the background and then evaluates the reply in handleResult
 * on the main thread. A reply that calls for a resend posts retryRunnable one second later, and it
 * invokes sendRequest again on this same object. As a result retryCount and both listeners span
 * all attempts until a final callback or cancel.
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
 *　设置已经读标识
 */

public class SetIsReadRequest {
    /**
     * Goes out in the payload and must come back as the reply's action for the request to count as
     * a success.
     */
    private static final String ACTION = "set_isread_one";

    private static final String TAG = SetIsReadRequest.class.getSimpleName();

    private SuccessListener successListener;

    public interface SuccessListener {
        void onSuccess(String result);
    }

    private ErrorListener errorListener;

    public interface ErrorListener {
        void onError(String error);
    }

    private Task task;

    /**
     * Schedules one-second resends; it is nulled after a final callback or by cancel.
     */
    private Handler handler;

    private String submitId;
    private String userInfo;
    private String phoneInfo;
    private String url;

    public SetIsReadRequest(String submitId, String userInfo, String phoneInfo, String url) {
        this.submitId=submitId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // The argument-free Handler attaches to the constructing thread's Looper, so create this
        // object where one exists; resends run on that thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Each attempt starts here, retries too. With no network the error listener gets "noNetwork"
     * immediately and no retry follows.
     */
    public void sendRequest() {
        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable((YjbApplication.getInstance()));
        if (isNetWorkAvailable) {
            // New Task per attempt, because an AsyncTask can be executed only once.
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
     * Cancels the running Task with interruption and removes queued resends from the handler.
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
     * Runs postRequest on a worker thread, then handleResult on the main thread with its return
     * value.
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
            // This counts responses, not calls, and nothing in this class resets it. With one send
            // and five retries there are six responses; the sixth lifts retryCount to 6, passes 5
            // < retryCount, and reports "sendError" if it would be resent. An empty result is
            // counted but does not reach this test.
            retryCount++;
            String code;
            if (!TextUtils.isEmpty(result)) {
                // return.code is read as an int and turned into text; a reply with return.code -1
                // becomes "-1".
                code = JsonHelper.getNestedInt(result, "return", "code") + "";
                Logger.log(TAG, "code=" + String.valueOf(code));
                // Holds for code "-1", the hostname error text, a reply containing MySQL, one
                // missing the word action, or the "Send Message Error!" marker postRequest returns
                // after an exception.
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
                    // Walks the needResend cases one by one; under the limit the first that
                    // matches posts retryRunnable 1000 ms later and returns, so no listener is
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
            // Both the action match and a return.code string of "200" are required; otherwise
            // onError gets the return object's text.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnInfo, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    // The success listener receives the return object's text rather than the whole
                    // reply.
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
     * Public, and it keeps counting through all retries because they reuse this instance.
     */
    public int retryCount;

    /**
     * Executes on the background thread. It sends {"action": ACTION, "lorlario": {submit_id,
     * user_info, phone_info, md5_key}}.
     */
    private String postRequest(String submitId, String userInfo, String phoneInfo, String url) {
        String data = null;
        JSONObject sendInfo = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // md5_key uses userInfo and phoneInfo plus a fixed third argument; submitId is not
            // hashed.
            String md5Key = ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT");
            sendInfo.put("submit_id", submitId);
            sendInfo.put("user_info", userInfo);
            sendInfo.put("phone_info", phoneInfo);
            sendInfo.put("md5_key", md5Key);
            jsonObject.put("action", ACTION);
            jsonObject.put("lorlario", sendInfo);
            Logger.log(TAG, ACTION + " String=" + jsonObject.toString());
            // Unlike the payload, the target url is not logged here.
            data = ProtocolUtil.requestAndDecode(jsonObject.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception " + e.getMessage());

            // Any exception above returns this marker, which handleResult answers with a resend.
            return "Send Message Error!";
        }
        return data;
    }

    /**
     * Queued by handleResult; it calls sendRequest, so connectivity is checked again before each
     * resend.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            sendRequest();
        }
    };
}
