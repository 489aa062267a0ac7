/*
 * Sends a one-key traffic cut-off setting (action "set_traff_turnoff", with username and status)
 * to the server on an AsyncTask, and resends it one second later while the reply looks unusable.
 * send() checks connectivity and starts a TrafficTurnoffTask. The task runs requestTrafficTurnoff
 * off the main thread and passes the reply to handleResult, which either posts resendTask on the
 * shared handler or reports a single final outcome. retryCount and handler are kept across
 * attempts. cancel() stops the current task and drops any queued resend.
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
 * 设置一键断网接口
 */
public class TrafficTurnoffSender {
    private static final String TAG = TrafficTurnoffSender.class.getSimpleName();
    /**
     * Raised once per handled reply and never reset here, so it covers the first send and every
     * resend of this instance.
     */
    public int retryCount;
    /**
     * Bound to the Looper of the thread that constructs the sender, since no Looper is passed;
     * resends run on that thread. It is set to null once an outcome is reported or cancel() runs.
     */
    private Handler handler;
    /**
     * Resends go through send(), so connectivity is checked again. If the network is down,
     * "noNetwork" ends the loop and retryCount is unchanged.
     */
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };
    private String userInfo;
    private String phoneInfo;
    private String username;
    private String status;
    private String url;
    private static final String ACTION = "set_traff_turnoff";
    /**
     * Only the most recent task is held, so cancel() stops just that attempt.
     */
    private TrafficTurnoffTask task;
    /**
     * Either callback may be left unset; the matching outcome is then silently skipped.
     */
    private TrafficTurnoffSuccessCallback successCallback;
    private TrafficTurnoffErrorCallback errorCallback;

    public TrafficTurnoffSender(String username, String status, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.status = status;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessCallback(TrafficTurnoffSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(TrafficTurnoffErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * A new AsyncTask is created each time because one instance executes only once. Offline, the
     * error callback receives "noNetwork" at once and no request is made.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new TrafficTurnoffTask();
            task.execute();
        } else if (errorCallback != null) {
            SoftReference<TrafficTurnoffErrorCallback> errorCallbackRef = new SoftReference<TrafficTurnoffErrorCallback>(errorCallback);
            errorCallbackRef.get().onError("noNetwork");

        }
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so handleResult is skipped.
     * Clearing the handler drops a resend already waiting.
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

    //请求带业务标识
    private String requestTrafficTurnoff(String username, String status, String userInfo, String phoneInfo, String url) {
        String result = "";
        //向服务器请求数据！
        JSONObject lorlario = new JSONObject();
        try {
            lorlario.put("username", username);
            lorlario.put("status", status);
            lorlario.put("user_info", userInfo);
            lorlario.put("phone_info", phoneInfo);
            // md5_key is recomputed for each attempt from the userInfo and phoneInfo sent in the
            // same object, plus a fixed string.
            lorlario.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            JSONObject json = new JSONObject();
            json.put("action", ACTION);
            json.put("lorlario", lorlario);
            Logger.log(TAG, ACTION + " String=" + json.toString());
            Logger.log(TAG, ACTION + " url=" + url);
            result = ProtocolUtil.requestAndDecode(json.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            result = "Send Message Error!";
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
        }
        return result;
    }

    class TrafficTurnoffTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        protected String doRequest(Void... params) {
            // Uses the outer fields at run time, so each resend repeats the same username and
            // status.
            return requestTrafficTurnoff(username, status, userInfo, phoneInfo, url);

        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);


        }

        /**
         * Example: the first five replies that need a resend bring retryCount to 5 and each
         * schedule a resend after 1000 ms. The sixth brings it to 6; 5 < 6, so "sendError" is
         * reported and no seventh request is made.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Counted first; after five tries, a result that would be resent reports "sendError".
            retryCount++;
            // An empty reply skips the resend logic and goes directly to parsing.
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // needResend is exactly the OR of the four resend checks below. Changing one
                // without the other could let replies past the limit be resent repeatedly, or turn
                // parseable replies into "sendError".
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                //too many retries: sendError
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<TrafficTurnoffErrorCallback> errorCallbackRef = new SoftReference<TrafficTurnoffErrorCallback>(errorCallback);
                        errorCallbackRef.get().onError("sendError");

                    }
                    return;
                }
                //resend msg
                if (code == -1) {
                    // A return.code of -1, read as an int, is resent on the shared handler after
                    // 1000 ms.
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                if (result.equals("No address associated with hostname") || result.contains
                        ("MySQL")) {
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                // A reply lacking the text "action" anywhere, such as a plain error string, is
                // retried.
                if (!result.contains("action")) {
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(resendTask, 1000);
                    return;
                }

            }
            String action = JsonHelper.getString(result, "action");
            // resultReturn, the "return" member as text, is what the callbacks get, not the whole
            // reply.
            String resultReturn = JsonHelper.getString(result, "return");
            Logger.log(TAG, "return=" + resultReturn);
            if (action.equals(ACTION)) {
                String code = JsonHelper.getString(resultReturn, "code");
                // Only the string "200" counts as success; any other code goes to the error
                // callback with resultReturn.
                if ("200".equals(code)) {
                    if (successCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<TrafficTurnoffSuccessCallback> successCallbackRef = new SoftReference<TrafficTurnoffSuccessCallback>(successCallback);
                        successCallbackRef.get().onSuccess(resultReturn);
                    }
                } else {
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<TrafficTurnoffErrorCallback> errorCallbackRef = new SoftReference<TrafficTurnoffErrorCallback>(errorCallback);
                        errorCallbackRef.get().onError(resultReturn);
                    }
                }
            } else {
                // Action mismatch: the error callback receives that reply's "return" text.
                if (errorCallback != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<TrafficTurnoffErrorCallback> errorCallbackRef = new SoftReference<TrafficTurnoffErrorCallback>(errorCallback);
                    errorCallbackRef.get().onError(resultReturn);
                }
            }

        }//handleResult

    }


    public interface TrafficTurnoffSuccessCallback {
        void onSuccess(String result);
    }

    /**
     * Receives "noNetwork", "sendError", or the "return" text of a rejected or mismatched reply.
     */
    public interface TrafficTurnoffErrorCallback {
        void onError(String result);
    }

}
