/*
 * Issues a system red-packet send through ApiClient on an AsyncTask and reports back via optional
 * success and failure callbacks. The eleven constructor strings are held until sendRequest starts
 * a SendSystemRedpacketTask. Its background step makes the blocking ApiClient.sendSystemRedpacket
 * call, and its main-thread step, handleResult, classifies the reply. A reply containing
 * SEND_MSG_ERROR is retried through the Handler one second later, up to a limit kept in
 * retryCount. Any other reply is parsed as JSON and succeeds only for action add_hongbao with a
 * return code of 200.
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

public class SendSystemRedpacket {
    private String logTag = "SendSystemRedpacketAsync";
    private SendSystemRedpacketTask task;
    /**
     * Forwarded unchanged, in this order, to ApiClient.sendSystemRedpacket on every attempt,
     * resends included.
     */
    private String arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11;
    /**
     * Private and never reset, so one instance posts at most five resends over its lifetime.
     */
    private int retryCount = 0;
    private Handler handler;

    private  ApiClient pushService = YjbApplication.getInstance().getBaiduPush();

    /**
     * Posted by handleResult. If the device is offline when it fires, sendRequest only shows a
     * toast, so the failure callback is told "sendError" here.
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

    public SendSystemRedpacket(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9, String arg10, String arg11) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        this.arg7 = arg7;
        this.arg8 = arg8;
        this.arg9 = arg9;
        this.arg10 = arg10;
        this.arg11 = arg11;
        // Binds to the constructing thread's Looper, which must exist; delayed resends execute on
        // that thread.
        handler = new Handler();
    }

    /**
     * Starts a new task each time, as an AsyncTask cannot be executed twice. When offline it shows
     * a toast and no callback runs.
     */
    public void sendRequest() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());
        if (isNetworkAvailable) {
            //利用异步任务请求网络
            task = new SendSystemRedpacketTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * A resend already queued on the Handler is not cancelled by this.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class SendSystemRedpacketTask extends AsyncTask<Void, Boolean, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return request(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String request(Void... arg0) {
            String jsonString = pushService.sendSystemRedpacket(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11);
            return jsonString;
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
           LogUtils.warnTagged(logTag,"SendSystemRedpacketAsync jsonString="+jsonString);
            // Counts every reply, not only errors. Example: five SEND_MSG_ERROR replies push it to
            // 5, and each schedules a resend; a sixth makes it 6, so failure gets "sendError".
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
                Logger.log(logTag, "return=" + str);
                // A reply for any other action is reported as a failure with the return string.
                if (action.equals("add_hongbao")) {

                    String code = JsonHelper.getString2(str, "code");
                    if ("200".equals(code)) {
                        if(null!=successCallback){
                            successCallback.onSuccess(str);
                        }
                    }else {
                        if(null!=failureCallback){
                            failureCallback.onFailure(str);
                        }
                    }
                }else {
                    if(null!=failureCallback){
                        failureCallback.onFailure(str);
                    }
                }
            }
        }
    }
}
