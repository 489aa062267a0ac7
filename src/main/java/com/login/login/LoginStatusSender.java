/*
 * Runs a one-step AsyncTask and calls CompletionCallback.onComplete on the UI thread when it
 * finishes. When no network is available, send() only shows a toast. The request step of
 * StatusTask returns null, so handleResponse gets null and the callback receives no server data.
 */
package com.login.login;

import android.os.AsyncTask;
import android.os.Handler;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class LoginStatusSender {

    private CompletionCallback callback;

    private StatusTask sendTask;

    private String phone;
    private String code;

    private ApiClient baiduPush;

    public void setCallback(CompletionCallback callback) {
        this.callback = callback;
    }

    /**
     * The Handler binds to the constructing thread's Looper, so construct this on a thread that
     * has one.
     */
    public LoginStatusSender(String phone, String code) {
        baiduPush = YjbApplication.getInstance().getBaiduPush();
        this.phone = phone;
        this.code = code;
        handler = new Handler();
    }

    public void send() {
        if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
            return;
        }
        sendTask = new StatusTask();
        sendTask.execute();
    }

    public void cancel() {
        // Cancelling with interruption makes AsyncTask skip onPostExecute, so onComplete does not
        // run for a cancelled task.
        if (sendTask != null) {
            sendTask.cancel(true);
        }
    }

    private Handler handler;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
        }
    };

    class StatusTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String sendRequest(Void... params) {
            return null;
        }

        protected void handleResponse(String result) {
            super.onPostExecute(result);
            // There is no null check here, so setCallback must be called before the task
            // completes.
            callback.onComplete();
        }
    }

    public interface CompletionCallback {
        void onComplete();
    }
}
