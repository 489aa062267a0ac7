/*
 * Checks a phone number's verification code with a check_verify_code request, retries error
 * replies, and passes the outcome to optional callbacks. send() verifies connectivity and starts a
 * VerifyTask. The task builds and posts the request off the main thread via buildRequest, and its
 * onPostExecute either schedules resendRunnable on the Handler after one second or reports success
 * or failure. Because resends call send() on the same instance, retryCount and the Handler carry
 * over between attempts until a callback fires or cancel() is called.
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

public class VerifyCodeRequest {
    private static final String ACTION = "check_verify_code";
    private static final String TAG = VerifyCodeRequest.class.getSimpleName();
    private String phone;
    private String verifyCode;
    private String userInfo;
    private String phoneInfo;
    private String url;
    private Handler handler;
    private VerifyTask sendTask;
    /**
     * Counts each completed attempt over the life of the instance; no code resets it, so it bounds
     * the total number of requests.
     */
    public int retryCount;
    private SuccessCallback successCallback;
    private FailureCallback failureCallback;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(FailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    public interface SuccessCallback {
        void onSuccess(String res);
    }

    public interface FailureCallback {
        void onFailure(String res);
    }

    /**
     * The Handler is created with the calling thread's Looper, so construction must happen on a
     * Looper thread, usually the main thread.
     */
    public VerifyCodeRequest(String phone, String verifyCode, String userInfo,
                             String phoneInfo, String url) {
        this.phone = phone;
        this.verifyCode = verifyCode;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    /**
     * Creates a new VerifyTask per attempt, as an AsyncTask runs once only. With no network, the
     * failure callback, if set, receives "noNetwork" directly and nothing is sent.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            sendTask = new VerifyTask();
            sendTask.execute();
        } else {
            if (failureCallback != null) {
                // The field keeps the callback strongly reachable, so get() returns it.
                SoftReference<FailureCallback> call = new SoftReference<>(failureCallback);
                call.get().onFailure("noNetwork");
            }

        }
    }

    /**
     * A task cancelled with interruption reports to onCancelled, not onPostExecute, so no callback
     * follows; clearing the Handler drops a queued resend.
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

    class VerifyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Performed on a worker thread; yields the decoded reply or "Send Message Error!".
            return buildRequest(phone, verifyCode, userInfo, phoneInfo, url);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Starts at 1 on the first reply. Error replies at counts 1 to 5 are resent; at 6 the
            // limit check 5 < 6 passes, and the failure callback receives "sendError" after six
            // requests.
            retryCount++;
            if (!TextUtils.isEmpty(response)) {
                // Parsed before the checks so that a return.code of -1 forces a resend.
                final int code = JsonHelper.getNestedInt(response, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // True for exactly the replies the resend branches below handle; it is only
                // consulted once the limit is exceeded.
                boolean needResend = code == -1
                        || response.equals("No address associated with hostname") || response.contains("MySQL")
                        || !response.contains("action") || response.contains("Send Message Error!");
                // Give up after more than five attempts, otherwise resend on error responses
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (failureCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<FailureCallback> call = new SoftReference<FailureCallback>(failureCallback);
                        call.get().onFailure("sendError");
                    }
                    return;
                } else if (code == -1) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                } else if (response.equals("No address associated with hostname") || response.contains("MySQL")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                } else if (!response.contains("action")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                } else if (response.contains("Send Message Error!")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
            }
            // Reached with a reply that contains "action" and passed the checks, or with a null or
            // empty reply that skipped them.
            final String action = JsonHelper.getStringField(response, "action");
            final String res = JsonHelper.getStringField(response, "return");
            Logger.log(TAG, "return=" + res);
            // A correct code is reported only when the action echoes ACTION and return.code is
            // "200", and the success callback gets the return object as text. Any other result
            // sends that text to the failure callback.
            if (action.equals(ACTION)) {
                if ("200".equals(JsonHelper.getStringField(res, "code"))) {
                    if (successCallback != null) {
                        // Stops pending resends before the final callback so the check is not sent
                        // again afterwards.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessCallback> call = new SoftReference<SuccessCallback>(successCallback);
                        call.get().onSuccess(res);
                    }
                } else {
                    if (failureCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<FailureCallback> call = new SoftReference<FailureCallback>(failureCallback);
                        call.get().onFailure(res);
                    }
                }

            } else {
                if (failureCallback != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<FailureCallback> call = new SoftReference<FailureCallback>(failureCallback);
                    call.get().onFailure(res);
                }
            }
        }
    }


    /**
     * Invoked on the Handler's thread; send() re-checks the network and runs a new task with the
     * accumulated retryCount.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };


    /**
     * Sends phone and verify code under "lorlario", with ACTION as the "action" key that
     * onPostExecute expects back. md5_key is built from userInfo, phoneInfo and a fixed salt.
     * Exceptions turn into "Send Message Error!", which is treated as a resend case.
     */
    private String buildRequest(String phone, String verifyCode, String userInfo, String phoneInfo, String url) {
        String jsonString = null;
        JSONObject request = new JSONObject();
        try {
            request.put("phone", phone);
            request.put("verify", verifyCode);
            request.put("user_info", userInfo);
            request.put("phone_info", phoneInfo);
            request.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_KEY_SALT"));

            JSONObject sendRequest = new JSONObject();
            sendRequest.put("action", ACTION);
            sendRequest.put("lorlario", request);
            Logger.log(TAG, "check_verify_code String=" + sendRequest.toString());
            Logger.log(TAG, "check_verify_code url=" + url);
            jsonString = ProtocolUtil.requestAndDecode(sendRequest.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            jsonString = "Send Message Error!";
            Logger.log(TAG, "check_verify_code msg Exception" + e.getMessage());
        }
        return jsonString;
    }
}
