/*
 * Loads one page of the success list for a published item by sending a get_success_list JSON
 * request to the given URL on an AsyncTask. request() checks connectivity and starts a
 * RequestTask. That task calls buildRequest on a worker thread, then classifies the reply on the
 * main thread. A reply that looks like a failure is resent by posting resendTask on the shared
 * Handler, which calls request() again a second later. Otherwise exactly one listener, if set, is
 * called. retryCount spans all attempts of an instance and caps the resends.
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

public class SuccessListLoader {

    private static final String ACTION = "get_success_list";
    private static final String TAG = SuccessListLoader.class.getSimpleName();
    /**
     * Each request() stores a new task here, so cancel() cancels only the latest one.
     */
    private RequestTask task;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private Handler handler;
    /**
     * Raised once per handled reply, including replies to resends, and never reset in this class.
     */
    public int retryCount;
    private String pubId;
    /**
     * Paging values travel as strings under firstrow and listrows and are not checked here.
     */
    private String firstRow;
    private String listRows;
    private String userInfo;
    private String phoneInfo;
    private String url;

    /**
     * The arguments are kept unchanged and read again on every attempt, so every resend asks for
     * the same page.
     */
    public SuccessListLoader(String pubId, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
        this.pubId = pubId;
        this.firstRow = firstRow;
        this.listRows = listRows;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // A no-argument Handler needs a Looper on the constructing thread, so the loader is
        // normally created on the main thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Used by callers and by resendTask. Without connectivity it reports "noNetwork" and schedules
     * nothing, so resending stops there.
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
     * Cancels the running task with interruption allowed and removes any resend still queued on
     * the handler.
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

    /*获取该发布任务的成功列表*/
    private String buildRequest(String pubId, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {

        // Runs off the main thread. Request shape: {"action": ACTION, "lorlario": {pubid,
        // firstrow, listrows, user_info, phone_info, md5_key}}. Failures return "Send Message
        // Error!".
        JSONObject json = new JSONObject();
        String msgContent = "";
        try {

            json.put("pubid", pubId);
            json.put("firstrow", firstRow);
            json.put("listrows", listRows);
            json.put("user_info", userInfo);
            json.put("phone_info", phoneInfo);
            // md5_key is built from the user_info and phone_info values sent beside it and a
            // constant string.
            json.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            JSONObject action_json = new JSONObject();
            action_json.put("action", ACTION);
            action_json.put("lorlario", json);

            Logger.log(TAG, ACTION + " String=" + action_json.toString());
            Logger.log(TAG, ACTION + " url=" + url);

            // A blocking call; doInBackground is the only caller path, so it never runs on the
            // main thread.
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
            // Reads the outer fields when the worker starts.
            return buildRequest(pubId, firstRow, listRows, userInfo, phoneInfo, url);
        }

        /**
         * Main-thread handling. Counting happens before inspection: results 1 to 5 can trigger a
         * resend, and from result 6 on a result that would be resent reports "sendError".
         */
        protected void handleResult(String result) {
            // This is AsyncTask's onPostExecute, reached through super, so RequestTask's override
            // and handleResult are not entered again.
            super.onPostExecute(result);
            retryCount++;
            if (!TextUtils.isEmpty(result)) {
                // Read as an int only to catch -1. The success check later compares the same field
                // as the string "200".
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // These are substring tests on the full reply. A reply whose data contains "MySQL"
                // anywhere, or that never contains "action", counts as needing a resend.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // If the error listener is null, an exhausted retry is dropped silently. A reply
                // not marked for resend skips this branch and is parsed even past the limit.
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
                    // The four checks repeat needResend condition by condition. A match posts
                    // resendTask for 1000 ms later and returns, so that attempt calls no listener.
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
                    // Only replies containing "action" and none of the failure markers get here.
                    // returnStr, the text of the return object, goes to whichever listener runs.
                    String action = JsonHelper.getStringField(result, "action");
                    String returnStr = JsonHelper.getStringField(result, "return");
                    Logger.log(TAG, "return=" + returnStr);
                    // Success requires the action echo get_success_list and return.code equal to
                    // "200". For example, code "404" sends returnStr to the error listener.
                    if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnStr, "code"))) {
                        if (successListener != null) {
                            // Clearing pending resends before the callback means no queued
                            // request() starts after the outcome.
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
                // An empty or null reply is never resent and is decided only by the action and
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
         * Worker-thread step; AsyncTask passes its result to onPostExecute on the main thread
         * unless the task was cancelled.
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
     * A single Runnable per loader, which is why one removeCallbacksAndMessages(null) removes
     * every pending resend.
     */
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            request();
        }
    };

    /**
     * Gets the return object's text on success.
     */
    public static interface SuccessListener {
        void onSuccess(String success);
    }

    /**
     * Gets "noNetwork", "sendError", or the return object's text when the reply is not a success.
     */
    public static interface ErrorListener {
        void onError(String error);
    }
}
