/*
 * Logs in with account, password and device id through a blocking API call on a background
 * AsyncTask and reports the server's return object to a success or error listener on the main
 * thread. login() checks connectivity and starts a fresh task. handleResult retries on a
 * SEND_MSG_ERROR reply through handler and retryRunnable, which calls login() again. Retries stop
 * after five because retryCount is only ever incremented.
 */
package com.syvevel.request;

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

public class LoginRequest {

    private String account;
    private String password;
    private String deviceId;
    private LoginSuccessListener successListener;
    private LoginErrorListener errorListener;
    private String logTag = "ActLoginAsync";
    private Handler handler;
    private LoginTask task;
    /**
     * Public and shared by all attempts on this instance. A reply at count 6 that still carries
     * SEND_MSG_ERROR reports "sendError".
     */
    public int retryCount;
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();

    public LoginRequest(String account, String password, String deviceId) {
        this.account = account;
        this.password = password;
        this.deviceId = deviceId;
        // The retry Handler uses the constructing thread's Looper.
        handler = new Handler();
    }


    public void setSuccessListener(LoginSuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(LoginErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Offline, only a toast is shown and neither listener is called.
     */
    public void login() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new LoginTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * A retry already posted on handler is not removed and will call login() again.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class LoginTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestLogin(params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResult(jsonString);
        }


        protected String requestLogin(Void... params) {
            String result = pushService.actLogin(account, password, deviceId);
            Logger.print(logTag, "result=" + result);
            return result;
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            // Incremented before the check, so the first reply counts as 1.
            retryCount++;
            Logger.print(logTag, "onPostExecute jsonString=" + jsonString);
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
//                resend
                if (retryCount > 5) {
                    Logger.print(logTag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null)
                        errorListener.onError("sendError");
                } else {
                    handler.postDelayed(retryRunnable, 1000L);
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnXwString = JsonHelper.getString2(jsonString, "return");
                Logger.print(logTag, "return=" + returnXwString);
                // The action must be "act_login" before the code is read. A "200" code means
                // success; any other code goes to errorListener with the return string.
                if (action.equals("act_login")) {       //根据接口返回状态码来进行相应操作
                    String code = JsonHelper.getString2(returnXwString, "code");
                    if ("200".equals(code)) {
                        if (successListener != null) {
                            successListener.onSuccess(returnXwString);
                        }
                    } else {
                        if (errorListener != null)
                            errorListener.onError(returnXwString);
                    }
                } else {
                    // A reply for a different action is treated as an error with its return
                    // string.
                    if (errorListener != null)
                        errorListener.onError(returnXwString);
                }
            }

        }
    }


    public interface LoginSuccessListener {
        void onSuccess(String response);
    }

    public interface LoginErrorListener {
        void onError(String error);
    }

    /**
     * When offline, login() only shows a toast, so neither listener fires and the retry chain ends
     * silently.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            login();
        }
    };
}
