/*
 * Requests a password-reset verification code for one phone number and country code through the
 * application's ApiClient, in an AsyncTask off the main thread. send() starts a task only when the
 * network is up. Each reply either reaches the listener, schedules a retry through handler and
 * retryRunnable, or is dropped. cancel() stops the latest task and any pending retry.
 */
package com.syvevel.im.module.forgetpwd;

import android.os.AsyncTask;
import android.os.Handler;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 请求重置密码验证码
 */
public class CodeSender {

    private String phoneNumber;
    private String countryCode;
    private CodeSendTask task;
    private CodeSender.CodeResultListener listener;
    private Handler handler;
    /**
     * Counts retries over the whole life of this sender and is never reset, so later send() calls
     * share the same retry budget.
     */
    private int retryCount = 0;
    private ApiClient apiClient = YjbApplication.getInstance().getBaiduPush();

    public void setListener(CodeSender.CodeResultListener listener) {
        this.listener = listener;
    }

    public CodeSender(String phoneNumber, String countryCode) {
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        // Handler() binds to the looper of the constructing thread, so build the sender on the
        // main thread; retries then run there.
        handler = new Handler();
    }

    // 返回 SEND_MSG_ERROR 时重新发送
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // send() checks the network again, so a retry made while offline shows the toast
            // instead of sending a request.
            send();
        }
    };

    // 发送信息
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            // Each call makes a new task because an AsyncTask can execute only once; task keeps
            // only the latest one.
            task = new CodeSendTask();
            task.execute();
        } else {
            // 提示无网络
            ToastUtils.showLongToast(YjbApplication.getInstance(),R.string.net_error_tip);
        }
    }

    /**
     * Cancels the latest task and any retry already posted to handler.
     */
    public void cancel() {
        handler.removeCallbacks(retryRunnable);
        if (task != null) {
            task.cancel(true);
        }
    }

    class CodeSendTask extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... v) {
            return requestVerifyCode();
        }

        protected String requestVerifyCode(Void... v) {
            String result = null;
            result = apiClient.getResetPassVerify(phoneNumber, countryCode);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            try {
                Logger.log("TAG", "result=" + URLDecoder.decode(result, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Only replies containing "return" reach the listener. SEND_MSG_ERROR schedules a
            // retry, at most five times; any other reply is dropped without notice.
            if (result.contains("return")) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }else if (result.contains("SEND_MSG_ERROR") && ++retryCount <= 5){
                // From 0, the sixth SEND_MSG_ERROR reply makes retryCount 6 and stops, so at most
                // six requests go out. A reply holding both strings reaches the listener, since
                // "return" is tested first.
                handler.postDelayed(retryRunnable,100);
            }
        }
    }

    /**
     * onResult runs on the main thread and gets the raw reply, not the URL-decoded text that is
     * logged.
     */
    public interface CodeResultListener{
        public void onResult(String result);
    }

}
