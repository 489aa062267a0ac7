/*
 * Reports to the server that a user finished a click task: an AsyncTask sends a JSON envelope with
 * username, adv_id, answer and an md5_key. send() runs only when connected. The task's
 * handleResult, on the main thread, either schedules a retry one second later through the Handler
 * or calls the success or error listener. Retries call send() again and share retryCount, so the
 * sixth resendable response ends with "sendError". cancel() interrupts the current task and drops
 * queued retries.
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
 * 点击完成同步
 */
public class TaskCompleteRequest {

    /**
     * Envelope sent to the server is {"action": ACTION, "lorlario": {fields}}, and the response
     * must echo the same action to count as success.
     */
    private static final String TAG = "CpcSubmitRsAsync";
    private static final String ACTION = "set_donesubmit_click";

    /**
     * Request values kept unchanged so every retry resends exactly the same payload.
     */
    private String username;
    private String advId;
    private String answer;
    private String userInfo;
    private String phoneInfo;
    private String url;

    /**
     * Counts responses across all attempts of this instance; incremented in handleResult and never
     * reset here.
     */
    public int retryCount;

    /**
     * Posts delayed retries on the thread that built this object; it is nulled by cancel() and by
     * outcome branches that find a listener.
     */
    private Handler handler;
    private TaskCompleteTask task;

    private TaskCompleteSuccessListener successListener;
    private TaskCompleteErrorListener errorListener;

    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    /**
     * Parameter order is advId, answer, username, unlike the field order; buildRequest takes the
     * same order as this constructor.
     */
    public TaskCompleteRequest(String advId, String answer, String username, String userInfo,
                               String phoneInfo, String url) {
        this.username = username;
        this.advId = advId;
        this.answer = answer;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessListener(TaskCompleteSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(TaskCompleteErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Offline, "noNetwork" goes straight to the error listener, if any, and no attempt is counted.
     */
    public void send() {
        if (NetworkUtils.isConnected(YjbApplication.getInstance())) {
            task = new TaskCompleteTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<TaskCompleteErrorListener> reference = new SoftReference<TaskCompleteErrorListener>(errorListener);
                TaskCompleteErrorListener listener = reference.get();
                listener.onError("noNetwork");
            }
        }
    }

    /**
     * Stops a running request with interruption and removes any retry still queued before
     * releasing the handler.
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
     * 组建请求并发送，返回响应字符串
     */
    private String buildRequest(String advId, String answer, String username,
                                String userInfo, String phoneInfo, String url) {
        // Runs on the worker thread. md5_key comes from ProtocolUtil.md5Of3 over user info, phone
        // info and a constant salt. Any exception makes the result "Send Message Error!", a value
        // handleResult resends.
        JSONObject object = new JSONObject();
        String result;
        try {
            object.put("username", username);
            object.put("adv_id", advId);
            object.put("answer", answer);
            object.put("user_info", userInfo);
            object.put("phone_info", phoneInfo);
            object.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            JSONObject string = new JSONObject();
            string.put("action", ACTION);
            string.put("lorlario", object);
            Logger.info(TAG, ACTION + " string=" + string.toString());
            Logger.info(TAG, ACTION + " url=" + url);
            result = ProtocolUtil.requestAndDecode(string.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, ACTION + " Exception " + e.getMessage());
            result = "Send Message Error!";
        }
        return result;
    }

    /**
     * One attempt per instance: doInBackground performs the request, and onPostExecute hands the
     * response to handleResult on the main thread.
     */
    class TaskCompleteTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestInBackground(Void... params) {
            return buildRequest(advId, answer, username, userInfo, phoneInfo, url);
        }

        /**
         * Example: if the response contains "MySQL" every time, attempts 1 to 5 each post a retry
         * one second later. Attempt 6 sees retryCount 6 and reports "sendError".
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);

            retryCount++;

            String action;
            String returnObj;

            // A null or empty response skips the retry logic and goes directly to parsing.
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.info(TAG, "code=" + String.valueOf(code));
                // Joins the four resend conditions checked separately below, only to decide
                // whether the attempt limit applies.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // After five attempts, a non-empty result that would be resent reports "sendError".
                if (5 < retryCount && needResend) {
                    Logger.info(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<TaskCompleteErrorListener> reference = new SoftReference<TaskCompleteErrorListener>(errorListener);
                        TaskCompleteErrorListener listener = reference.get();
                        listener.onError("sendError");
                    }
                    return;
                }

                // Every retry case returns after posting, so the listeners hear nothing until a
                // later attempt settles.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (result.equals("No address associated with hostname")
                        || result.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (!result.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }
            }

            // Reached for empty results and replies that passed every resend check; the "return"
            // object is kept as text for the callbacks.
            action = JsonHelper.getStringField(result, "action");
            returnObj = JsonHelper.getStringField(result, "return");
            Logger.info(TAG, "return=" + returnObj);
            // Both the echoed action and a "200" code must match; the literal-first equals sends a
            // missing code to the error branch.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnObj, "code"))) {
                // 同步成功
                if (successListener != null) {
                    // Clearing pending retries before notifying keeps a retry from firing after
                    // the outcome.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference<TaskCompleteSuccessListener> reference = new SoftReference<TaskCompleteSuccessListener>(successListener);
                    TaskCompleteSuccessListener listener = reference.get();
                    listener.onSuccess(returnObj);
                }
            } else {
                // 同步失败
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference<TaskCompleteErrorListener> reference = new SoftReference<TaskCompleteErrorListener>(errorListener);
                    TaskCompleteErrorListener listener = reference.get();
                    listener.onError(returnObj);
                }
            }
        }
    }

    /**
     * onSuccess receives the reply's "return" object as a string.
     */
    public interface TaskCompleteSuccessListener {
        void onSuccess(String result);
    }

    /**
     * onError receives "noNetwork", "sendError" or the "return" text of a reply that did not
     * succeed.
     */
    public interface TaskCompleteErrorListener {
        void onError(String result);
    }
}
