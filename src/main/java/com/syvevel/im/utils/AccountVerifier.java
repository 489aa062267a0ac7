/*
 * Checks on the server whether an account exists, through ApiClient.searchNewFriend run on an
 * AsyncTask, and reports the outcome to optional listeners. verify() starts a task only when the
 * network is available; otherwise it shows a toast and stops. The reply text picks the path:
 * "Success" goes to the success listener, "No this account" goes to the error listener, and
 * anything else, null included, schedules verify() again after 100 ms. The Handler is created in
 * the constructor, so retries post to the Looper of the thread that built this object.
 */
package com.syvevel.im.utils;

import android.os.AsyncTask;
import android.os.Handler;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;

/**
 * 搜索账号
 */
public class AccountVerifier {
    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
    private VerifyTask verifyTask;
    private Handler handler;
    private String accountName;
    private String accountParam;
    private VerifySuccessListener successListener;
    private VerifyErrorListener errorListener;

    public void setSuccessListener(VerifySuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(VerifyErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public AccountVerifier(String searchName, String searchParam){
        this.accountName = searchName;
        this.accountParam = searchParam;
        handler = new Handler();
    }
    public void verify(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            verifyTask = new VerifyTask();
            verifyTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancels only the latest task. A retryRunnable already posted to the handler stays queued and
     * will start a new task.
     */
    public void cancel() {
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }
    }

    class VerifyTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return baiduPush.searchNewFriend(accountName, accountParam);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LogUtils.info("search result:" + result);
            // The checks run in order, so a reply that contains both "Success" and "No this
            // account" counts as success.
            if(result != null && result.contains("Success")){
                if (successListener != null){
                    successListener.onSuccess();
                }
            }else if(result != null && result.contains("No this account")){
                if(errorListener != null){
                    errorListener.onError("No this account");
                }
            }else {
                // The retry goes back through verify(), which checks the network again. If the
                // device is offline by then, the chain ends with a toast and no listener is
                // called.
                handler.postDelayed(retryRunnable, 100);
            }
        }
    }
    /**
     * Shared by every retry of this instance, so posting it several times queues the same
     * runnable.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
                AccountVerifier.this.verify();
        }
    };
    public interface VerifySuccessListener {
        void onSuccess();
    }
    public interface VerifyErrorListener {
        void onError(String error);
    }
}
