/*
 * Requests bill info from the server (action "get_bill_info") on an AsyncTask and resends it after
 * one second while the reply looks unusable, up to a fixed limit. send() checks connectivity and
 * starts a new BillInfoTask. That task runs requestBillInfo on a worker thread and passes the
 * reply to handleResult. handleResult either posts resendTask on the shared handler, which calls
 * send() again, or reports one final outcome to a callback. retryCount and handler carry over
 * between attempts, and cancel() stops both the task and any pending resend.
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
 * 获取账单流水信息详情接口
 */
public class BillInfoFetcher {
    private static final String TAG = "GetTransferDetailAsync";
    private String userInfo;
    private String phoneInfo;
    private String username;
    private String accountId;
    private String url;
    private static final String ACTION = "get_bill_info";
    /**
     * Incremented once per handled reply and not reset in this class, so it spans the first
     * attempt and every resend of this instance.
     */
    public int retryCount;
    /**
     * Made without a Looper argument, so it binds to the Looper of the thread that builds the
     * fetcher, and resends run on that thread. It is set to null after a final outcome or
     * cancel().
     */
    private Handler handler;
    /**
     * Goes back through send(), so every resend re-checks the network. With no network it reports
     * "noNetwork" and the loop stops without changing retryCount.
     */
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };
    /**
     * Holds only the latest task; each send() replaces it, so cancel() reaches only the most
     * recent attempt.
     */
    private BillInfoTask task;
    /**
     * Both callbacks are optional; when one is unset, the outcome meant for it is dropped.
     */
    private BillInfoSuccessCallback successCallback;
    private BillInfoErrorCallback errorCallback;

    public BillInfoFetcher(String username, String accountId, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.accountId = accountId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessCallback(BillInfoSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(BillInfoErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * A new task is made per call because an AsyncTask instance can run only once. Without network
     * the error callback gets "noNetwork" synchronously, and no request goes out.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new BillInfoTask();
            task.execute();
        } else if (errorCallback != null) {
            SoftReference<BillInfoErrorCallback> errorCallbackRef = new SoftReference<BillInfoErrorCallback>(errorCallback);
            errorCallbackRef.get().onError("noNetwork");

        }
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so handleResult is skipped.
     * Clearing the handler also drops a resend that is already queued.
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

    /**
     * Runs on the background thread. Sends {"action":"get_bill_info","lorlario":{username,
     * account_id, user_info, phone_info, md5_key}}. Any exception becomes "Send Message Error!",
     * which handleResult retries.
     */
    private String requestBillInfo(String username, String accountId, String userInfo, String phoneInfo, String url) {
        String result = "";
        //向服务器请求数据！
        JSONObject lorlario = new JSONObject();
        try {
            lorlario.put("username", username);
            lorlario.put("account_id", accountId);
            lorlario.put("user_info", userInfo);
            lorlario.put("phone_info", phoneInfo);
            // md5_key is recomputed on each attempt from the same userInfo and phoneInfo sent in
            // this object, plus a fixed string.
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

    class BillInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        protected String doRequest(Void... params) {
            return requestBillInfo(username, accountId, userInfo, phoneInfo, url);

        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);


        }

        /**
         * Example: the first reply makes retryCount 1, and replies 1 to 5 that need a resend each
         * post resendTask after 1000 ms. The sixth such reply (5 < 6) goes to the error callback
         * as "sendError", so at most six requests go out.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Counted before any check; after five attempts, a result that would be resent is
            // reported as "sendError".
            retryCount++;
            // An empty reply skips every resend check and goes straight to parsing below.
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // needResend is the OR of the four resend tests that follow. If the two drift
                // apart, replies past the limit could keep being resent, or be reported as
                // "sendError" instead of parsed.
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
                        SoftReference<BillInfoErrorCallback> errorCallbackRef = new SoftReference<BillInfoErrorCallback>(errorCallback);
                        errorCallbackRef.get().onError("sendError");

                    }
                    return;
                }
                //resend msg
                if (code == -1) {
                    // A return.code of -1, read here as an int, is retried on the shared handler
                    // after 1000 ms.
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                if (result.equals("No address associated with hostname") || result.contains
                        ("MySQL")) {
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                // A reply with no "action" text anywhere, such as a plain error string, is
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

            // resultReturn is the "return" member as text; both callbacks receive it rather than
            // the full reply.
            String action = JsonHelper.getString(result, "action");
            String resultReturn = JsonHelper.getString(result, "return");
            Logger.log(TAG, "return=" + resultReturn);
            // ACTION.equals(action) is false for a null action, so a reply with a missing or
            // different action goes to the error report below.
            if (ACTION.equals(action)) {
                String code = JsonHelper.getString(resultReturn, "code");
                // Success requires return.code to be the string "200"; any other or missing code
                // goes to the error callback with resultReturn.
                if ("200".equals(code)) {
                    if (successCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<BillInfoSuccessCallback> successCallbackRef = new SoftReference<BillInfoSuccessCallback>(successCallback);
                        successCallbackRef.get().onSuccess(resultReturn);
                    }
                } else {
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<BillInfoErrorCallback> errorCallbackRef = new SoftReference<BillInfoErrorCallback>(errorCallback);
                        errorCallbackRef.get().onError(resultReturn);
                    }
                }
                return;
            }
            // Reached on an action mismatch; the error callback gets the "return" text of that
            // reply.
            if (errorCallback != null) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                SoftReference<BillInfoErrorCallback> errorCallbackRef = new SoftReference<BillInfoErrorCallback>(errorCallback);
                errorCallbackRef.get().onError(resultReturn);
            }

        }

    }


    public interface BillInfoSuccessCallback {
        void onSuccess(String result);
    }

    /**
     * Receives "noNetwork", "sendError", or the "return" text of a rejected or mismatched reply.
     */
    public interface BillInfoErrorCallback {
        void onError(String result);
    }

}
