/*
 * Asks the server, through the application's ApiClient, for the username linked to a phone number,
 * and retries when the response mentions SEND_MSG_ERROR. sendVerifyCode checks connectivity, then
 * runs a VerifyCodeTask whose background call returns a JSON string. handleResponse reads "action"
 * and "return" and routes a code of "200" to UsernameCallback and other outcomes to
 * VerifyCallback. Retries post resendRunnable 100 ms later, and it calls sendVerifyCode again.
 */
package com.syvevel.im.module.register;

import android.os.AsyncTask;
import android.os.Handler;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

/**
 * 校验验证码的类
 */
public class VerifyCodeSender {

    private ApiClient pushApi;
    private VerifyCodeTask verifyTask;
    private String verifyType, phone, countryCode, deviceType, logTag = "CheckVerifyHu";
    private UsernameCallback usernameCallback;
    private VerifyCallback verifyCallback;
    private Handler handler;
    /**
     * Never reset, so the retry budget covers the whole life of the instance, not each
     * sendVerifyCode call.
     */
    private int retryCount = 0;

    public interface UsernameCallback {
        public void onUsernameFound(String res);
    }

    public interface VerifyCallback {
        public void onVerifyResult(String res);
    }

    public VerifyCodeSender(String countryCode, String phone, String verifyType, String deviceType) {
        this.countryCode = countryCode;
        this.phone = phone;
        this.verifyType = verifyType;
        this.deviceType = deviceType;
        // Binds to the constructing thread's looper, so the object must be built on a thread that
        // has one.
        this.handler = new Handler();
        pushApi = YjbApplication.getInstance().getBaiduPush();
    }

    public void setUsernameCallback(UsernameCallback usernameCallback) {
        this.usernameCallback = usernameCallback;
    }

    public void setVerifyCallback(VerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    public void sendVerifyCode() {
        // 检查网络是否连接
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // A fresh task on every call; the field keeps only the latest, which is the one
            // cancelRequest cancels.
            verifyTask = new VerifyCodeTask();
            verifyTask.execute();
        } else {
            // When offline, only a toast appears and no callback is invoked, so a retry chain ends
            // here.
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelRequest() {
        handler.removeCallbacks(resendRunnable);
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }
    }

    class VerifyCodeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestVerifyCode(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String requestVerifyCode(Void... args) {
            String result = pushApi.getUsernameByPhone(countryCode, phone, verifyType, deviceType);
            return result;
        }

        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(logTag, "GetVerifyCodeAsync jsonString=" + jsonString);
            String operationResult = JsonHelper.getString2(jsonString, "action");
            String resultObject = JsonHelper.getString2(jsonString, "return");
            Logger.log(logTag, "return=" + resultObject);
            if (operationResult.equals("get_username_by_phone")) {
                String resultCode = JsonHelper.getString2(resultObject, "code");
                if ("200".equals(resultCode)) {
                    if (usernameCallback != null) {
                        usernameCallback.onUsernameFound(resultObject);
                    }
                } else if (jsonString.contains("SEND_MSG_ERROR") && ++retryCount <= 5) {
                    handler.postDelayed(resendRunnable, 100);
                } else {
                    if (verifyCallback != null) {
                        verifyCallback.onVerifyResult(resultObject);
                    }
                }
            } else if (jsonString != null && jsonString.contains("SEND_MSG_ERROR") && ++retryCount <= 5) {
                handler.postDelayed(resendRunnable, 100);
            } else {
                // If no callback is set, the result is dropped.
                if (verifyCallback != null) {
                    verifyCallback.onVerifyResult(resultObject);
                }
            }
        }
    }

    /**
     * Runs on the handler's thread and starts a fresh task through sendVerifyCode, which checks
     * connectivity again.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendVerifyCode();
        }
    };
}
