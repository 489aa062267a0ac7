/*
 * Requests the details of one participation record for a given task id and delivers the result to
 * a success or error callback. send() starts a GetInvolveTask when the network is up; its
 * background step calls buildRequest, and its main-thread step, handleResult, decides between
 * retrying and reporting. Retries go through retryRunnable posted on a handler that the whole
 * instance shares, and retryCount keeps growing across them until the sixth resend-worthy answer
 * ends the cycle with "sendError". cancel() stops the task and drops pending retries.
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
 * 获取参与者详情
 *
 */

public class TakeinDetailRequest {

    private static final String TAG = TakeinDetailRequest.class.getSimpleName();
    /**
     * Used as the request's "action" and as the value the reply's "action" must equal.
     */
    private static final String ACTION = "get_involve_one";
    /**
     * Sent as "task_id" to choose which record is fetched; it is not part of the md5 key.
     */
    private String taskId;
    private String userInfo;
    private String phoneInfo;
    private String url;
    private TakeinDetailSuccessCallback successCallback;
    private TakeinDetailErrorCallback errorCallback;
    private GetInvolveTask task;
    /**
     * Posts delayed retries; set to null after an outcome is delivered or on cancel().
     */
    private Handler handler;
    /**
     * Increased once per handled reply and never reset in this class, so the retry limit spans all
     * resends.
     */
    public int retryCount;

    /**
     * The Handler attaches to the Looper of the constructing thread, so the object must be built
     * on a thread with a Looper.
     */
    public TakeinDetailRequest(String taskId, String userInfo, String phoneInfo, String url) {
        this.taskId = taskId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessListener(TakeinDetailSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorListener(TakeinDetailErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Builds a new task per attempt because an AsyncTask may execute only once; with no network
     * the error callback receives "noNetwork" and retryCount is unchanged.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new GetInvolveTask();
            task.execute();
        } else {
            if (errorCallback != null) {
                // Since the field still refers to the callback, get() returns it.
                SoftReference<TakeinDetailErrorCallback> callback = new SoftReference<>(errorCallback);
                callback.get().onError("noNetwork");
            }

        }
    }

    /**
     * A cancelled task skips onPostExecute, and removing callbacks clears any retry already
     * scheduled.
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
     * 获取参与者详情
     */
    class GetInvolveTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return request(params);
        }

        protected String request(Void... params) {
            return buildRequest(taskId, userInfo, phoneInfo, url);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Runs on the main thread with the reply text or a marker string from buildRequest.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            // every answer counts as one attempt; after five the error callback is told
            retryCount++;
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // Example: the marker "Send Message Error!" contains no "action", so it sets
                // needResend through two of these conditions.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // With five attempts allowed to retry, the sixth resend-worthy reply makes 5 < 6
                // true and the callback gets "sendError".
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorCallback != null) {
                        // Queued retries are removed before reporting so none fires a new request
                        // afterwards.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<TakeinDetailErrorCallback> callback = new SoftReference<>(errorCallback);
                        callback.get().onError("sendError");
                    }
                    return;
                } else {
                    // Each branch repeats a needResend condition; when none matches, control falls
                    // through to parsing.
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

            // Reached for an empty result or for a reply that needs no resend.
            String action = JsonHelper.getStringField(result, "action");
            String returnBean = JsonHelper.getStringField(result, "return");

            Logger.log(TAG, "return=" + returnBean);
            if (action.equals(ACTION)) {
                // The inner "code" must equal the string "200" for success; the callback gets the
                // whole "return" field.
                if ("200".equals(JsonHelper.getStringField(returnBean, "code"))) {
                    if (successCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<TakeinDetailSuccessCallback> callback = new SoftReference<>(successCallback);
                        callback.get().onSuccess(returnBean);
                    }
                } else {

                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<TakeinDetailErrorCallback> callback = new SoftReference<>(errorCallback);
                        callback.get().onError(returnBean);
                    }
                }
            } else {
                // A reply answering a different action goes to the error callback with its
                // "return" text.
                if (errorCallback != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<TakeinDetailErrorCallback> callback = new SoftReference<>(errorCallback);
                    callback.get().onError(returnBean);
                }

            }

        }


    }

    /**
     * Posted with a one-second delay on the handler's thread; it calls send(), which checks the
     * network again before each retry.
     */
    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    /**
     * Builds {"action": ACTION, "lorlario": {task_id, user_info, phone_info, md5_key}} and returns
     * the decoded reply, or a marker string when anything throws.
     */
    private String buildRequest(String taskId, String userInfo, String phoneInfo, String url) {
        JSONObject lorlario;
        String results;
        // 构造request
        try {
            lorlario = new JSONObject();
            lorlario.put("task_id", taskId);
            lorlario.put("user_info", userInfo);
            lorlario.put("phone_info", phoneInfo);
            // Only user_info and phone_info feed the digest, together with a fixed third string.
            String md5 = ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER");
            lorlario.put("md5_key", md5);
            JSONObject obj = new JSONObject();
            obj.put("action", ACTION);
            obj.put("lorlario", lorlario);
            Logger.log(TAG, "get_involve_one String=" + obj.toString());
            Logger.log(TAG, "get_involve_one url=" + url);
            results = ProtocolUtil.requestAndDecode(obj.toString(), url);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "get_involve_one msg Exception" + e.getMessage());
            // The marker is what handleResult looks for to schedule a resend, so local exceptions
            // count as attempts too.
            results = "Send Message Error!";
        }
        return results;
    }

    public interface TakeinDetailSuccessCallback {

        void onSuccess(String result);

    }

    public interface TakeinDetailErrorCallback {

        /**
         * Receives "noNetwork", "sendError" or the reply's "return" text.
         */
        void onError(String result);

    }
}
