/*
 * Sends a set_resetpass request with a username and a hashed new password, posting it from an
 * AsyncTask and reporting to optional success and failure listeners. sendRequest checks
 * connectivity and starts SendTask, whose background step builds and sends the message while
 * handleResult judges the decoded reply on the main thread. Error-looking replies are re-sent via
 * retryRunnable on a shared handler after one second, with retryCount limiting the chain to six
 * sends. The request log omits the password field, and cancel halts the task and any queued
 * resend.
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

import java.lang.ref.SoftReference;

import com.log.Logger;

import org.json.JSONObject;

/*
 *  重置密码
 */
public class ResetPasswordSender {

    private static final String TAG = ResetPasswordSender.class.getSimpleName();
    private static final String ACTION = "set_resetpass";

    /**
     * Raised on each handled result and never reset by this class, so the resend limit applies per
     * instance rather than per sendRequest call.
     */
    public int retryCount;
    private String username;
    private String password;
    private String userInfo;
    private String phoneInfo;
    private String serverUrl;
    private SuccessListener successListener;
    private FailureListener failureListener;
    /**
     * Bound to the constructing thread's Looper; delayed resends live here, and it is set to null
     * when an outcome is delivered or cancel is called.
     */
    private Handler handler;
    private SendTask sendTask;

    /**
     * Must run on a thread with a Looper because of new Handler(). The password is kept as given
     * and hashed again on every attempt when the message is built.
     */
    public ResetPasswordSender(String username, String password, String userInfo, String phoneInfo, String serverUrl) {
        this.username = username;
        this.password = password;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.serverUrl = serverUrl;
        this.handler = new Handler();
    }

    public void setSuccessListener(SuccessListener l) {
        successListener = l;
    }

    public void setFailureListener(FailureListener l) {
        failureListener = l;
    }

    /**
     * Starts a fresh SendTask each time. When offline it reports "noNetwork" straight away without
     * counting an attempt, which also stops a running retry chain.
     */
    public void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            sendTask = new SendTask();
            sendTask.execute();
        } else {
            if (failureListener != null) {
                SoftReference<FailureListener> softReference = new SoftReference<FailureListener>(failureListener);
                softReference.get().onFailure("noNetwork");
            }
        }
    }

    /**
     * Interrupts the current task and removes pending resends so no new attempt is sent after
     * cancellation.
     */
    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * handleResult posts this after 1000 ms; it calls sendRequest again, so connectivity is
     * rechecked and the message rebuilt.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            sendRequest();
        }
    };

    class SendTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        /**
         * Called on the worker thread; it returns the decoded reply, or "Send Message Error!" when
         * buildResetPassMessage catches an exception.
         */
        protected String runInBackground(Void... voids) {
            return buildResetPassMessage(username, password, userInfo, phoneInfo, serverUrl);
        }

        /**
         * Starting at retryCount 0, five replies that need a resend each queue another try. The
         * sixth brings the count to 6, above 5, and reports "sendError" instead of trying again.
         */
        protected void handleResult(String s) {
            super.onPostExecute(s);
            retryCount++;
            if (!TextUtils.isEmpty(s)) {
                int code = JsonHelper.getNestedInt(s, "return", "code");
                Logger.log(TAG, "code=" + code + "");
                // Same tests as the individual branches below. The exception fallback "Send
                // Message Error!" matches the last of them, so local failures are retried.
                boolean needResend = code == -1
                        || s.equals("No address associated with hostname") || s.contains("MySQL")
                        || !s.contains("action") || s.contains("Send Message Error!");
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (failureListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<FailureListener> softReference = new SoftReference<FailureListener>(failureListener);
                        softReference.get().onFailure("sendError");
                    }
                    return;
                }

                // Each branch queues the same runnable with a one-second delay and returns, so
                // only one resend is scheduled per result.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (s.equals("No address associated with hostname") || s.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (!s.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (s.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }
            }

            // Reached by an empty result or a reply that passed the resend checks; listeners get
            // only the "return" field text.
            String action = JsonHelper.getStringField(s, "action");
            String sss = JsonHelper.getStringField(s, "return");
            Logger.log(TAG, "return=" + sss);
            // Success needs the echoed action to match ACTION and the nested code to equal the
            // string "200"; otherwise the failure listener gets the same return text.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(sss, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> softReference = new SoftReference<SuccessListener>(successListener);
                    softReference.get().onSuccess(sss);
                }
            } else {
                if (failureListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<FailureListener> softReference = new SoftReference<FailureListener>(failureListener);
                    softReference.get().onFailure(sss);
                }
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface FailureListener {
        void onFailure(String result);
    }

    /**
     * Builds the "lorlario" payload with the hashed password and an md5_key, serializes it with
     * the action name and sends it to address. Any exception yields "Send Message Error!" so
     * handleResult will resend.
     */
    private String buildResetPassMessage(String username, String password, String user_info, String phone_info, String address) {
        JSONObject jb = new JSONObject();
        String result;
        try {
            jb.put("username", username);
            // Only the ProtocolUtil.md5 digest of the password goes into the payload; the plain
            // value is never put in the JSON.
            String md51 = ProtocolUtil.md5(password);
            jb.put("password", md51);
            jb.put("user_info", user_info);
            jb.put("phone_info", phone_info);
            String md5_key = ProtocolUtil.md5Of3(user_info, phone_info, "YOUR_MD5_SALT");
            jb.put("md5_key", md5_key);

            JSONObject put = new JSONObject();
            put.put("action", ACTION);
            put.put("lorlario", jb);

            // the password hash is kept out of the log
            JSONObject logged = new JSONObject(put.toString());
            // The logged copy comes from reparsing the serialized text, so removing "password"
            // here leaves the payload in put, which is actually sent, unchanged.
            logged.getJSONObject("lorlario").remove("password");
            Logger.log(TAG, ACTION + " String=" + logged.toString());
            Logger.log(TAG, ACTION + " url=" + address);
            result = ProtocolUtil.requestAndDecode(put.toString(), address);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
            // This string differs from the "sendError" of other failure paths and deliberately
            // matches a resend check in handleResult.
            result = "Send Message Error!";
        }

        return result;
    }
}
