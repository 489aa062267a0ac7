/*
 * Fetches a list of the user's published tasks under the action get_mypublish_list, filtered by a
 * status string and sliced by firstrow and listrows, and reports the result to the listeners.
 * start() checks the network and runs a new RequestTask, whose background step builds and sends
 * the JSON request and whose main-thread step sorts the reply. Failing replies are resent one
 * second later through resendRunnable on the shared Handler, and retryCount, kept across attempts,
 * ends the loop with "sendError" after enough failures. The Handler is cleared before a listener
 * is called, and cancel() stops the running request and any pending resend.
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
 * Requests a page of the user's published tasks, resending on failure.
 */
public class MyPublishListTask {

    private static final String TAG = MyPublishListTask.class.getSimpleName();
    private static final String ACTION = "get_mypublish_list";
    /**
     * Replaced on every start(), since each AsyncTask instance can be executed only once.
     */
    private RequestTask requestTask;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String username;
    private String status;
    /**
     * Passed to the server unchanged as text; nothing here parses or checks it, and the same holds
     * for listRows.
     */
    private String firstRow;
    private String listRows;
    private String userInfo;
    private String phoneInfo;
    private String url;
    /**
     * Created by the constructor on the calling thread's Looper, which that thread must have; it
     * queues the delayed resends and becomes null once a result is delivered or cancel() runs.
     */
    private Handler handler;
    /**
     * Incremented once per finished attempt and never reset here, so a second start() after an
     * outcome continues from the old count.
     */
    public int retryCount;

    /**
     * Repeats the full start() path, so a resend also re-checks the network and builds a fresh
     * request.
     */
    Runnable resendRunnable = new Runnable() {

        public void run() {
            Log.i(TAG, "resend msg...");
            start();
        }
    };

    public MyPublishListTask(String username, String status, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.status = status;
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
     * On a missing network the error listener is told "noNetwork" immediately and no resend is
     * queued, so this path also ends any retry loop.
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
     * A cancelled AsyncTask skips onPostExecute, so no listener fires for it; removing callbacks
     * discards a resend still waiting.
     */
    public void cancel() {
        if (requestTask!=null) requestTask.cancel(true);
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Runs on the background thread and builds {"action": ACTION, "lorlario": {...}} from the
     * constructor values; any exception becomes the "Send Message Error!" marker, which the result
     * handler treats as a reason to resend.
     */
    private String buildRequest(String username, String status, String firstrow,
                                String listrows, String userInfo, String phoneInfo, String url) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", username);
            obj.put("status", status);
            obj.put("firstrow", firstrow);
            obj.put("listrows", listrows);
            obj.put("user_info", userInfo);
            obj.put("phone_info", phoneInfo);
            // The key comes from ProtocolUtil.md5Of3 over user_info, phone_info and a fixed third
            // string, in that order.
            obj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", ACTION);
            jsonObject.put("lorlario", obj);

            Logger.log(TAG, ACTION + " String=" + jsonObject.toString());
            Logger.log(TAG, ACTION + " url=" + url);

            // The returned text is what onPostExecute receives as its result.
            return ProtocolUtil.requestAndDecode(jsonObject.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
        }
        return "Send Message Error!";
    }

    class RequestTask extends AsyncTask<Void, Integer, String> {

        protected String doInBackground(Void... params) {
            return buildRequest(username, status, firstRow, listRows, userInfo, phoneInfo, url);
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Raised before any check: the first failing reply sees 1, and the sixth sees 6, the
            // first count above 5.
            retryCount++;

            if (!TextUtils.isEmpty(result)) {
                // Read as an int only to spot a -1 code; success is decided later by reading the
                // same field as text.
                int code = JsonHelper.getNestedInt(result,"return", "code");
                Logger.log(TAG,  "code="+String.valueOf(code));

                boolean needResend = code == -1 || result.equals("No address associated with hostname")
                        || result.contains("MySQL") || !result.contains("action")
                        || result.contains("Send Message Error!");
                // For example, if every reply lacks the word action, attempts one to five each
                // post a resend after one second, and attempt six reports "sendError" to the error
                // listener.
                if (5 < retryCount && needResend) {
                    Logger.log(TAG,  "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Clearing callbacks first keeps a queued resend from running after the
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

                // Each of the following checks posts a single delayed resend and returns, so one
                // failing reply queues exactly one resend.
                if (code == -1) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }

                // This text must equal the whole reply, while the MySQL and action tests below
                // match anywhere inside it.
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

            // Reached by a reply that passed all the checks, or by a null or empty one, which
            // skips them.
            String action = JsonHelper.getStringField(result,
                    "action");

            String strReturn = JsonHelper.getStringField(result,
                    "return");

            Logger.log(TAG, "return="+strReturn);

            // A reply for another action, and a matching reply whose code is not "200", both go to
            // the error listener with the return field text.
            if (action.equals(ACTION)) {
                String code = JsonHelper.getStringField(strReturn, "code");
                // The code is compared as text, so only a value rendered exactly as "200" leads to
                // success.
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
     * another action.
     */
    public interface ErrorListener {
        void onError(String msg);
    }

}
