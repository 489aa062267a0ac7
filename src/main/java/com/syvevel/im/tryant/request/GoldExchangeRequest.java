/*
 * Submits a gold_exchange_cash request that trades a gold amount for cash, signed with a hashed
 * pay password and a request time, then retries error replies and reports through optional
 * callbacks. The constructor records the request time once, and send() starts an ExchangeTask
 * whose background step calls buildRequest. onPostExecute decides on the Handler's thread between
 * a delayed resend, giving up, success or failure. Each resend goes through resendRunnable and
 * send(), so retryCount, requestTime and the Handler are the same for every attempt until cancel()
 * or a callback ends the request.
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

public class GoldExchangeRequest {
    private static final String ACTION = "gold_exchange_cash";
    private static final String TAG = GoldExchangeRequest.class.getSimpleName();
    private String username;
    private String goldAmount;
    private String lineUserId;
    private String payPass;
    private String userInfo;
    private String phoneInfo;
    /**
     * Set once in the constructor as epoch milliseconds, so every retry sends the same req_time
     * and therefore the same md5_key.
     */
    private String requestTime;
    private String url;
    private Handler handler;
    private ExchangeTask sendTask;
    /**
     * Counts completed attempts across resends and is never reset; it caps retries at six
     * requests.
     */
    private int retryCount;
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
     * The no-argument Handler binds to the constructing thread's Looper, so this must be called on
     * a Looper thread such as the main thread.
     */
    public GoldExchangeRequest(String username, String goldAmount, String lineUserId,
                               String payPass,String userInfo, String phoneInfo,String url) {
        this.username = username;
        this.goldAmount = goldAmount;
        this.lineUserId = lineUserId;
        this.payPass = payPass;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
        requestTime = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Each attempt needs its own ExchangeTask because an AsyncTask can execute only once. Offline,
     * no request is sent and the failure callback, if any, gets "noNetwork" immediately.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            sendTask = new ExchangeTask();
            sendTask.execute();
        } else {
            if (failureCallback != null) {
                // The callback field still strongly references the callback, so get() returns it.
                SoftReference<FailureCallback> call = new SoftReference<>(failureCallback);
                call.get().onFailure("noNetwork");
            }

        }
    }

    /**
     * After cancel(true) the task reports to onCancelled instead of onPostExecute, so no callback
     * fires; clearing the Handler cancels a pending resend.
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

    class ExchangeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Executes on a worker thread; the result is the decoded reply or "Send Message
            // Error!".
            return buildRequest(username, goldAmount, lineUserId, payPass,userInfo,phoneInfo, url);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Incremented before the checks. Example: error replies on attempts 1 to 5 are resent
            // because 5 < retryCount is false; on attempt 6 it is true, so the failure callback
            // gets "sendError" instead of a seventh request.
            retryCount++;
            if (!TextUtils.isEmpty(response)) {
                // return.code is read up front because -1 there is one of the resend triggers.
                final int code = JsonHelper.getNestedInt(response, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // Mirrors the conditions of the resend branches below: code -1, the
                // hostname-lookup failure text, text containing MySQL, no "action" in the reply,
                // or the exception marker.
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
                        SoftReference<FailureCallback> call = new SoftReference<>(failureCallback);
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
            // Here the reply either contains "action" and passed all retry checks, or is null or
            // empty and skipped them.
            final String action = JsonHelper.getStringField(response, "action");
            final String res = JsonHelper.getStringField(response, "return");
            Logger.log(TAG, "return=" + res);
            // Success requires the echoed action to equal ACTION and return.code to be "200"; both
            // callbacks receive the return object as a string.
            if (action.equals(ACTION)) {
                if ("200".equals(JsonHelper.getStringField(res, "code"))) {
                    if (successCallback != null) {
                        // The Handler is cleared first so that a pending resend cannot repeat the
                        // exchange after the result is reported.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessCallback> call = new SoftReference<>(successCallback);
                        call.get().onSuccess(res);
                    }
                } else {
                    if (failureCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<FailureCallback> call = new SoftReference<>(failureCallback);
                        call.get().onFailure(res);
                    }
                }

            } else {
                if (failureCallback != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<FailureCallback> call = new SoftReference<>(failureCallback);
                    call.get().onFailure(res);
                }
            }
        }
    }

    /**
     * Called on the Handler's thread; send() re-checks connectivity and starts a new task, keeping
     * retryCount and requestTime.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };


    /**
     * The pay password goes out only as its MD5 hash. md5_key covers userInfo, phoneInfo, a fixed
     * salt and requestTime, so the signature changes with the request time. Fields go under
     * "lorlario" next to "action". Any exception, including one from hashing, returns "Send
     * Message Error!", which onPostExecute retries.
     */
    private String buildRequest(String username, String goldAmount, String lineUserId,
                                String payPass, String userInfo, String phoneInfo,String url) {
        String jsonString = null;
        JSONObject request = new JSONObject();
        try {
            String payPassMd5 = ProtocolUtil.md5(payPass);
            request.put("username", username);
            request.put("gold_amt", goldAmount);
            request.put("line_userid", lineUserId);
            request.put("paypass", payPassMd5);
            request.put("req_time", requestTime);
            request.put("user_info", userInfo);
            request.put("phone_info", phoneInfo);
            request.put("md5_key", ProtocolUtil.md5Of4(userInfo,phoneInfo,"YOUR_MD5_KEY_SALT",requestTime));

            JSONObject sendRequest = new JSONObject();
            sendRequest.put("action", ACTION);
            sendRequest.put("lorlario", request);
            // Log a copy with the payment password hash masked
            JSONObject logRequest = new JSONObject(sendRequest.toString());
            logRequest.getJSONObject("lorlario").put("paypass", "***");
            Logger.log(TAG, "gold_exchange_cash String=" + logRequest.toString());
            Logger.log(TAG, "gold_exchange_cash url address=" + url);
            jsonString = ProtocolUtil.requestAndDecode(sendRequest.toString(),url);
        } catch (Exception e) {
            e.printStackTrace();
            jsonString = "Send Message Error!";
            Logger.log(TAG, "gold_exchange_cash msg Exception" + e.getMessage());
        }
        return jsonString;
    }

}
