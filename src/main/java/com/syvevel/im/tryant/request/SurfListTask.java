/*
 * Fetches a list from the server under the action get_surf_list for a username, sliced by firstrow
 * and listrows strings, and hands the outcome to the success or error listener. start() checks the
 * network and runs a fresh RequestTask; its doInBackground calls buildRequest off the main thread,
 * and onPostExecute decides on the main thread whether to resend, fail or succeed. Resends go
 * through resendRunnable, posted one second later on the Handler, and retryCount, kept across
 * attempts, ends the loop. The Handler is cleared before a listener is called, and cancel() stops
 * both the running request and any resend still queued.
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
 * Requests a page of the surf list, resending on failure.
 */
public class SurfListTask {

    private static final String TAG = "GetMypublishAtAsync";
    private static final String ACTION = "get_surf_list";
    /**
     * Replaced by each start(), as an AsyncTask instance can be executed only once.
     */
    private RequestTask requestTask;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    /**
     * Bound by the constructor to the calling thread's Looper, which that thread must have; it
     * queues resends and is set to null after an outcome or cancel().
     */
    private Handler handler;
    private String username;
    /**
     * Sent to the server unchanged as text; nothing here parses or range-checks it, and likewise
     * for listRows.
     */
    private String firstRow;
    private String listRows;
    private String userInfo;
    private String phoneInfo;
    private String url;
    /**
     * Rises once per finished attempt and is not reset in this class, so starting the same object
     * again continues from the old count.
     */
    public int retryCount;

    /**
     * Calls start() again, so each resend re-checks the network and builds a fresh request.
     */
    Runnable resendRunnable = new Runnable() {

        public void run() {
            Log.i(TAG, "resend msg...");
            start();
        }
    };

    public SurfListTask(String username, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.firstRow = firstRow;
        this.listRows = listRows;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Without a network the error listener gets "noNetwork" at once and no resend is queued, which
     * also ends any retry loop in progress.
     */
    public void start() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            requestTask = (RequestTask) new RequestTask();
            requestTask.execute();
        } else if (errorListener != null) {
            SoftReference<ErrorListener> softRefListener = new SoftReference<ErrorListener>(errorListener);
            ErrorListener ref = softRefListener.get();
            ref.onError("noNetwork");
        }
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so no listener fires for it, and removing
     * callbacks discards a waiting resend.
     */
    public void cancel() {
        if (requestTask!=null) requestTask.cancel(true);
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Runs off the UI thread. The request is {"action": ACTION, "lorlario": {...}}, and paging
     * values go through unchanged as strings. Any exception becomes the "Send Message Error!"
     * marker.
     */
    private String buildRequest(String username, String firstrow,
                                String listrows, String userInfo, String phoneInfo, String url) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", username);
            obj.put("firstrow", firstrow);
            obj.put("listrows", listrows);
            obj.put("user_info", userInfo);
            obj.put("phone_info", phoneInfo);
            // The key is computed by ProtocolUtil.md5Of3 from user_info, phone_info and a fixed
            // third string, in that order.
            obj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", ACTION);
            jsonObject.put("lorlario", obj);

            Logger.log(TAG, ACTION+" String="+jsonObject.toString());
            Logger.log(TAG, ACTION+" url="+url);

            // The text returned here is the result onPostExecute receives.
            return ProtocolUtil.requestAndDecode(jsonObject.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
        }
        return "Send Message Error!";
    }

    class RequestTask extends AsyncTask<Void, Integer, String> {

        protected String doInBackground(Void... params) {
            return buildRequest(username, firstRow, listRows, userInfo, phoneInfo, url);
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Counted before any check: the first failing reply sees 1, and the sixth sees 6, the
            // first value above 5.
            retryCount++;

            if (!TextUtils.isEmpty(result)) {
                // Read as a number only to catch a -1 code; success is judged later by reading the
                // same field as text.
                int code = JsonHelper.getNestedInt(result,"return", "code");
                Logger.log(TAG, "code="+String.valueOf(code));

                // For example, a reply with return.code -1 on every attempt is resent after one
                // second five times, and the sixth such reply reports "sendError".
                boolean needResend = code == -1 || result.equals("No address associated with hostname")
                        || result.contains("MySQL") || !result.contains("action")
                        || result.contains("Send Message Error!");
                // After five attempts, a non-empty result that would be resent reports "sendError".
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Clearing callbacks first keeps a queued resend from running once the
                        // failure has been reported.
                        if (handler!=null){
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> softRefListener = new SoftReference<ErrorListener>(
                                errorListener);
                        ErrorListener ref = softRefListener.get();
                        ref.onError("sendError");
                    }
                    return;
                }

                // Each failing check posts one delayed resend and returns, so one failing reply
                // queues exactly one resend.
                if (code == -1) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }

                // This text must equal the whole reply, while the MySQL and action checks match
                // anywhere within it.
                if(result.equals("No address associated with hostname")){
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }

                if(result.contains("MySQL")){
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }

                if (!result.contains("action")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }

                if(result.contains("Send Message Error!")){
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
            }

            // Reached by a reply that cleared every check, or by a null or empty one, which skips
            // them.
            String action = JsonHelper.getStringField(result,
                    "action");

            String strReturn = JsonHelper.getStringField(result,
                    "return");

            Logger.log(TAG, "return="+strReturn);

            // Replies for another action and matching replies whose code is not "200" both go to
            // the error listener with the return field text.
            if (action.equals(ACTION)) {
                String code = JsonHelper.getStringField(strReturn, "code");
                // The code is compared as text, so only a value rendered exactly as "200" counts
                // as success.
                if ("200".equals(code)) {
                    if (successListener != null) {
                        // Dropping the Handler before the callback keeps a still-queued resend
                        // from re-running a finished request.
                        if (handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The field still holds the listener strongly, so get() on this
                        // SoftReference returns that same listener.
                        SoftReference<SuccessListener> softRefListener = new SoftReference<SuccessListener>(
                                successListener);

                        SuccessListener ref = softRefListener.get();
                        ref.onSuccess(strReturn);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> softRefListener = new SoftReference<ErrorListener>(
                                errorListener);

                        ErrorListener ref = softRefListener.get();
                        ref.onError(strReturn);
                    }
                }
            } else {
                if (errorListener != null) {
                    if (handler!=null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> softRefListener = new SoftReference<ErrorListener>(
                            errorListener);
                    ErrorListener ref = softRefListener.get();
                    ref.onError(strReturn);
                }
            }
        }
    }

    /**
     * Receives the return field text of a reply whose code is "200".
     */
    public interface SuccessListener {
        void onSuccess(String data);
    }

    /**
     * Receives "noNetwork", "sendError", or the return field text of a reply with another code or
     * action.
     */
    public interface ErrorListener {
        void onError(String msg);
    }

}
