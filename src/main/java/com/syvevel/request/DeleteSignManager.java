/*
 * Calls ApiClient.deleteSign with the stored user, info and sign-key values on an
 * android.os.AsyncTask, and reports the outcome to two optional callbacks. sendDeleteSign starts a
 * task only when the network is up; otherwise it only shows a toast. The task's post-execute step
 * reads the reply. A reply containing SEND_MSG_ERROR is resent through a Handler, which reruns
 * sendDeleteSign, until retryCount passes five. Listeners are read only when a reply arrives, so
 * they should be set before sending.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class DeleteSignManager {

    private String signKey;
    private String logTag = "DeleteSignAsync";
    private DeleteSignAsync deleteTask;
    private SuccessCallback successListener;
    private ResultCallback resultListener;
    private String userId;
    private String userInfo;
    private String phoneInfo;
    private ApiClient baiduPush;
    private Handler handler;
    /**
     * Counts every reply this instance handles, successes included. Nothing resets it, so the
     * limit of five covers the whole life of the object.
     */
    private int retryCount = 0;

    /**
     * Posted by handleResult after an error reply. sendDeleteSign does nothing but show a toast
     * when offline, so here the offline case is reported as sendError and no further resend is
     * scheduled.
     */
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendDeleteSign();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && resultListener != null) {
                resultListener.onResult("sendError");
            }
        }
    };

    public DeleteSignManager(String userId, String userInfo, String phoneInfo, String signKey) {
        baiduPush = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.signKey = signKey;
        // A Handler built with no argument binds to the looper of the thread running this
        // constructor, so resends run on that thread and that thread must have a looper.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setResultListener(ResultCallback resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Each call creates a fresh task because an AsyncTask can execute only once. deleteTask keeps
     * only the newest task, and that is the one cancelDeleteSign reaches.
     */
    public void sendDeleteSign() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            deleteTask = new DeleteSignAsync();
            deleteTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelDeleteSign() {
        if (deleteTask != null) {
            // cancel(true) may interrupt the background call. A cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so handleResult and its resends are skipped
            // for that task.
            deleteTask.cancel(true);
        }
    }

    class DeleteSignAsync extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, and the returned string is delivered to
            // onPostExecute on the main thread.
            return requestDeleteSign(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String requestDeleteSign(Void... params) {
            return baiduPush.deleteSign(userId, userInfo, phoneInfo, signKey);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info("DeleteSignAsync result:" + result);

            // Example: on a fresh instance, error replies one to five set retryCount to 1 through
            // 5, and each schedules a resend one second later. The sixth sets it to 6 and reports
            // sendError.
            retryCount++;
            // Retry after a delay until more than five attempts have failed
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.debug(logTag, "重发失败......提示用户信息发送失败");
                    if(resultListener != null){
                        resultListener.onResult("sendError");
                    }
                } else {
                    // One second between attempts. The runnable re-enters sendDeleteSign; if the
                    // network is gone by then, it reports "sendError".
                    handler.postDelayed(resendRunnable, 1000);
                }

            } else {
                // The reply is read as JSON with an action field and a return object whose code
                // field gives the outcome.
                String action = JsonHelper.getString2(result, "action");
                String returnValue = JsonHelper.getString2(result, "return");
                String code = JsonHelper.getString2(returnValue, "code");

                Log.e(logTag, "return=" + returnValue);
                Log.e(logTag, "return2=" + code);

                // Success needs action del_sign together with code 200, and the success callback
                // receives the whole return object as a string.
                if (!TextUtils.isEmpty(action) && action.equals("del_sign") && code.equals("200")) {
                    if (successListener != null) {
                        successListener.onSuccess(returnValue);
                    }
                } else if (result != null && result.contains("SEND_MSG_ERROR")) {
                    handler.postDelayed(resendRunnable, 100);
                } else {
                    // Any other reply passes the return value, not the raw reply, to the result
                    // callback.
                    if (resultListener != null) {
                        resultListener.onResult(returnValue);
                    }
                }
            }
        }

    }


    /**
     * Receives sendError after the last resend or when offline at resend time, and otherwise the
     * server's return value.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }
}
