/*
 * Loads the detail of the user's traffic task from the server and delivers it to a success or
 * error listener. send() checks the network and runs a GetTaskDetailTask, which posts the request
 * built in buildRequest on a worker thread and processes the reply in handleResult on the main
 * thread. Replies that match the resend conditions schedule retryRunnable on the shared handler
 * one second later, and retryCount, which grows with every reply, caps this at five retries.
 * cancel() stops the task and removes pending retries.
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
 * 获取任务详情
 *
 */

public class TaskDetailRequest {

    private static final String TAG = TaskDetailRequest.class.getSimpleName();
    /**
     * Written into the request and checked against the reply's "action"; any other action value is
     * treated as an error.
     */
    private static final String ACTION = "get_traff_autoinfo";
    private String username;
    private String userInfo;
    private String phoneInfo;
    private String url;
    private TaskDetailSuccessListener successListener;
    private TaskDetailErrorListener errorListener;
    private GetTaskDetailTask task;
    /**
     * Shared by all attempts for delayed retries; set to null after an outcome is delivered or on
     * cancel().
     */
    private Handler handler;
    /**
     * Incremented for each handled reply with no reset in this class, so attempts add up across
     * resends.
     */
    public int retryCount;

    /**
     * Creating the Handler here ties it to the current thread's Looper, so construction must
     * happen on a thread that has one.
     */
    public TaskDetailRequest(String username, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessListener(TaskDetailSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(TaskDetailErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * A fresh task is required per attempt because an AsyncTask runs only once; without network
     * the error listener receives "noNetwork" and no attempt is counted.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new GetTaskDetailTask();
            task.execute();
        } else {
            if (errorListener != null) {
                // get() yields the listener, since the field still holds it strongly.
                SoftReference<TaskDetailErrorListener> callback = new SoftReference<>(errorListener);
                callback.get().onError("noNetwork");
            }

        }
    }

    /**
     * Cancelling prevents onPostExecute from running, and clearing the handler removes a scheduled
     * retry.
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
     * 获取任务详情
     */
    class GetTaskDetailTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return request(params);
        }

        protected String request(Void... params) {
            return buildRequest(username, userInfo, phoneInfo, url);
        }


        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Runs on the main thread after the background request returns its text.
         */
        protected void handleResult(String result) {

            super.onPostExecute(result);
            // every answer counts as one attempt; after five the error listener is told
            retryCount++;
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // A reply triggers a resend if any condition holds, e.g. code -1, a "MySQL"
                // mention, a DNS failure text, or no "action" text at all.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // Trace: replies one through five needing a resend each schedule a retry; the
                // sixth gives 5 < 6 and ends with "sendError".
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Removing queued callbacks before reporting stops a waiting retry from
                        // sending the request again.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<TaskDetailErrorListener> callback = new SoftReference<>(errorListener);
                        callback.get().onError("sendError");
                    }
                    return;
                } else {
                    // Repeats each needResend condition, so anything reaching past this chain is a
                    // reply to parse.
                    if (code == -1) {
                        handler.postDelayed(retryRunnable, 1000);
                        return;
                    } else if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                        handler.postDelayed(retryRunnable, 1000);
                        return;
                    } else if (!result.contains("action")) {
                        handler.postDelayed(retryRunnable, 1000);
                        return;
                    } else if (result.contains("Send Message Error!")) {
                        handler.postDelayed(retryRunnable, 1000);
                        return;
                    }
                }


            }


            // Parsing starts here for an empty result or for a reply that needs no resend.
            String action = JsonHelper.getStringField(result, "action");
            String returnBean = JsonHelper.getStringField(result, "return");

            Logger.log(TAG, "return=" + returnBean);
            if (action.equals(ACTION)) {
                // Only a "code" of exactly "200" inside "return" means success; the listener gets
                // the complete "return" text.
                if ("200".equals(JsonHelper.getStringField(returnBean, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        if (successListener != null) {
                            SoftReference<TaskDetailSuccessListener> callback = new SoftReference<>(successListener);
                            callback.get().onSuccess(returnBean);
                        }
                    }
                } else {

                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        if (errorListener != null) {
                            SoftReference<TaskDetailErrorListener> callback = new SoftReference<>(errorListener);
                            callback.get().onError(returnBean);
                        }
                    }
                }
            } else {
                // Replies naming another action are passed to the error listener with their
                // "return" field.
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    if (errorListener != null) {
                        SoftReference<TaskDetailErrorListener> callback = new SoftReference<>(errorListener);
                        callback.get().onError(returnBean);
                    }
                }

            }


        }


    }

    /**
     * After its one-second delay this calls send(), so connectivity is checked again before each
     * retry.
     */
    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    /**
     * Assembles the action plus a "lorlario" object of credentials and returns the decoded reply,
     * or a marker string on any exception.
     */
    private String buildRequest(String username, String userInfo, String phoneInfo, String url) {
        JSONObject lorlario;
        String results;
        // 构造request
        try {
            lorlario = new JSONObject();
            lorlario.put("username", username);
            lorlario.put("user_info", userInfo);
            lorlario.put("phone_info", phoneInfo);
            // The digest is built from user_info, phone_info and a fixed third string; username is
            // sent unhashed.
            String md5 = ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER");
            lorlario.put("md5_key", md5);
            JSONObject obj = new JSONObject();
            obj.put("action", ACTION);
            obj.put("lorlario", lorlario);
            Logger.log(TAG, "get_traff_autoinfo String=" + obj.toString());
            Logger.log(TAG, "get_traff_autoinfo url=" + url);
            results = ProtocolUtil.requestAndDecode(obj.toString(), url);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "get_traff_autoinfo msg Exception" + e.getMessage());
            // handleResult resends on this marker, so failures while building or sending count
            // toward the retry limit.
            results = "Send Message Error!";
        }
        return results;
    }

    public interface TaskDetailSuccessListener {

        void onSuccess(String result);

    }

    public interface TaskDetailErrorListener {

        /**
         * Receives "noNetwork", "sendError" or the reply's "return" text.
         */
        void onError(String result);

    }
}
