/*
 * Requests one page of items published by a user, filtered by status, by sending a
 * get_mypublish_list JSON request on an AsyncTask. request() checks connectivity and starts a
 * RequestTask. Its worker step builds and sends the body, and its main-thread step counts the
 * reply, decides whether to resend and otherwise calls the success or error listener. Resends go
 * through resendTask, posted one second later on the shared Handler, and loop back into request().
 * retryCount is shared by all those attempts and is never reset here.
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

public class MyPublishListLoader {

    private static final String ACTION = "get_mypublish_list";
    private static final String TAG = MyPublishListLoader.class.getSimpleName();
    /**
     * Holds only the most recent task; a resend overwrites it, and cancel() acts on whichever task
     * is current.
     */
    private RequestTask task;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private Handler handler;
    /**
     * Counts handled replies across the first request and every resend; handleResult compares it
     * with 5.
     */
    public int retryCount;
    private String username;
    private String status;
    /**
     * Paging values are kept as strings and sent unchanged under firstrow and listrows. No numeric
     * check happens here.
     */
    private String firstRow;
    private String listRows;
    private String userInfo;
    private String phoneInfo;
    private String url;

    /**
     * Fields are stored as given and reused by every attempt, so a resend asks for the same page.
     */
    public MyPublishListLoader(String username, String status, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.status = status;
        this.firstRow = firstRow;
        this.listRows = listRows;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // The Handler attaches to the constructing thread's Looper, so the loader has to be
        // created on a Looper thread such as the main thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Serves both callers and resendTask. With no network it reports "noNetwork" immediately and
     * the resend cycle ends there.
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
     * Stops the current task, allowing interruption, and removes any resend still waiting in the
     * one-second delay.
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

    /*获取我发布的列表*/
    private String buildRequest(String username, String status, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {

        JSONObject json = new JSONObject();
        // Stays empty only if requestAndDecode returns an empty string, and that reply bypasses
        // the resend checks.
        String msgContent = "";
        try {

            // The body becomes {"action": ACTION, "lorlario": {username, status, firstrow,
            // listrows, user_info, phone_info, md5_key}}.
            json.put("username", username);
            json.put("status", status);
            json.put("firstrow", firstRow);
            json.put("listrows", listRows);
            json.put("user_info", userInfo);
            json.put("phone_info", phoneInfo);
            // md5_key is derived from the user_info and phone_info in this same object plus a
            // constant string.
            json.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            JSONObject action_json = new JSONObject();
            action_json.put("action", ACTION);
            action_json.put("lorlario", json);

            Logger.log(TAG, ACTION + " String=" + action_json.toString());
            Logger.log(TAG, ACTION + " url=" + url);

            // Blocking call on the worker thread. Any exception in this block becomes "Send
            // Message Error!", which handleResult treats as a reason to resend.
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
            // Takes the outer field values when the worker runs, not when the task object is
            // created.
            return buildRequest(username, status, firstRow, listRows, userInfo, phoneInfo, url);
        }

        /**
         * Main-thread result handling. With the count raised first, e.g. attempt 6 gives 5 < 6 and
         * ends with "sendError" if the reply would be resent.
         */
        protected void handleResult(String result) {
            // Invokes AsyncTask's onPostExecute, so it does not loop back through RequestTask's
            // own override.
            super.onPostExecute(result);
            retryCount++;
            if (!TextUtils.isEmpty(result)) {
                // The code is parsed as an int only to spot -1. The success test later reads it as
                // the string "200".
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // Each marker is a substring test on the full reply. A list whose data contains
                // "MySQL" counts as a failure and is resent, and so does any reply lacking
                // "action".
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // When the limit is hit with no error listener set, nothing is reported and
                // nothing is rescheduled. A reply that is not a failure still falls through to
                // parsing.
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
                    // The same four conditions as needResend, tested in turn. Whichever matches
                    // first posts resendTask for 1000 ms later and returns before any listener is
                    // called.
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
                    // Reached only by replies containing "action" and none of the failure markers.
                    // returnStr holds the return object's text, which both listeners receive.
                    String action = JsonHelper.getStringField(result, "action");
                    String returnStr = JsonHelper.getStringField(result, "return");
                    Logger.log(TAG, "return=" + returnStr);
                    // Success needs the action to echo get_mypublish_list and return.code to be
                    // "200". A reply with any other code is passed as returnStr to the error
                    // listener.
                    if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnStr, "code"))) {
                        if (successListener != null) {
                            // Queued resends are cleared first, so a final outcome cannot be
                            // followed by another request from the queue.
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
                // An empty or null reply is not resent and is judged only by the action and code
                // test.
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
         * Worker-thread step whose result AsyncTask hands to onPostExecute, except after cancel.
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
     * One Runnable serves every resend, so removeCallbacksAndMessages(null) cancels them all
     * together.
     */
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            request();
        }
    };

    /**
     * Gets the return object's text when the request succeeds.
     */
    public static interface SuccessListener {
        void onSuccess(String success);
    }

    /**
     * Gets "noNetwork", "sendError", or the return object's text for a non-success reply.
     */
    public static interface ErrorListener {
        void onError(String error);
    }
}
