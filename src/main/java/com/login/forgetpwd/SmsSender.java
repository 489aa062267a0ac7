/*
 * Sends a reset-password SMS request through ApiClient.getResetPass on an AsyncTask and passes the
 * server response to an optional ResultListener. send checks connectivity first and shows a toast
 * instead of sending when offline. Retries go through retryHandler, and cancel removes a pending
 * retry and cancels the running task.
 */
package com.login.forgetpwd;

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
 * 发送短信
 */

public class SmsSender {

    private SendTask sendTask;
    private ResultListener resultListener;
    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
    private String phoneNumber;
    private String countryCode;
    private String sendContent;
    private Handler retryHandler;
    /**
     * Only ever incremented and never reset, so the five-retry limit covers the whole life of one
     * SmsSender, not each call to send.
     */
    private int retryCount = 0;

    public interface ResultListener {
        void onResult(String result);
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public SmsSender(String phone, String countryCode, String sendContent) {
        this.phoneNumber = phone;
        this.countryCode = countryCode;
        this.sendContent = sendContent;
        // new Handler() binds to the constructing thread's looper. The sender must therefore be
        // built on a thread that has one, and retries run on that thread.
        retryHandler = new Handler();
    }

    /**
     * 请求服务器，发送短信
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            sendTask = new SendTask();
            // Each call starts a new task and overwrites sendTask, so cancel reaches only the
            // latest task.
            sendTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancel() {
        // The queued retry is removed first, so it cannot start a new task after cancel.
        retryHandler.removeCallbacks(retryRunnable);
        if (sendTask != null)
            sendTask.cancel(true);
    }

    /**
     * 在此类中请求网络，获取结果
     */
    class SendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        protected String requestInBackground(Void... params) {
            return baiduPush.getResetPass(phoneNumber, countryCode, sendContent);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * 处理请求结果
         *
         * @param result
         */
        protected void handleResult(String result) {
            // Runs on the main thread from onPostExecute, so the listener is called there. A null
            // result ends processing with no retry.
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            try {
                // Decoding is used only for the log line. The raw string is what is matched and
                // passed on.
                Logger.log("TAG", "result=" + URLDecoder.decode(result, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A result containing "return" goes to the listener. "SEND_MSG_ERROR" triggers a new
            // send after 100 ms, at most five times. Anything else is dropped silently.
            if (result.contains("return")) {
                if (resultListener != null) {
                    resultListener.onResult(result);
                }
            } else if (result.contains("SEND_MSG_ERROR") && ++retryCount <= 5) {
                retryHandler.postDelayed(retryRunnable, 100);
            }
        }
    }

    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // send checks the network again, so a retry while offline shows the toast and ends the
            // retry chain.
            send();
        }
    };
}
