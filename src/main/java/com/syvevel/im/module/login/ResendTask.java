/*
 * Holds a phone and zone and runs a RunTask AsyncTask whose completion calls the Callback's
 * onComplete on the main thread. send checks connectivity first and, when offline, only shows a
 * toast, so onComplete does not fire. resendRunnable calls send again whenever it is posted to the
 * Handler. The task's background step returns null, so onComplete gets no result data.
 */
package com.syvevel.im.module.login;

import android.os.AsyncTask;
import android.os.Handler;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class ResendTask {

    private String phone,zone;
    private RunTask sendTask;
    private Callback callback;
    private Handler handler;
    private ApiClient pushClient = YjbApplication.getInstance().getBaiduPush();
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {

            LogUtils.info("resend msg...");
            send();

        }
    };

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The Handler binds to the Looper of the thread that builds this object, so construction must
     * happen on a thread that has one.
     */
    public ResendTask(String phone, String zone) {

        this.phone = phone;
        this.zone = zone;
        handler = new Handler();
    }

    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            sendTask = new RunTask();
            sendTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Stops only the current task; a cancelled AsyncTask skips onPostExecute, so onComplete does
     * not fire for it.
     */
    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
        }
    }

    class RunTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread and passes the result to onResult.
            onResult(result);
        }

        protected String doRequest(Void... params) {
            return null;
        }

        /**
         * setCallback must be called before the task finishes, since onComplete is called here
         * without a null check.
         */
        protected void onResult(String result) {
            super.onPostExecute(result);

            callback.onComplete();
        }
    }

    public interface Callback {
        void onComplete();
    }
}
