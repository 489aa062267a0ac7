/*
 * Sends a single-task delete for a user as a JSON envelope with username, task_id and an md5_key,
 * running the network call on an AsyncTask. send() checks connectivity and creates the task. The
 * task's response goes to handleResult on the main thread, which retries through the Handler one
 * second later or tells a listener the outcome. Retries share retryCount, so after the sixth
 * resendable response the error listener gets "sendError". cancel() interrupts the task and clears
 * queued retries.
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

public class DeleteTaskRequest2 {
    /**
     * Envelope sent to the server is {"action": ACTION, "lorlario": {fields}}; the echoed action
     * decides success.
     */
    private static final String TAG = "DeleteSingleTaskAtAsync";
    private static final String ACTION = "del_traff_one";

    private String username;
    private String taskId;
    private String userInfo;
    private String phoneInfo;
    private String url;

    /**
     * Incremented once per response and not reset in this class, so repeated send() calls on one
     * instance share the same limit.
     */
    public int retryCount;

    /**
     * Made on the constructing thread and used to delay retries; it is set to null by cancel() and
     * by outcome branches that find a listener.
     */
    private Handler handler;
    private DeleteSingleTaskTask task;

    private OnDeleteSuccessListener successListener;
    private OnDeleteErrorListener errorListener;

    /**
     * Calls send() rather than re-running a task, because each AsyncTask instance may execute only
     * once.
     */
    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.info(TAG, "resend msg...");
            send();
        }
    };

    /**
     * The no-argument Handler needs a Looper on the calling thread, so construct this on the main
     * thread or another looper thread.
     */
    public DeleteTaskRequest2(String username, String taskId, String userInfo, String phoneInfo,
                              String url) {
        this.username = username;
        this.taskId = taskId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessListener(OnDeleteSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(OnDeleteErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * When offline, no task runs, retryCount is untouched and "noNetwork" is reported at once if
     * an error listener is set.
     */
    public void send() {
        if (NetworkUtils.isConnected(YjbApplication.getInstance())) {
            task = new DeleteSingleTaskTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<OnDeleteErrorListener> reference = new SoftReference<OnDeleteErrorListener>(errorListener);
                OnDeleteErrorListener listener = reference.get();
                listener.onError("noNetwork");
            }
        }
    }

    /**
     * task.cancel(true) interrupts a running request; removing callbacks drops any retry still
     * waiting.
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
     * Builds the envelope and performs the blocking request on the worker thread. md5_key comes
     * from ProtocolUtil.md5Of3 over user info, phone info and a constant salt. Any exception
     * yields "Send Message Error!", which handleResult resends.
     */
    private String buildRequest(String username, String taskId, String userInfo, String phoneInfo, String url) {
        JSONObject object = new JSONObject();
        String result;
        try {
            object.put("username", username);
            object.put("task_id", taskId);
            object.put("user_info", userInfo);
            object.put("phone_info", phoneInfo);
            object.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            JSONObject string = new JSONObject();
            string.put("action", ACTION);
            string.put("lorlario", object);

            Logger.info(TAG, ACTION + " String=" + string.toString());
            Logger.info(TAG, ACTION + " url=" + url);
            result = ProtocolUtil.requestAndDecode(string.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, ACTION + " msg Exception" + e.getMessage());
            result = "Send Message Error!";
        }
        return result;
    }

    /**
     * Single-use: doInBackground runs the request off the main thread and onPostExecute passes the
     * result to handleResult on it.
     */
    class DeleteSingleTaskTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestInBackground(Void... params) {
            return buildRequest(username, taskId, userInfo, phoneInfo, url);
        }

        /**
         * Example: a reply with return code -1 on the first five attempts schedules five retries;
         * the sixth reply sees retryCount 6 and reports "sendError" instead.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            retryCount++;

            String action;
            String returnObj;

            // An empty or null result bypasses all retry checks and is parsed directly below.
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.info(TAG, "code=" + String.valueOf(code));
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
                        SoftReference<OnDeleteErrorListener> reference = new SoftReference<OnDeleteErrorListener>(errorListener);
                        OnDeleteErrorListener listener = reference.get();
                        listener.onError("sendError");
                    }
                    return;
                }

                // Each retry case returns right after posting, so a failed attempt never reaches
                // the listeners.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                // Exact match for the hostname text; "MySQL" anywhere in the response also
                // triggers a resend.
                if (result.equals("No address associated with hostname")
                        || result.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                // Without the word "action" the response cannot be the expected envelope.
                if (!result.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                // The sentinel that buildRequest returns when building or sending threw.
                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }
            }

            action = JsonHelper.getStringField(result, "action");
            returnObj = JsonHelper.getStringField(result, "return");
            Logger.info(TAG, "return=" + returnObj);
            // Both the echoed action and a "200" code are required; putting "200" first lets a
            // missing code fall to the error branch.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnObj, "code"))) {
                // 请求成功
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference<OnDeleteSuccessListener> reference = new SoftReference<OnDeleteSuccessListener>(successListener);
                    OnDeleteSuccessListener listener = reference.get();
                    listener.onSuccess(returnObj);
                }
            } else {
                // 请求失败
                if (errorListener != null) {
                    // Queued retries are removed before notifying, so no retry runs after an
                    // outcome has been delivered.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference<OnDeleteErrorListener> reference = new SoftReference<OnDeleteErrorListener>(errorListener);
                    OnDeleteErrorListener listener = reference.get();
                    listener.onError(returnObj);
                }
            }
        }
    }

    /**
     * onSuccess is given the reply's "return" object as text.
     */
    public interface OnDeleteSuccessListener {
        void onSuccess(String result);
    }

    /**
     * onError is given "noNetwork", "sendError" or the "return" text of an unsuccessful reply.
     */
    public interface OnDeleteErrorListener {
        void onError(String result);
    }
}
