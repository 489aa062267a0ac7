/*
 * Sends a login request with zone, phone and verification code on a background AsyncTask and
 * reports the result through success and error callbacks on the main thread. send checks
 * connectivity and starts a SendTask, which calls the application's ApiClient.login; handleResult
 * then inspects the JSON reply. Replies that look like transport or server failures are retried by
 * posting resendRunnable to the Handler after a delay, with retryCount shared by all attempts;
 * once the retry limit is passed the error callback gets "sendError". A reply whose return.code is
 * "200" goes to the success callback, and any other reply to the error callback. cancel stops the
 * running task and any pending retry.
 */
package com.syvevel.im.module.login;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.lang.ref.SoftReference;

public class LoginRequest {

    private SendTask sendTask;
    private String type, user_zone, user_tel,verify_code, imei,url;
    private String tag = "LoginAsyncTask";
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    private Handler handler;
    /**
     * The client is fetched from the application singleton once, when the request object is
     * created.
     */
    private ApiClient pushClient = YjbApplication.getInstance().getBaiduPush();
    /**
     * Runs on the Handler's thread. It calls send again and, if the network is down (so send only
     * shows a toast), reports "sendError" at once instead of waiting for a reply that will never
     * come.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {

            LogUtils.info("resend msg...");
            send();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorCallback != null) {
                errorCallback.onError("sendError");
            }

        }
    };
    /**
     * Counts every reply handled across all retries of this request; it is never reset.
     */
    public int retryCount = 0;

    public LoginRequest(String type, String user_zone, String user_tel, String verify_code, String imei,String url) {

        this.imei = imei;
        this.type = type;
        this.user_zone = user_zone;
        this.user_tel = user_tel;
        this.verify_code = verify_code;
        this.url = url;

        // new Handler() binds to the current thread's Looper, so the request must be built on a
        // thread that has one, such as the main thread.
        handler = new Handler();
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void send() {
        // When offline, no task starts and no callback fires from this method; the user only sees
        // the toast.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            sendTask = new SendTask();
            sendTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
            Logger.log(tag, "");
        }
    }

    public void cancel() {
        if (sendTask != null) {
            // cancel(true) may interrupt the request; a cancelled AsyncTask skips onPostExecute,
            // so handleResult does not run.
            sendTask.cancel(true);
        }
        // handler can be null here after retries run out, which is why it is checked before
        // removing the pending retry.
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
        }
    }

    class SendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }
        @Override
        protected void onPostExecute(String json) {
            handleResult(json);
        }
        protected String doRequest(Void... params) {
            // Runs on the background thread; the returned string reaches onPostExecute on the main
            // thread.
            return pushClient.login(type, user_zone, user_tel, verify_code,url);
        }
        protected void handleResult(String json) {
            super.onPostExecute(json);
            LogUtils.info("send msg result:" + json);
             // Counted before the checks, so the sixth failed reply (retryCount 6) ends the
             // retrying instead of scheduling another.
             retryCount++;

            String ret ="";
            String userId = "";
            // An empty or null reply skips all retry checks and falls through to the parsing
            // below, where only a "200" code reaches the success callback.
            if (!TextUtils.isEmpty(json)) {
                int code = JsonHelper.getNestedInt(json, "return", "code");
                Logger.log(tag,"code="+String.valueOf(code));

                // needResend lists the same four conditions as the retry branches below:
                // getNestedInt returning -1, hostname or MySQL error text, no "action" key, or
                // SEND_MSG_ERROR. The retry limit therefore applies to exactly those cases.
                boolean needResend = -1 == code
                        || json.contains("No address associated with hostname") ||json.contains("MySQL")
                        || !json.contains("action") || json.contains("SEND_MSG_ERROR");
                if (retryCount > 5 && needResend) {
                    Logger.log(tag,"重发失败.......提示用户信息发送失败");
                    if (errorCallback != null) {

                        if (handler != null){
                            // Clearing and dropping the handler discards any queued retry before
                            // the failure is reported.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorCallback> errorCallbackSoftReference = new SoftReference<ErrorCallback>(errorCallback);
                        errorCallbackSoftReference.get().onError("sendError");

                    }
                    return;
                }
                // The branches are checked in order and each one returns, so a reply matching
                // several conditions is retried only once, with the delay of the first match.
                if (-1 == code) {

                    Logger.log(tag,"json 解码错误，解码不到整形数据.可能的原因：解码的是字符串，如无法解析域名，或SQLite error");
                    handler.postDelayed(resendRunnable, 5000);
                    return;
                }

                if (json.contains("No address associated with hostname") ||json.contains("MySQL")) {
                    handler.postDelayed(resendRunnable, 5000);

                    return;
                }
                if (!json.contains("action")){
                    handler.postDelayed(resendRunnable, 5000);
                    return;
                }

                if (json.contains("SEND_MSG_ERROR")) {
                    // Message send errors are retried after 1000 ms; the other retry cases wait
                    // 5000 ms.
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }

            }
            ret = JsonHelper.getString2(json,"return");
            Logger.log(tag,"login return="+JsonHelper.getString2(json,"return"));
            String resultCode = JsonHelper.getString2(ret,"code");
            Logger.log(tag,"code="+resultCode);
            String data = JsonHelper.getString2(ret,"data");
            userId = JsonHelper.getString2(data,"user_id");
            Logger.log(tag,"user_id="+userId);
            // Only the literal string "200" counts as success, and the callback gets the whole
            // reply so the caller parses it again.
            if (!TextUtils.isEmpty(resultCode) && resultCode.equals("200") ) {
                if (successCallback != null){
                    successCallback.onSuccess(json);
                }

            }else{

                if (errorCallback != null) {
                    errorCallback.onError(json);
                }

            }
        }
    }

    public interface SuccessCallback {
        void onSuccess(String json);
    }

    public interface ErrorCallback {
        void onError(String json);
    }
}
