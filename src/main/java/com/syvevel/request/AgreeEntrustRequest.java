/*
 * Runs one agree-entrust call with five string arguments on a background AsyncTask and reports the
 * parsed reply through two optional callbacks. sendRequest starts a fresh task when the network is
 * up. onPostExecute runs on the main thread and picks success or error. When the reply contains
 * SEND_MSG_ERROR it instead posts resendRunnable one second later, until the counter passes 5 and
 * "sendError" is reported.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import com.json.JsonHelper;
import com.log.Logger;

public class AgreeEntrustRequest {

    private  String requestArg1, requestArg2, requestArg3, requestArg4, requestArg5;
    private AgreeEntrustSuccessCallback successCallback;
    private AgreeEntrustErrorCallback errorCallback;
    private AgreeEntrustTask task;
    /**
     * Defaults to 0 and is never reset, so it spans every resend of this instance.
     */
    private int attemptCount;
    private String tag = "AgreeEntrustAsync";

    /**
     * Posted only from onPostExecute. Going through sendRequest means each resend builds a new
     * task and rechecks the network.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorCallback != null) {
                errorCallback.onError("sendError");
            }
        }
    };
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    /**
     * Bound to the Looper of the constructing thread, which must have one; resend posts run on
     * that thread.
     */
    private Handler handler;


    public AgreeEntrustRequest( String requestArg1, String requestArg2, String requestArg3, String requestArg4, String requestArg5) {
        this.requestArg1 = requestArg1;
        this.requestArg2 = requestArg2;
        this.requestArg3 = requestArg3;
        this.requestArg4 = requestArg4;
        this.requestArg5 = requestArg5;
        handler = new Handler();
    }

    public void setSuccessCallback(AgreeEntrustSuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(AgreeEntrustErrorCallback callback) {
        this.errorCallback = callback;
    }

    /**
     * Offline, only a toast is shown and neither callback fires; an offline resend
     * also reports "sendError".
     */
    public void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // A new AsyncTask is built every time, because an instance can execute only once.
            task = new AgreeEntrustTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Clearing task after cancel(true) leaves nothing to cancel twice. A cancelled AsyncTask skips
     * onPostExecute, so no callback fires.
     */
    public void cancelRequest() {
        if (task != null){
            task.cancel(true);
            task=null;
        }
    }

    class AgreeEntrustTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return server.agreeEntrust(requestArg1, requestArg2, requestArg3, requestArg4, requestArg5);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            Logger.log(tag, "AgreeEntrustAsync jsonString=" + jsonString);
            attemptCount++;
            // The retry branch needs a non-empty reply containing the marker. An empty or null
            // reply is parsed and ends in a callback.
            if (TextUtils.isEmpty(jsonString) || !jsonString.contains("SEND_MSG_ERROR")) {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnArgs = JsonHelper.getString2(jsonString, "return");
                Logger.log(tag,"return=" + returnArgs);
                // Both the agree_entrust action and code 200 inside the return object mean
                // success. Anything else sends the raw return string to the error callback, and
                // "200".equals stops a missing code from throwing.
                if (action.equals("agree_entrust") && "200".equals(JsonHelper.getString2(returnArgs, "code"))) {
                    if (successCallback != null)
                        successCallback.onSuccess(returnArgs);
                } else {//其他异常
                    if (errorCallback != null) {
                        errorCallback.onError(returnArgs);
                    }
                }

            } else {//服务端异常  Trying to resending
                attemptCount++;
                if (attemptCount > 5) {
                    Logger.log(tag,"重发失败......提示用户信息发送失败");
                    if (errorCallback != null) {
                        errorCallback.onError("sendError");  //服务端异常，重发超出限制次数
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);  //隔一秒发送
                }
            }
        }
    }


    public interface AgreeEntrustSuccessCallback {
        public void onSuccess(String result);
    }

    public interface AgreeEntrustErrorCallback {
        public void onError(String error);
    }

}
