/*
 * Asks the server at a given address to run "extract_url" on a blog URL and delivers the result to
 * optional success and error listeners. Calling send() checks for a network connection, then runs
 * an AsyncTask: buildRequest does the network call off the main thread, and handleResult judges
 * the reply on the main thread. Replies that look like transient failures are retried after one
 * second through the Handler, and attemptCount limits how many times this can happen. Every final
 * outcome removes pending Handler messages and drops the Handler, and cancel() stops both the task
 * and any retry.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import com.log.Logger;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class ExtractUrlRequest {

    private static final String TAG = ExtractUrlRequest.class.getSimpleName();
    private static final String ACTION = "extract_url";
    // Give up after this many results and report "sendError"
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Retry delay of 1000 milliseconds, used for every resend.
     */
    private static final long MESSAGE_DELAY_TIME = 1000L;

    /**
     * Sent as "blog_url". It is not part of the md5_key, which covers only userInfo and phoneInfo.
     */
    private String blogUrl;
    private String userInfo;
    private String phoneInfo;
    private String address;
    /**
     * Carries the delayed retries. It is nulled after a success, an error or a give-up, and by
     * cancel().
     */
    private Handler handler;

    /**
     * Counts every reply handled on this instance and is never reset, so the limit applies across
     * all retries of one request.
     */
    public int attemptCount;


    /**
     * Receives the "return" section of a successful reply, on the main thread.
     */
    public interface SuccessListener {
        void onSuccess(String responseMsg);
    }

    /**
     * Gets "noNetwork" before any attempt, "sendError" after too many retries, or the "return"
     * section when the reply is not a success.
     */
    public interface ErrorListener {
        void onError(String errorMsg);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    /**
     * Only the task from the most recent send() is kept here for cancel().
     */
    private ExtractUrlTask task;


    /**
     * new Handler() binds to the current thread's Looper, so this must be built on a Looper
     * thread, such as the main thread.
     */
    public ExtractUrlRequest(String blogUrl, String userInfo, String phoneInfo, String address) {
        this.blogUrl = blogUrl;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.address = address;
        this.handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * When offline, no task starts and the count does not change, and the error listener hears
     * "noNetwork". Resends come back through here, so a network drop during retries also ends with
     * "noNetwork".
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new ExtractUrlTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<ErrorListener> listenerWeakReference = new SoftReference<ErrorListener>(errorListener);
                listenerWeakReference.get().onError("noNetwork");
            }
        }
    }

    /**
     * Cancels the latest task and clears queued resends so that none starts later.
     */
    public void cancel() {
        if (task != null)
            task.cancel(true);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Called on the worker thread. Builds {"action":"extract_url","lorlario":{...}} with blog_url,
     * user_info, phone_info and md5_key, and returns the decoded reply. On any exception it
     * returns "Send Message Error!", a value that handleResult resends.
     */
    private String buildRequest(String blogUrl, String userInfo, String phoneInfo, String address) {
        String url = null;

            JSONObject lorlarioObj = new JSONObject();
            try {
                lorlarioObj.put("blog_url", blogUrl);
                lorlarioObj.put("user_info", userInfo);
                lorlarioObj.put("phone_info", phoneInfo);
                lorlarioObj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo,
                        "MD5_SALT_PLACEHOLDER"));


                JSONObject object = new JSONObject();
                object.put("action", ACTION);
                object.put("lorlario", lorlarioObj);
                Logger.debug(TAG, ACTION + " String=" + object.toString());
                Logger.debug(TAG, ACTION +" address=" + address);
                url = ProtocolUtil.requestAndDecode(object.toString(), address);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(TAG, ACTION +" Exception" + e.getMessage());
                url = "Send Message Error!";
            }

        return url;
    }


    /**
     * The AsyncTask wiring: the request runs in doInBackground, and its reply reaches handleResult
     * through onPostExecute on the main thread.
     */
    class ExtractUrlTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String runInBackground(Void... params) {

            return buildRequest(blogUrl, userInfo, phoneInfo, address);
        }


        /**
         * Worked example: the sixth result raises attemptCount to 6, which exceeds MAX_ATTEMPTS
         * (5). So five results may trigger resends, and the sixth ends with "sendError" if it
         * would be resent.
         */
        protected void handleResult(String result) {
            // This goes to AsyncTask's own onPostExecute, so the override that called this method
            // is not re-entered.
            super.onPostExecute(result);
            // Incremented for every reply, whether it succeeds or fails, before the limit check.
            attemptCount++;

            // For a null or empty reply, no retry is considered and parsing happens directly.
            if (!TextUtils.isEmpty(result)) {
                // return.code drives the first resend case; -1 means retry.
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // Past the limit, a response that would be resent is reported as "sendError".
                if (MAX_ATTEMPTS < attemptCount && (code == -1 || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!"))) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");

                    // With no error listener, giving up reports nothing and leaves the Handler as
                    // it was.
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> listenerWeakReference = new SoftReference<ErrorListener>(errorListener);
                        listenerWeakReference.get().onError("sendError");
                    }
                    return;
                }
                // Resend triggers, in order: code -1, the hostname lookup failure message, any
                // "MySQL" text, a reply missing "action", or the buildRequest error sentinel. Each
                // one schedules resendRunnable in one second and returns. For example, a reply
                // without "action" on the third attempt has attemptCount 3, which is within 5, so
                // it is retried.
                if (code == -1) {
                    handler.postDelayed(resendRunnable, MESSAGE_DELAY_TIME);
                    return;
                }
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(resendRunnable, MESSAGE_DELAY_TIME);
                    return;
                }
                if (!result.contains("action")) {
                    handler.postDelayed(resendRunnable, MESSAGE_DELAY_TIME);
                    return;
                }
                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(resendRunnable, MESSAGE_DELAY_TIME);
                    return;
                }
            }

            // parse action:
            String action = JsonHelper.getStringField(result, "action");

            // Only replies that contain "action" and match no resend case, or empty replies, get
            // here.
            String returnStr = JsonHelper.getStringField(result, "return");
            Logger.debug(TAG, "return="+returnStr);
            // Success requires the echoed action "extract_url" and a return.code string of exactly
            // "200". Otherwise the raw "return" section goes to the error listener.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnStr, "code"))) {
                if (successListener != null) {
                    // The Handler is cleared before reporting, so a leftover retry cannot run
                    // after success.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> listenerWeakReference = new SoftReference<>(successListener);
                    listenerWeakReference.get().onSuccess(returnStr);

                }
            } else {

                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> listenerWeakReference = new SoftReference<ErrorListener>(errorListener);
                    listenerWeakReference.get().onError(returnStr);

                }
            }
        }

    }
    /**
     * handleResult schedules this one second after a retryable reply. It calls send(), which
     * repeats the network check and launches a new task while the count continues.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "resend msg...");
            send();
        }
    };

}
