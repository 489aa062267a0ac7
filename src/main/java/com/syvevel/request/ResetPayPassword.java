/*
 * Submits a pay-password reset through ApiClient off the main thread and hands the outcome to
 * optional callbacks. Construction stores six strings and a Handler; sendRequest then starts a
 * ResetPayPasswordTask. The task's background step calls ApiClient.resetPayPassword, and its
 * post-execute step runs handleResult. Replies containing SEND_MSG_ERROR are resent after one
 * second through resendRunnable until retryCount passes 5. Other replies count as success only
 * when action is reset_pay_password and the code inside the return object equals the string 200;
 * everything else goes to the failure callback with that return string.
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

public class ResetPayPassword {
    private String logTag = "ResetPayPasswordAsync";
    private ResetPayPasswordTask task;
    private String arg1, arg2, arg3, arg4, arg5;
    private  ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    /**
     * Shared by the original request and every resend. It is counted per handled reply and never
     * reset in this class; it is public, so callers can inspect or clear it.
     */
    public int retryCount;
    /**
     * Bound to the Looper of the thread that runs the constructor; the resend delays are scheduled
     * on it.
     */
    private Handler handler;private String arg6;

    /**
     * When offline, sendRequest just shows a toast, so this check adds the "sendError" failure the
     * caller would otherwise never get.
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

    public interface SuccessCallback {
        public void onSuccess(String result);
    }

    public interface FailureCallback {
        public void onFailure(String reason);
    }

    private SuccessCallback successCallback;
    private FailureCallback failureCallback;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(FailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    public ResetPayPassword(String arg1, String arg2, String arg3, String arg4, String arg5,String arg6) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        handler = new Handler();
    }

    /**
     * A fresh task is needed per call, since an AsyncTask runs at most once. With no network, the
     * request is dropped without any callback.
     */
    public void sendRequest() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());
        if (isNetworkAvailable) {
            //利用异步任务请求网络
            task = new ResetPayPasswordTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Does not remove a pending resendRunnable from the Handler.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class ResetPayPasswordTask extends AsyncTask<Void, Boolean, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            return request(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String request(Void... arg0) {
            String jsonString = pushService.resetPayPassword(arg1, arg2, arg3, arg4, arg5,arg6);
            return jsonString;
        }

        /**
         * Runs on the main thread. Example: with retryCount starting at 0, five SEND_MSG_ERROR
         * replies each post a resend (counts 1 to 5); the sixth makes it 6 and reports
         * "sendError".
         */
        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            Logger.log(logTag, " jsonString=" + jsonString);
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
                if (action.equals("reset_pay_password")) {

                    // The status sits one level down, inside the return payload.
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
