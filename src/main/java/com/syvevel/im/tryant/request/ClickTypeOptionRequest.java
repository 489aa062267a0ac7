/*
 * Sends one "get_clicktype_option" call to the server at the given address and reports the outcome
 * through optional success and error listeners. send() checks connectivity and then starts an
 * AsyncTask, whose background thread builds the JSON body and calls ProtocolUtil.requestAndDecode.
 * The reply comes back on the main thread to handleResult. Replies that match a set of failure
 * patterns are sent again one second later through the shared Handler, and attemptCount counts
 * every reply across those resends. A final success, error or give-up clears the Handler so that
 * no queued resend runs, and cancel() does the same from outside.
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

public class ClickTypeOptionRequest {

    private static final String TAG = "GetCpcAdsPlanAsync";
    private static final String ACTION = "get_clicktype_option";
    // Give up after this many results and report "sendError"
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Wait in milliseconds before a failed reply is sent again: 1000 ms, which is one second.
     */
    private static final long MESSAGE_DELAY_TIME = 1000L;

    /**
     * Request inputs are fixed at construction, so every resend carries the same values.
     */
    private String userInfo;
    private String phoneInfo;
    private String address;
    /**
     * Holds the delayed resends. It is set to null once a final outcome or cancel() removes its
     * pending messages.
     */
    private Handler handler;

    /**
     * Counts handled replies across resends. It starts at 0 and only grows, so a second send() on
     * the same instance starts from the earlier count.
     */
    public int attemptCount;


    /**
     * Called on the main thread with the reply's "return" text once the action and code both
     * match.
     */
    public interface SuccessListener {
        void onSuccess(String responseMsg);
    }

    /**
     * Receives "noNetwork", "sendError", or the raw "return" text when the reply is not a success.
     */
    public interface ErrorListener {
        void onError(String errorMsg);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    /**
     * Holds the latest task only, because each send() replaces it. cancel() can stop only that
     * one.
     */
    private ClickTypeOptionTask task;


    /**
     * The Handler is created here and bound to the calling thread's Looper. That thread must have
     * a Looper, normally the main thread, and resends run on it.
     */
    public ClickTypeOptionRequest(String userInfo, String phoneInfo, String address) {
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
     * Starts one attempt. With no network, no task starts, attemptCount stays as it is, and only
     * the error listener hears "noNetwork". resendRunnable calls back into this method, so the
     * network check runs again on every resend.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new ClickTypeOptionTask();
            task.execute();
        } else {
            if (errorListener != null) {
                // The field still holds the listener strongly, so get() returns it here.
                SoftReference<ErrorListener> listenerWeakReference = new SoftReference<ErrorListener>(errorListener);
                listenerWeakReference.get().onError("noNetwork");
            }
        }
    }

    /**
     * Stops the latest task and removes any queued resend so that none fires later.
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
     * Runs on the background thread. Puts the inputs and an md5_key derived from userInfo and
     * phoneInfo into a "lorlario" object under the action name, then returns the decoded reply.
     * Any exception gives the literal "Send Message Error!", which handleResult treats as a reason
     * to resend.
     */
    private String buildRequest(String userInfo, String phoneInfo, String address) {
        String url = null;

            JSONObject lorlarioObj = new JSONObject();
            try {
                lorlarioObj.put("user_info", userInfo);
                lorlarioObj.put("phone_info", phoneInfo);
                lorlarioObj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo,
                        "MD5_SALT_PLACEHOLDER"));


                JSONObject object = new JSONObject();
                object.put("action", ACTION);
                object.put("lorlario", lorlarioObj);
                Logger.debug(TAG, ACTION + " String=" + object.toString());
                Logger.debug(TAG, ACTION + " url=" + address);
                url = ProtocolUtil.requestAndDecode(object.toString(), address);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(TAG, ACTION + " msg Exception" + e.getMessage());
                url = "Send Message Error!";
            }

        return url;
    }


    /**
     * Links the two threads: doInBackground does the network call, and onPostExecute passes the
     * reply to handleResult on the main thread.
     */
    class ClickTypeOptionTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String runInBackground(Void... params) {

            return buildRequest(userInfo, phoneInfo, address);
        }


        /**
         * Worked example: results 1 to 5 may each schedule a resend; the sixth makes attemptCount
         * 6, exceeding MAX_ATTEMPTS (5), and reports "sendError" if it would be resent.
         */
        protected void handleResult(String result) {
            // This calls AsyncTask's own onPostExecute, not the override above, so handleResult is
            // not entered again.
            super.onPostExecute(result);
            // Every reply is counted, success included, before the checks below read the count.
            attemptCount++;

            // A null or empty reply skips every resend check and goes straight to the parsing
            // below.
            if (!TextUtils.isEmpty(result)) {
                // Reads return.code from the reply. A value of -1 is one of the resend triggers.
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // Past the limit, a reply that would be resent ends as "sendError".
                if (MAX_ATTEMPTS < attemptCount && (code == -1 || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!"))) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");

                    // If no error listener is set, the give-up is silent and the Handler is left
                    // in place.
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
                // The resend cases are checked in this order: code -1, the host-lookup failure
                // text, text containing "MySQL", text without "action", and the sentinel from
                // buildRequest. Each posts resendRunnable one second later and returns. For
                // example, a second reply of "Send Message Error!" gives attemptCount 2, which is
                // not past 5, so it is resent.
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

            // Reached for a non-empty reply that matches none of the resend patterns, or for an
            // empty one.
            String returnStr = JsonHelper.getStringField(result, "return");
            Logger.debug(TAG, "return=" + returnStr);
            // Success needs the action echoed back as get_clicktype_option and return.code equal
            // to the string "200". Anything else goes to the error listener with the raw "return"
            // text.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnStr, "code"))) {
                if (successListener != null) {
                    // Clearing the Handler first drops any resend still queued, so none can fire
                    // after success is reported.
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
     * handleResult posts this with a one-second delay. It calls send() again, which checks the
     * network and starts a new task while attemptCount keeps counting.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "resend msg...");
            send();
        }
    };

}
