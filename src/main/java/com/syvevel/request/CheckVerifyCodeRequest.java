/*
 * Sends a verify-code check to the server on a background AsyncTask and reports the outcome to one
 * of two listeners on the UI thread. The six constructor strings are passed through the ApiClient
 * taken from the application instance. Callers set the listeners and then call send(); the task's
 * onPostExecute hands the raw reply to handleResponse. A reply containing SEND_MSG_ERROR posts
 * resendRunnable to the handler, which calls send() again one second later, and retryCount is
 * shared by every attempt of this instance. Once a final outcome is reached and a listener is set,
 * the handler is emptied and dropped.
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

import java.lang.ref.SoftReference;

/**
 * @title 校验验证码
 */
public class CheckVerifyCodeRequest {
    /**
     * Log tag for this request, also read by the inner task.
     */
    private String tag = "CheckVerifyCodeAsync";
    private CheckVerifyCodeSuccessListener successListener;
    private CheckVerifyCodeErrorListener errorListener;
    private CheckVerifyCodeTask task;
    /**
     * Posted by handleResponse for a resend and run on the handler's thread. With no network,
     * send() only shows a toast, so the error listener is also given "sendError" here.
     */
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onResult("sendError");
            }
        }
    };
    /**
     * Counts handled replies across all resends and is never reset, so one instance allows at most
     * five resends in total.
     */
    public int retryCount = 0;
    private ApiClient serverApi;
    private String info1;
    private String info2;
    private String info3;
    private String info4;
    private String info5;
    private String info6;
    private Handler handler;

    /**
     * The Handler binds to the calling thread's Looper, so the object must be built on a thread
     * that has one, normally the main thread. Resends then run on that thread.
     */
    public CheckVerifyCodeRequest(String info1, String info2, String info3, String info4, String info5, String info6) {
        serverApi = YjbApplication.getInstance().getBaiduPush();
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;
        this.info5 = info5;
        this.info6 = info6;
        handler = new Handler();
    }

    public void setSuccessListener(CheckVerifyCodeSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(CheckVerifyCodeErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Checks connectivity first; without a network no task starts and no listener is called from
     * here. Each call builds a new task, because an AsyncTask instance can execute only once.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new CheckVerifyCodeTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }

    /**
     * Stops the running task and drops any resend already posted to handler.
     */
    public void cancel() {
        // The handler is set to null once a final result has been delivered, hence the check.
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
        }
        if (task != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so handleResponse
            // does not run for it.
            task.cancel(true);
        }
    }

    public interface CheckVerifyCodeSuccessListener {
        void onResult(String response);
    }

    public interface CheckVerifyCodeErrorListener {
        void onResult(String response);
    }


    class CheckVerifyCodeTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread; the ApiClient call returns the server's reply as a string.
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String requestServer(Void... params) {
            return serverApi.checkVerifyCode(info1, info2, info3, info4, info5, info6);
        }

        /**
         * Runs on the UI thread. Worked count: the first reply makes retryCount 1. If every reply
         * carries SEND_MSG_ERROR, replies 1 to 5 each post a resend, and the sixth (count 6) ends
         * with "sendError", so at most six requests are made.
         */
        protected void handleResponse(String jsonString) {
            // Calls AsyncTask's own onPostExecute, not this task's override, so there is no
            // recursion.
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "GetAuthInfoAsync jsonString=" + jsonString);
            retryCount = retryCount+1;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    //重发超过5次仍未成功，提示用户信息发送失败
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            // Drops every pending resend before reporting, so no later send()
                            // follows the final error.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The errorListener field still holds the listener strongly, so get()
                        // returns it here.
                        SoftReference<CheckVerifyCodeErrorListener> errorListenerHardReference = new SoftReference<CheckVerifyCodeErrorListener>(errorListener);
                        errorListenerHardReference.get().onResult("sendError");
                    }
                } else {
                    //1秒后重发
                    handler.postDelayed(resendRunnable, 1 * 1000);
                }
            } else {
                // The reply is read as JSON whose "action" names the call and whose "return" holds
                // a nested value with a "code".
                String action = JsonHelper.getJsonValue(jsonString, "action");
                String response = JsonHelper.getJsonValue(jsonString, "return");
                Logger.log(tag, "return=" + response);
                // Success needs both the matching action and code "200" inside "return". Any other
                // reply passes its "return" value to the error listener.
                if (action.equals("check_verify_code") && "200".equals(JsonHelper.getJsonValue(response, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<CheckVerifyCodeSuccessListener> successListenerHardReference = new SoftReference<CheckVerifyCodeSuccessListener>(successListener);
                        successListenerHardReference.get().onResult(response);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<CheckVerifyCodeErrorListener> errorListenerHardReference = new SoftReference<CheckVerifyCodeErrorListener>(errorListener);
                        errorListenerHardReference.get().onResult(response);
                    }
                }
            }
        }


    }
}
