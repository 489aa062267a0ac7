/*
 * Requests "get_mypublish_list" from the server at the given address for a username and status,
 * with firstrow and listrows values sent as strings, and returns the reply through optional
 * listeners. send() verifies the network and launches an AsyncTask whose worker thread builds and
 * sends the JSON, while handleResult inspects the reply on the main thread. A reply that matches a
 * failure pattern is resent after a one-second Handler delay, and attemptCount tracks replies so
 * that the sixth retryable one gives up with "sendError". On success, error or give-up the
 * Handler's messages are removed and the Handler dropped, and cancel() also stops the running
 * task.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import com.log.Logger;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class MyPublishListRequest {

    private static final String TAG = MyPublishListRequest.class.getSimpleName();
    private static final String ACTION = "get_mypublish_list";
    // Give up after this many results and report "sendError"
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Milliseconds to wait before resending; 1000 is one second.
     */
    private static final long MESSAGE_DELAY_TIME = 1000L;

    /**
     * All seven request values are stored once here and reused unchanged by every resend.
     */
    private String username;
    private String status;
    private String firstRow;
    private String listRows;
    private String userInfo;
    private String phoneInfo;
    private String address;
    /**
     * Schedules resends. It becomes null after any final outcome or cancel().
     */
    private Handler handler;

    /**
     * Total replies seen by this instance across resends. Nothing resets it, so later sends on the
     * same object continue from the old value.
     */
    public int attemptCount;


    /**
     * Handed the "return" section of the reply when the call succeeds, on the main thread.
     */
    public interface SuccessListener {
        void onSuccess(String responseMsg);
    }

    /**
     * Handed "noNetwork", "sendError", or the "return" section for a reply that fails the success
     * check.
     */
    public interface ErrorListener {
        void onError(String errorMsg);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    /**
     * Each send() overwrites this, so cancel() reaches only the newest task.
     */
    private MyPublishListTask task;


    public MyPublishListRequest(String username, String status, String firstRow, String listRows,
                                String userInfo, String phoneInfo, String address) {
        this.username = username;
        this.status = status;
        this.firstRow = firstRow;
        this.listRows = listRows;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.address = address;

        // The Handler takes the constructing thread's Looper. Construct on a Looper thread,
        // typically the main thread, because resends run there.
        this.handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * One attempt per call. Without a network, no task is created, attemptCount is unchanged, and
     * only the error listener is told "noNetwork". resendRunnable re-enters here, so each resend
     * repeats this check.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new MyPublishListTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<ErrorListener> listenerWeakReference = new SoftReference<ErrorListener>(errorListener);
                listenerWeakReference.get().onError("noNetwork");
            }
        }
    }

    /**
     * Stops the current task and discards queued resends.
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
     * Worker-thread step. Packs username, status, firstrow, listrows, user_info, phone_info and an
     * md5_key derived from userInfo and phoneInfo into "lorlario" beside the action, then returns
     * the decoded reply. Any exception turns into "Send Message Error!", which handleResult
     * resends.
     */
    private String buildRequest(String username, String status, String firstRow, String listRows, String userInfo, String phoneInfo, String address) {
        String url = null;

            JSONObject lorlarioObj = new JSONObject();
            try {
                lorlarioObj.put("username", username);
                lorlarioObj.put("status", status);
                lorlarioObj.put("firstrow", firstRow);
                lorlarioObj.put("listrows", listRows);
                lorlarioObj.put("user_info", userInfo);
                lorlarioObj.put("phone_info", phoneInfo);
                lorlarioObj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo,
                        "MD5_SALT_PLACEHOLDER"));


                JSONObject object = new JSONObject();
                object.put("action", ACTION);
                object.put("lorlario", lorlarioObj);
                Logger.debug(TAG, ACTION +" String=" + object.toString());
                Logger.debug(TAG, ACTION +" url=" + address);
                url = ProtocolUtil.requestAndDecode(object.toString(), address);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(TAG, ACTION +" msg Exception" + e.getMessage());
                url = "Send Message Error!";
            }

        return url;
    }


    /**
     * doInBackground performs the request off the main thread, and onPostExecute delivers the
     * reply to handleResult on it.
     */
    class MyPublishListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String runInBackground(Void... params) {

            return buildRequest(username,status, firstRow, listRows, userInfo, phoneInfo, address);
        }


        /**
         * Worked example: results 1 to 5 may each trigger a resend. The sixth raises attemptCount
         * to 6, over MAX_ATTEMPTS (5), and reports "sendError" if it would be resent.
         */
        protected void handleResult(String result) {
            // Calls AsyncTask's base onPostExecute rather than the override, which avoids looping
            // back into this method.
            super.onPostExecute(result);
            // Counted first, for every reply including successes, so the limit test below sees the
            // updated number.
            attemptCount++;

            // An empty or null reply bypasses all resend checks and moves on to parsing.
            if (!TextUtils.isEmpty(result)) {
                // The nested return.code value; -1 triggers a resend below.
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // Past the limit, a reply that would be resent ends as "sendError".
                if (MAX_ATTEMPTS < attemptCount && (code == -1 || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!"))) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");

                    // Without an error listener, the give-up is not reported and the Handler
                    // stays.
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
                // Resend conditions, tested in order: code -1, the host-lookup failure message,
                // "MySQL" anywhere in the reply, no "action" in the reply, or the buildRequest
                // sentinel. Any one posts resendRunnable after a second and stops here. For
                // example, a "MySQL" reply on attempt 4 leaves attemptCount at 4, which is not
                // over 5, so it is resent.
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

            // Reached only by non-empty replies that match no resend pattern, or by empty ones.
            String returnStr = JsonHelper.getStringField(result, "return");
            Logger.debug(TAG, "return="+returnStr);
            // Success means the reply echoes "get_mypublish_list" as its action and its
            // return.code is the string "200". Every other reply sends the raw "return" section to
            // the error listener.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnStr, "code"))) {
                if (successListener != null) {
                    // Dropping the Handler before the callback ensures that no queued resend runs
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
     * Posted with a one-second delay for retryable replies. It calls send() again, which rechecks
     * the network and runs a new task as attemptCount keeps rising. It logs through
     * android.util.Log rather than Logger.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

}
