/*
 * Performs the "get_pubsubmit_list" call for an advertisement id, with firstrow and listrows
 * passed as strings, against the given address, and reports back through optional listeners.
 * Calling send() checks connectivity and runs an AsyncTask: buildRequest sends the JSON on a
 * worker thread, and handleResult reads the reply on the main thread. Replies that look like
 * failures are resent after one second through the Handler, while attemptCount counts replies
 * until a sixth retryable one ends in "sendError". Final outcomes and cancel() remove the
 * Handler's pending messages and release it.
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

public class PubsubmitListRequest {

    private static final String TAG = "GetCpcDoneDetailAsync";
    private static final String ACTION = "get_pubsubmit_list";
    // Give up after this many results and report "sendError"
    private static final int MAX_ATTEMPTS = 5;
    /**
     * A resend waits 1000 ms, one second.
     */
    private static final long MESSAGE_DELAY_TIME = 1000L;

    /**
     * Sent as adv_id. Like the other inputs it is fixed at construction, so resends repeat it
     * unchanged.
     */
    private String advId;
    private String firstRow;
    private String listRows;
    private String userInfo;
    private String phoneInfo;
    private String address;
    /**
     * Queue for delayed resends. It is nulled on success, error, give-up or cancel().
     */
    private Handler handler;

    /**
     * Counts replies across all resends of this instance, starting at 0 and never reset.
     */
    public int attemptCount;


    /**
     * Gets the reply's "return" section on success, delivered on the main thread.
     */
    public interface SuccessListener {
        void onSuccess(String responseMsg);
    }

    /**
     * Gets "noNetwork", "sendError", or the "return" section when the reply fails the success
     * test.
     */
    public interface ErrorListener {
        void onError(String errorMsg);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    /**
     * Only the most recent task is kept, so cancel() stops that one alone.
     */
    private PubsubmitListTask task;


    /**
     * Calling new Handler() ties resends to this thread's Looper, so the object must be created on
     * a Looper thread, usually the main one.
     */
    public PubsubmitListRequest(String advId, String firstRow, String listRows, String userInfo, String phoneInfo, String address) {
        this.advId = advId;
        this.firstRow = firstRow;
        this.listRows = listRows;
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
     * Begins one attempt. With no network, no task runs, attemptCount is untouched, and the error
     * listener alone hears "noNetwork". Resends pass through here too, so the network is checked
     * again each time.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new PubsubmitListTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<ErrorListener> listenerWeakReference = new SoftReference<ErrorListener>(errorListener);
                listenerWeakReference.get().onError("noNetwork");
            }
        }
    }

    /**
     * Cancels the latest task and removes any scheduled resend.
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
     * Executed on the worker thread. Fills "lorlario" with adv_id, firstrow, listrows, user_info,
     * phone_info and an md5_key from userInfo and phoneInfo, wraps it with the action, and returns
     * the decoded server reply. On any exception the result is "Send Message Error!", one of the
     * values that triggers a resend.
     */
    private String buildRequest(String advId, String firstRow, String listRows, String userInfo, String phoneInfo, String address) {
        String url = null;

            JSONObject lorlarioObj = new JSONObject();
            try {
                lorlarioObj.put("adv_id", advId);
                lorlarioObj.put("firstrow", firstRow);
                lorlarioObj.put("listrows", listRows);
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
                Logger.debug(TAG, ACTION + " msg Exception:  " + e.getMessage());
                url = "Send Message Error!";
            }

        return url;
    }


    /**
     * Splits the work between threads: the request runs in doInBackground, and onPostExecute
     * passes its reply to handleResult on the main thread.
     */
    class PubsubmitListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String runInBackground(Void... params) {

            return buildRequest(advId, firstRow, listRows, userInfo, phoneInfo, address);
        }


        /**
         * Worked example: the first five results may each schedule a resend. The sixth makes
         * attemptCount 6, which exceeds MAX_ATTEMPTS (5), and ends with "sendError" if it would be
         * resent.
         */
        protected void handleResult(String result) {
            // Invokes AsyncTask's base onPostExecute, not the override, so this method is not
            // called again.
            super.onPostExecute(result);
            // Each reply increments the count before anything else, successful replies included.
            attemptCount++;

            // A null or empty reply skips the resend logic entirely and falls through to parsing.
            if (!TextUtils.isEmpty(result)) {
                // return.code taken from the reply; -1 is the first resend condition.
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // Past the limit, a reply that would be resent is reported as "sendError".
                if (MAX_ATTEMPTS < attemptCount && (code == -1 || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!"))) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");

                    // If no error listener is set, giving up is silent and the Handler is kept.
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
                // Resend checks, in order: code -1, the host-lookup failure text, "MySQL" in the
                // reply, a missing "action", and the buildRequest sentinel. Each posts
                // resendRunnable one second out and returns. For example, a code of -1 on the
                // fifth reply gives attemptCount 5, which does not exceed 5, so it is still
                // resent.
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

            // Only empty replies, or those with "action" and none of the resend patterns, reach
            // this point.
            String returnStr = JsonHelper.getStringField(result, "return");
            Logger.debug(TAG, "return=" + returnStr);
            // Counts as success only when the action comes back as "get_pubsubmit_list" and
            // return.code equals the string "200". Otherwise the error listener receives the raw
            // "return" text.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnStr, "code"))) {
                if (successListener != null) {
                    // The Handler is cleared first so that a pending resend cannot start after
                    // success is reported.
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
     * Scheduled one second after a retryable reply. It runs send() again, which rechecks the
     * network and starts another task while attemptCount carries on.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "resend msg...");
            send();
        }
    };

}
