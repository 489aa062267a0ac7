/*
 * Runs one validate-id call with six string arguments on a background AsyncTask and reports the
 * parsed reply through two optional callbacks. sendRequest starts a fresh task only when the
 * network is up. onPostExecute runs on the main thread and resends a second later when the reply
 * contains SEND_MSG_ERROR; otherwise it delivers a final result. Before a final result reaches a
 * non-null callback, all pending handler posts are removed and the handler is set to null.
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

import java.lang.ref.SoftReference;

public class ValidateIdRequest {

    private  String requestArg1, requestArg2, requestArg3, requestArg4, requestArg5, requestArg6;
    private ValidateIdSuccessCallback successCallback;
    private ValidateIdErrorCallback errorCallback;
    private ValidateIdTask task;
    /**
     * Never reset, so it counts replies across every resend of this instance.
     */
    private int attemptCount = 0;
    private String tag = "ValidateIdAsync";

    /**
     * Each resend re-enters sendRequest, which builds a new task and rechecks the network.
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
     * Made on the constructing thread, whose Looper must exist. It is set to null once a final
     * result reaches a callback.
     */
    private Handler handler;


    public ValidateIdRequest(String requestArg1, String requestArg2, String requestArg3, String requestArg4, String requestArg5, String requestArg6) {
        this.requestArg1 = requestArg1;
        this.requestArg2 = requestArg2;
        this.requestArg3 = requestArg3;
        this.requestArg4 = requestArg4;
        this.requestArg5 = requestArg5;
        this.requestArg6 = requestArg6;
        handler = new Handler();
    }

    public void setSuccessCallback(ValidateIdSuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(ValidateIdErrorCallback callback) {
        this.errorCallback = callback;
    }

    /**
     * Offline, only a toast is shown and no callback fires; a resend that finds no network reports
     * "sendError".
     */
    public void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // An AsyncTask executes only once, so each call builds a new one.
            task = new ValidateIdTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so no callback fires for it; the task field keeps
     * the reference.
     */
    public void cancelRequest() {
        if (task != null)
            task.cancel(true);
    }

    class ValidateIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return server.validateId(requestArg1, requestArg2, requestArg3,  requestArg4,  requestArg5,  requestArg6);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag,"ValidateIdAsync jsonString=" + jsonString);
            attemptCount++;
            // An empty or null reply skips the retry branch and is parsed, ending in a callback
            // rather than a resend.
            if (TextUtils.isEmpty(jsonString) || !jsonString.contains("SEND_MSG_ERROR")) {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnArgs = JsonHelper.getString2(jsonString, "return");
                Logger.log(tag,"return=" + returnArgs);
                // Success needs the validate_id action and code 200 inside the return object.
                // Anything else gives the error callback the raw return string.
                if (action.equals("validate_id") && "200".equals(JsonHelper.getString2(returnArgs, "code"))) {
                    if (successCallback != null) {
                        if (handler!=null){
                            // Passing null drops every pending message and runnable on this
                            // handler, including a queued resendRunnable.
                            handler.removeCallbacksAndMessages(null);
                            handler=null;
                        }
                        // The field still holds the callback strongly, so get() returns it right
                        // away.
                        SoftReference<ValidateIdSuccessCallback> pointer=new SoftReference<ValidateIdSuccessCallback>(successCallback);
                        pointer.get().onSuccess(returnArgs);
                    }
                } else {//其他异常
                    if (errorCallback != null) {
                        if (handler!=null){
                            handler.removeCallbacksAndMessages(null);
                            handler=null;
                        }
                        SoftReference<ValidateIdErrorCallback> pointer=new SoftReference<ValidateIdErrorCallback>(errorCallback);
                        pointer.get().onError(returnArgs);
                    }
                }

            } else {//服务端异常  Trying to resending
                // Worked count: marker replies one to five post resends. The sixth makes the count
                // 6 and reports "sendError" instead.
                if (attemptCount > 5) {
                    Logger.log(tag,"重发失败......提示用户信息发送失败");
                    if (errorCallback != null) {
                        if (handler!=null){
                            handler.removeCallbacksAndMessages(null);
                            handler=null;
                        }
                        SoftReference<ValidateIdErrorCallback> pointer=new SoftReference<ValidateIdErrorCallback>(errorCallback);
                        pointer.get().onError("sendError");  //服务端异常，重发超出限制次数
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);  //隔一秒发送
                }
            }
        }
    }


    public interface ValidateIdSuccessCallback {
        public void onSuccess(String result);
    }

    public interface ValidateIdErrorCallback {
        public void onError(String error);
    }

}
