/*
 * Fetches details of one published item, identified by pubId, by posting a get_mypublish_info JSON
 * request to the given URL on an AsyncTask. request() is the public entry point and also the
 * target of resendTask. RequestTask builds and sends the body off the main thread, then classifies
 * the reply on it. The reply either schedules another request() one second later on the shared
 * Handler or calls at most one listener. Listener fields are read when a reply is handled, so a
 * listener set after request() but before the reply still receives it.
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

public class MyPublishInfoLoader {

    private static final String ACTION = "get_mypublish_info";
    private static final String TAG = MyPublishInfoLoader.class.getSimpleName();
    /**
     * Replaced on every request() and resend, so cancel() reaches only the newest task.
     */
    private RequestTask task;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private Handler handler;
    /**
     * This single counter spans the first attempt and every resend of this instance, and no shown
     * code resets it.
     */
    public int retryCount;
    private String pubId;
    private String userInfo;
    private String phoneInfo;
    private String url;

    /**
     * The values are stored unchanged and read again by each attempt's fetch.
     */
    public MyPublishInfoLoader(String pubId,String userInfo, String phoneInfo, String url) {
        this.pubId = pubId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // Binds to the Looper of the constructing thread, which must have one, so construction
        // normally happens on the main thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Called by callers and by resendTask alike. When the network is unavailable it reports
     * "noNetwork" and does not schedule another try.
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
     * Cancels the running task with interruption allowed and discards any queued resend. The
     * handler is left null.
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

    /*获取我发布的任务详情*/
    private String buildRequest(String pubId,String userInfo, String phoneInfo, String url) {

        StringBuilder stringBuilder = new StringBuilder();
        JSONObject json = new JSONObject();
        // Returned unchanged only when requestAndDecode yields an empty string, which handleResult
        // handles without the resend checks.
        String msgContent = "";
        try {

            // The body is wrapped as {"action": ACTION, "lorlario": {pubid, user_info, phone_info,
            // md5_key}}.
            json.put("pubid", pubId);
            json.put("user_info", userInfo);
            json.put("phone_info", phoneInfo);
            // md5_key combines the user_info and phone_info sent in this same object with a
            // constant string.
            json.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            JSONObject action_json = new JSONObject();
            action_json.put("action", ACTION);
            action_json.put("lorlario", json);

            Logger.log(TAG, ACTION + " String=" + action_json.toString());
            Logger.log(TAG, ACTION + " url=" + url);

            // Runs on the worker thread. Any exception, including one from the JSON building
            // above, turns the result into "Send Message Error!", which is then resent.
            msgContent = ProtocolUtil.requestAndDecode(action_json.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
            msgContent = "Send Message Error!";
        }
        return msgContent;
    }

    class RequestTask extends AsyncTask<Void, Void, String> {

        /**
         * Reads the outer fields at call time rather than capturing them when the task is created.
         */
        protected String fetch(Void... params) {
            return buildRequest(pubId, userInfo, phoneInfo, url);
        }

        /**
         * Runs on the main thread after the worker finishes. Because retryCount is bumped first,
         * a non-empty result after five attempts that would be resent reports "sendError".
         */
        protected void handleResult(String result) {
            // Resolves to AsyncTask.onPostExecute, not RequestTask's override, so there is no loop
            // back into handleResult.
            super.onPostExecute(result);
            retryCount++;
            if (!TextUtils.isEmpty(result)) {
                // This int is used only for the -1 resend test. Success is decided later by
                // comparing the code as the string "200".
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // The marker checks are plain substring tests on the raw reply. For example, any
                // reply missing the word "action" is resent, whatever else it holds.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // Without an error listener, an exhausted retry ends quietly, with no report and
                // no further resend.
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
                    // Each check posts one resend in 1000 ms and returns before any listener runs.
                    // Together they match needResend exactly.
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
                    // The reply contains "action" and none of the failure markers here. returnStr,
                    // the return object's text, is what either listener receives.
                    String action = JsonHelper.getStringField(result, "action");
                    String returnStr = JsonHelper.getStringField(result, "return");
                    Logger.log(TAG, "return=" + returnStr);
                    // Both conditions are required: the echoed action must be get_mypublish_info
                    // and return.code must be "200". Otherwise the error listener gets returnStr.
                    if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnStr, "code"))) {
                        if (successListener != null) {
                            // Dropping queued resends before the callback keeps an outcome from
                            // being followed by another request.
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
                // An empty or null reply skips the resend checks and is judged only by the action
                // and code test.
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
         * Off the main thread; AsyncTask delivers the returned reply to onPostExecute unless the
         * task was cancelled.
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
     * Shared by every scheduled resend, so clearing the handler's callbacks removes all of them at
     * once.
     */
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            request();
        }
    };

    /**
     * Called with the text of the return object on success.
     */
    public static interface SuccessListener {
        void onSuccess(String success);
    }

    /**
     * Called with "noNetwork", "sendError", or the return object's text.
     */
    public static interface ErrorListener {
        void onError(String error);
    }
}
