/*
 * Runs the set_alipay_info call through ApiClient on an AsyncTask and reports the reply through
 * optional success and failure callbacks. sendRequest starts a task whose background step passes
 * the six constructor strings to ApiClient.setAlipayInfo; handleResult then runs on the main
 * thread. A reply containing SEND_MSG_ERROR is resent one second later via resendRunnable while
 * retryCount stays at 5 or below. Otherwise the reply is parsed as JSON, and success needs all
 * three of a non-empty action, an action equal to set_alipay_info, and a nested code of 200.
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

/**
 * 设置支付宝信息
 */
public class SetAlipayInfo {
    private String logTag = "SetAlipayInfoAsynckTask";
    private SetAlipayInfoTask task;
    private String arg1, arg2, arg3, arg4, arg5, arg6;
    private Handler handler;
    /**
     * Incremented on every handled reply and never reset, so the instance gets at most five
     * resends in total.
     */
    private int retryCount = 0;
    private  ApiClient pushService = YjbApplication.getInstance().getBaiduPush();


    /**
     * When this fires while offline, sendRequest just shows a toast, so this reports "sendError"
     * to the failure callback.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureCallback != null) {
                failureCallback.onFailure("sendError");
            }
        }
    };

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(FailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    private SuccessCallback successCallback;
    private FailureCallback failureCallback;

    public interface SuccessCallback {
        public void onSuccess(String result);
    }

    public interface FailureCallback {
        public void onFailure(String reason);
    }


    public SetAlipayInfo(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        // Ties resends to the Looper of the constructing thread, so that thread must have one.
        handler = new Handler();
    }

    /**
     * Creates a new task on each call because an AsyncTask is single-use. When offline, only a
     * toast is shown and neither callback is called.
     */
    public void sendRequest() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());
        if (isNetworkAvailable) {
            //利用异步任务请求网络
            task = new SetAlipayInfoTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Leaves any resend already posted to the Handler in place.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class SetAlipayInfoTask extends AsyncTask<Void, Boolean, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return request(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String request(Void... arg0) {
            String jsonString = pushService.setAlipayInfo(arg1, arg2, arg3, arg4, arg5, arg6);
            return jsonString;
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
           LogUtils.info(" set_alipay_info result:" +jsonString);
            // Example: the first SEND_MSG_ERROR reply sets it to 1 and posts a resend; the sixth
            // sets it to 6, which is beyond 5, and failure receives "sendError".
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.log(logTag, "重发失败......提示用户信息发送失败");
                    if(null!=failureCallback){
                        failureCallback.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
            }else {
                String action = JsonHelper.getString2(jsonString, "action");
                String str = JsonHelper.getString2(jsonString, "return");
                // The code is read from the nested return payload before action is checked, and
                // both are logged.
                String code = JsonHelper.getString2(str,"code");
                Logger.log(logTag, "return=" + str);
                Logger.log(logTag,"return2="+code);
                // The success callback receives the nested return string rather than the full
                // reply.
                if (!TextUtils.isEmpty(action) && action.equals("set_alipay_info") && code.equals("200")) {
                    if (null != successCallback) {
                        successCallback.onSuccess(str);
                    }
                } else {
                    if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(resendRunnable, 100);
                    } else if (null != failureCallback) {
                        failureCallback.onFailure(str);
                    }
                }
            }
        }
    }
}
