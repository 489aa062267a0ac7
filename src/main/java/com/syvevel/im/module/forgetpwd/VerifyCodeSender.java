/*
 * Sends a password-reset request for a phone number, code and extra value through the
 * application's ApiClient, in an AsyncTask off the main thread. send() starts a task only when the
 * network is up. Each reply either reaches the listener, schedules a retry through handler and
 * retryRunnable, or is dropped. cancel() stops the latest task and any pending retry.
 */
package com.syvevel.im.module.forgetpwd;

import android.os.AsyncTask;
import android.os.Handler;

import com.log.Logger;
import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.net.URLDecoder;

/**
 * 发送重置密码请求
 */
public class VerifyCodeSender {

    private String phoneNumber;
    private String code;
    private String extra;
    private SendTask task;
    private VerifyCodeSender.ResultListener listener;
    private Handler handler;
    /**
     * Counts retries over the whole life of this sender and is never reset, so repeated send()
     * calls share one retry budget.
     */
    private int retryCount = 0;
    private ApiClient apiClient = YjbApplication.getInstance().getBaiduPush();

    public void setListener(VerifyCodeSender.ResultListener listener) {
        this.listener = listener;
    }

    public VerifyCodeSender(String phoneNumber, String code, String extra) {
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.extra = extra;
        // Handler() binds to the looper of the constructing thread, so create the sender on the
        // main thread; retries are posted there.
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
            // A new task is made each time because an AsyncTask runs only once; task keeps only
            // the latest, which is the one cancel() stops.
            task = new SendTask();
            task.execute();
        } else {
            // 提示无网络
            ToastUtils.showLongToast(YjbApplication.getInstance(),R.string.net_error_tip);
        }
    }

    /**
     * Cancels the latest task and removes any retry already posted to handler.
     */
    public void cancel() {
        // Removing the pending retry first keeps a queued retryRunnable from starting a new task
        // after cancel.
        handler.removeCallbacks(retryRunnable);
        if (task != null) {
            task.cancel(true);
        }
    }

    class SendTask extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... v) {
            return requestCode();
        }

        protected String requestCode(Void... v) {
            String result = null;
            result = apiClient.getResetPass(phoneNumber, code,extra);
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
                // Both log lines decode only for logging. Any failure in either decode is caught
                // here and printed, and handling of the reply continues.
                Logger.log("TAG", "result=" + URLDecoder.decode(result, "utf-8"));
                Logger.log("TAG", "result=" + EnCodeOrDecodeUtils.deCode(URLDecoder.decode(result, "utf-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only replies containing "return" reach the listener. SEND_MSG_ERROR schedules a
            // retry, at most five times; any other reply is dropped without notice.
            if (result.contains("return")) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }else if (result.contains("SEND_MSG_ERROR") && ++retryCount <= 5){
                // From 0, the sixth SEND_MSG_ERROR reply makes retryCount 6 and stops retrying, so
                // at most six requests go out. A reply holding both strings reaches the listener,
                // since "return" is tested first.
                handler.postDelayed(retryRunnable,100);
            }
        }

    }

    /**
     * onResult runs on the main thread with the raw reply, not the decoded text that is logged.
     */
    public interface ResultListener {
        public void onResult(String result);
    }
}
