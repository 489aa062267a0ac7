/*
 * Sends one get_donetask_info JSON request to a URL given by the caller on an AsyncTask and
 * reports the result to two optional listeners. request() checks connectivity and starts a
 * RequestTask. That task runs buildRequest on a worker thread and classifies the reply on the main
 * thread. Replies that look like transport or server failures are resent through resendTask, which
 * calls request() again after one second on the shared Handler. retryCount covers every attempt
 * the instance makes and is never reset here. The Handler is dropped by cancel() and just before
 * each sendError, success or error callback.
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

public class DoneTaskLoader {

    private static final String ACTION = "get_donetask_info";
    private static final String TAG = DoneTaskLoader.class.getSimpleName();
    /**
     * Only the latest task is kept, because each request() replaces it, so cancel() reaches only
     * the most recent attempt.
     */
    private RequestTask task;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private Handler handler;
    /**
     * Incremented once for each handled reply and never reset in this class, so the limit in
     * handleResult counts the first attempt and all resends together.
     */
    public int retryCount;
    private String username;
    private String pubId;
    private String userInfo;
    private String phoneInfo;
    private String url;

    /**
     * Nothing is checked here, and the fields are read again on every attempt, so resends send the
     * same values.
     */
    public DoneTaskLoader(String username, String pubId, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.pubId = pubId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // A no-argument Handler binds to the constructing thread's Looper, so the loader must be
        // built on a thread that has one, normally the main thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * This is the public entry point and also the resend target. Without connectivity it reports
     * "noNetwork" at once and schedules nothing, so a resend that finds the network gone ends the
     * cycle there, silently if no error listener is set.
     */
    public void request() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new RequestTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference softRef = new SoftReference(errorListener);
                errorListener = (ErrorListener) softRef.get();
                errorListener.onError("noNetwork");
            }
        }
    }

    /**
     * cancel(true) lets the worker thread be interrupted, and removing callbacks drops any pending
     * one-second resend. Nothing in this class recreates the handler afterwards.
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

    /*获取已完成任务的信息*/
    private String buildRequest(String username, String pubId, String userInfo, String phoneInfo, String url) {

        // Runs on the worker thread. The body is wrapped as {"action": ACTION, "lorlario": {...}}.
        // Any exception becomes the text "Send Message Error!", which handleResult treats as
        // retryable.
        JSONObject json = new JSONObject();
        // The reply stays empty only if requestAndDecode returns empty, and handleResult then
        // skips every resend check.
        String msgContent = "";
        try {

            json.put("username", username);
            json.put("pubid", pubId);
            json.put("user_info", userInfo);
            json.put("phone_info", phoneInfo);
            // md5_key is computed from the same user_info and phone_info values placed in this
            // body plus a constant string.
            json.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            JSONObject action_json = new JSONObject();
            action_json.put("action", ACTION);
            action_json.put("lorlario", json);

            Logger.log(TAG, ACTION + " String=" + action_json.toString());
            Logger.log(TAG, ACTION + " url=" + url);

            // This blocking network call is reached only through doInBackground, never on the main
            // thread.
            msgContent = ProtocolUtil.requestAndDecode(action_json.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
            msgContent = "Send Message Error!";
        }
        return msgContent;
    }

    class RequestTask extends AsyncTask<Void, Void, String> {

        protected String fetch(Void... params) {
            return buildRequest(username, pubId, userInfo, phoneInfo, url);
        }

        /**
         * Runs on the main thread. retryCount rises before any check, so results 1 to 5 may
         * schedule a resend. After five attempts, a non-empty result that would be resent reports
         * "sendError".
         */
        protected void handleResult(String result) {
            // This calls AsyncTask's own onPostExecute, not the override below, so it does not
            // recurse into handleResult.
            super.onPostExecute(result);
            retryCount++;
            if (!TextUtils.isEmpty(result)) {
                // return.code is read as an int for the -1 resend test, while the success test
                // later compares the same field as the string "200".
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // The substring tests scan the whole reply, payload included. A reply whose data
                // contains "MySQL", or that lacks the text "action" anywhere, counts as needing a
                // resend.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // If no error listener is set, this branch neither reports nor resends, so the
                // cycle stops. A reply that needs no resend skips this branch even past the limit
                // and is parsed normally.
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference softRef = new SoftReference(errorListener);
                        errorListener = (ErrorListener) softRef.get();
                        errorListener.onError("sendError");
                    }
                } else {
                    // These four checks mirror the parts of needResend. Each posts resendTask
                    // after 1000 ms and returns, so no listener hears about that attempt.
                    if (code == -1) {
                        handler.postDelayed(resendTask, 1000);
                        return;
                    }
                    if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                        handler.postDelayed(resendTask, 1000);
                        return;
                    }
                    if (!result.contains("action")) {
                        handler.postDelayed(resendTask, 1000);
                        return;
                    }
                    if (result.contains("Send Message Error!")) {
                        handler.postDelayed(resendTask, 1000);
                        return;
                    }
                    // This is reached only for replies that contain "action" and none of the
                    // failure markers. returnStr is the text of the return object, and both
                    // listeners receive it.
                    String action = JsonHelper.getStringField(result, "action");
                    String returnStr = JsonHelper.getStringField(result, "return");
                    Logger.log(TAG, "return=" + returnStr);
                    // Success needs the echoed action to equal ACTION and return.code to equal the
                    // string "200". Any other reply, for example code "500", goes to the error
                    // listener with the return text.
                    if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnStr, "code"))) {
                        if (successListener != null) {
                            // Pending resends are removed before the callback, so no queued
                            // request() can start after a final outcome.
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            SoftReference softRef = new SoftReference(successListener);
                            successListener = (SuccessListener) softRef.get();
                            successListener.onSuccess(returnStr);
                        }
                    } else {
                        if (errorListener != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            SoftReference softRef = new SoftReference(errorListener);
                            errorListener = (ErrorListener) softRef.get();
                            errorListener.onError(returnStr);
                        }
                    }
                }
            } else {
                // An empty or null reply is never resent. It is judged only by the same action and
                // code test.
                String action = JsonHelper.getStringField(result, "action");
                String returnStr = JsonHelper.getStringField(result, "return");
                Logger.log(TAG, "return=" + returnStr);
                if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnStr, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference softRef = new SoftReference(successListener);
                        successListener = (SuccessListener) softRef.get();
                        successListener.onSuccess(returnStr);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference softRef = new SoftReference(errorListener);
                        errorListener = (ErrorListener) softRef.get();
                        errorListener.onError(returnStr);
                    }
                }
            }
        }

        /**
         * Worker-thread step: AsyncTask passes its return value to onPostExecute on the main
         * thread unless the task was cancelled.
         */
        @Override
        protected String doInBackground(Void... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }

    /**
     * There is one Runnable per loader, so removeCallbacksAndMessages(null) clears every pending
     * resend. Each run goes through request(), which checks the network again and builds a new
     * RequestTask.
     */
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            request();
        }
    };

    /**
     * Receives the text of the reply's return object.
     */
    public static interface SuccessListener {
        void onSuccess(String task);
    }

    /**
     * Receives "noNetwork", "sendError", or the return object's text when the server answer is not
     * a success.
     */
    public static interface ErrorListener {
        void onError(String error);
    }
}
