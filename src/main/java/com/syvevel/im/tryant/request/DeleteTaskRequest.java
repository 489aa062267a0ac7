/*
 * Asks the server to delete one task for a user by sending a JSON envelope with username, task_id
 * and an md5_key from a background AsyncTask. send() starts a new task when the device is
 * connected. The task's handleResult runs on the main thread and either schedules a retry one
 * second later through the shared Handler or calls one of the two listeners. Retries call send()
 * again and add to retryCount until more than five responses have come back. cancel() stops the
 * running task and any queued retry.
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
 * 任务删除
 */
public class DeleteTaskRequest {

    /**
     * Envelope sent to the server is {"action": ACTION, "lorlario": {fields}}; the response must
     * echo this action to succeed.
     */
    private static final String ACTION = "del_surf_one";
    private static final String TAG = "DeleteOneTaskHtAsync";

    /**
     * Request values fixed at construction and reused unchanged on every retry.
     */
    private String username;
    private String taskId;
    private String userInfo;
    private String phoneInfo;
    private String url;

    /**
     * Incremented once per finished attempt and never reset here, so the retry limit spans the
     * whole life of this instance.
     */
    public int retryCount;

    private Handler handler;
    private DeleteTaskTask task;

    private DeleteTaskSuccessListener successListener;
    private DeleteTaskErrorListener errorListener;

    /**
     * Posted with a 1000 ms delay; calling send() builds a new task, since a finished AsyncTask
     * cannot run again.
     */
    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    public DeleteTaskRequest(String username, String taskId, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.taskId = taskId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessListener(DeleteTaskSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(DeleteTaskErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Offline, the error listener hears "noNetwork" synchronously and no attempt is counted.
     */
    public void send() {
        if (NetworkUtils.isConnected(YjbApplication.getInstance())) {
            task = new DeleteTaskTask();
            task.execute();
        } else {
            if (errorListener != null) {
                // The soft reference is read at once while the field still holds the listener
                // strongly, so get() returns that same listener.
                SoftReference<DeleteTaskErrorListener> reference = new SoftReference<DeleteTaskErrorListener>(errorListener);
                DeleteTaskErrorListener listener = reference.get();
                listener.onError("noNetwork");
            }
        }
    }

    /**
     * Interrupts the running task, if any, and drops retries still waiting on the handler before
     * releasing it.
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
    private String buildRequest(String username, String taskId, String userInfo, String phoneInfo, String url) {
        // md5_key comes from ProtocolUtil.md5Of3 over user info, phone info and a constant salt;
        // any exception turns the result into "Send Message Error!", which the task later resends.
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

    class DeleteTaskTask extends AsyncTask<Void, Void, String> {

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

        protected void handleResult(String result) {
            // AsyncTask's default onPostExecute does nothing, so this call has no effect.
            super.onPostExecute(result);

            // Counted before any check, so the first response already sees 1 and the sixth is the
            // first past the limit.
            retryCount++;

            String action;
            String returnObj;

            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.info(TAG, "code=" + String.valueOf(code));
                // Same four conditions that the separate checks below test one at a time; joined
                // here only to decide whether the limit applies.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // After five attempts, a non-empty result that would be resent reports "sendError".
                if (5 < retryCount && needResend) {
                    Logger.info(TAG, "重发失败.......提示用户信息发送失败");
                    // Without an error listener the limit still ends retrying, but nothing is
                    // reported and the handler is kept.
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<DeleteTaskErrorListener> reference = new SoftReference<DeleteTaskErrorListener>(errorListener);
                        DeleteTaskErrorListener listener = reference.get();
                        listener.onError("sendError");
                    }
                    return;
                }

                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                // The hostname text must match the whole response, while "MySQL" counts anywhere
                // in it.
                if (result.equals("No address associated with hostname")
                        || result.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                // A response without the word "action" cannot be the expected envelope, so it is
                // resent.
                if (!result.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }
            }

            // Reached for an empty result or one that passed every resend check; the "return"
            // object is taken as text for the callbacks.
            action = JsonHelper.getStringField(result, "action");
            returnObj = JsonHelper.getStringField(result, "return");
            Logger.info(TAG, "return=" + returnObj);
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnObj, "code"))) {
                // 请求成功
                if (successListener != null) {
                    // Pending retries are removed before notifying, so none can fire after the
                    // outcome is reported.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference<DeleteTaskSuccessListener> reference = new SoftReference<DeleteTaskSuccessListener>(successListener);
                    DeleteTaskSuccessListener listener = reference.get();
                    listener.onSuccess(returnObj);
                }
            } else {
                // 请求失败
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference<DeleteTaskErrorListener> reference = new SoftReference<DeleteTaskErrorListener>(errorListener);
                    DeleteTaskErrorListener listener = reference.get();
                    listener.onError(returnObj);
                }
            }
        }
    }

    /**
     * onSuccess receives the reply's "return" object as a string.
     */
    public interface DeleteTaskSuccessListener {
        void onSuccess(String result);
    }

    /**
     * onError receives "noNetwork", "sendError" or the "return" text of a reply that was not a
     * success.
     */
    public interface DeleteTaskErrorListener {
        void onError(String result);
    }
}
