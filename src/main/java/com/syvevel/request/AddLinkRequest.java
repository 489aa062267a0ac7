/*
 * Runs one add-link call with eight string arguments on a background AsyncTask and reports the
 * parsed reply through two optional callbacks. sendRequest starts a fresh task. onPostExecute runs
 * on the main thread and either calls a callback or, if the reply contains SEND_MSG_ERROR, posts
 * resendRunnable to call sendRequest again a second later. One counter spans all those tasks and
 * caps the resends.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import com.json.JsonHelper;

public class AddLinkRequest {

    private String requestArg1, requestArg2, requestArg3, requestArg4, requestArg5, requestArg6, requestArg7, requestArg8;
    private AddLinkSuccessCallback successCallback;
    private AddLinkErrorCallback errorCallback;
    private AddLinkTask task;
    /**
     * Never reset, so it counts replies across every task this instance runs, including resends.
     */
    private int attemptCount = 0;
    private String tag = "AddLinkAsync";

    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendRequest();
        }
    };
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    /**
     * Made in the constructor, so it binds to the constructing thread's Looper and resends run
     * there.
     */
    private Handler handler;


    public AddLinkRequest(String requestArg1, String requestArg2, String requestArg3, String requestArg4, String requestArg5, String requestArg6, String requestArg7, String requestArg8) {
        this.requestArg1 = requestArg1;
        this.requestArg2 = requestArg2;
        this.requestArg3 = requestArg3;
        this.requestArg4 = requestArg4;
        this.requestArg5 = requestArg5;
        this.requestArg6 = requestArg6;
        this.requestArg7 = requestArg7;
        this.requestArg8 = requestArg8;
        handler = new Handler();
    }

    public void setSuccessCallback(AddLinkSuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(AddLinkErrorCallback callback) {
        this.errorCallback = callback;
    }

    /**
     * A new task is built each time because an AsyncTask can execute only once. Offline, only a
     * toast is shown and no callback fires.
     */
    public void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new AddLinkTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so no callback fires for it.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    class AddLinkTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return server.addLink(requestArg1, requestArg2, requestArg3, requestArg4, requestArg5, requestArg6, requestArg7, requestArg8);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "AddLinkAsync jsonString=" + jsonString);
            attemptCount++;
            // An empty or null reply skips the retry branch and ends in a callback, not a resend.
            if (TextUtils.isEmpty(jsonString) || !jsonString.contains("SEND_MSG_ERROR")) {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnArgs = JsonHelper.getString2(jsonString, "return");
                Log.e(tag, "return=" + returnArgs);
                // Success needs the add_link action and code 200 in the return object. Anything
                // else passes the raw return string to the error callback.
                if (action.equals("add_link") && "200".equals(JsonHelper.getString2(returnArgs, "code"))) {
                    if (successCallback != null)
                        successCallback.onSuccess(returnArgs);
                } else {//其他异常
                    if (errorCallback != null) {
                        errorCallback.onError(returnArgs);
                    }
                }

            } else {//服务端异常  Trying to resending
                // Worked count: marker replies one to five each schedule a resend. The sixth makes
                // the count 6, which reports "sendError" and stops.
                if (attemptCount > 5) {
                    Log.e(tag, "重发失败......提示用户信息发送失败");
                    if (errorCallback != null) {
                        errorCallback.onError("sendError");  //服务端异常，重发超出限制次数
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);  //隔一秒发送
                }
            }
        }
    }


    public interface AddLinkSuccessCallback {
        public void onSuccess(String result);
    }

    public interface AddLinkErrorCallback {
        public void onError(String error);
    }

}
