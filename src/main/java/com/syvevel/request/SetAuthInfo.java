/*
 * Sends the set_auth_info call through ApiClient in the background and reports its outcome through
 * optional success and failure callbacks. Nine constructor strings are kept until sendRequest
 * starts a SetAuthInfoTask. The task's background step calls ApiClient.setAuthInfo, and its
 * main-thread step, handleResult, decides what to do with the reply. A reply containing
 * SEND_MSG_ERROR is retried one second later through resendRunnable on the Handler, until
 * retryCount exceeds 5. Other replies are parsed as JSON: the action field picks the branch, and
 * the code inside the return payload decides success.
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

public class SetAuthInfo {
    private String logTag = "SetAuthInfoAsync";
    private SetAuthInfoTask task;
    /**
     * Handed to ApiClient.setAuthInfo in this order on every attempt, including resends.
     */
    private String arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9;
    /**
     * Counts all handled replies for this instance and is never reset, which limits the posted
     * one-second resends to five.
     */
    private int retryCount = 0;
    private Handler handler;
    private  ApiClient pushService = YjbApplication.getInstance().getBaiduPush();


    /**
     * If the device is offline when this fires, sendRequest only shows a toast, so this adds a
     * "sendError" failure and the caller still hears back.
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


    public SetAuthInfo(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        this.arg7 = arg7;
        this.arg8 = arg8;
        this.arg9 = arg9;
        // Resends run on the Looper of the thread that constructs this object, which must have
        // one.
        handler = new Handler();
    }

    /**
     * A new task is created on each call, since an AsyncTask can execute only once. When offline,
     * the request is skipped with a toast and no callback.
     */
    public void sendRequest() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());
        if (isNetworkAvailable) {
            //利用异步任务请求网络
            task = new SetAuthInfoTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Does not remove a resend already posted to the Handler.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class SetAuthInfoTask extends AsyncTask<Void, Boolean, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return request(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String request(Void... arg0) {
            String jsonString = pushService.setAuthInfo(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
            return jsonString;
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
           LogUtils.warnTagged(logTag,"SetAuthInfoAsync jsonString="+jsonString);
            // Example: a sixth SEND_MSG_ERROR reply brings this to 6, which is over 5, so failure
            // gets "sendError"; the five before it each posted a resend.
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
                // Callbacks get this nested return string, not the full reply.
                String str = JsonHelper.getString2(jsonString, "return");
                Logger.log(logTag, "return=" + str);
                if (action.equals("set_auth_info")) {

                    String code = JsonHelper.getString2(str, "code");
                    // The code is compared as the string "200", so a null code counts as failure.
                    if ("200".equals(code)) {
                        if(null!=successCallback){
                            successCallback.onSuccess(str);
                        }
                    }else {
                        if (jsonString.contains("SEND_MSG_ERROR")) {
                            handler.postDelayed(resendRunnable, 100);
                        } else if (null != failureCallback) {
                            failureCallback.onFailure(str);
                        }
                    }
                }else {
                    if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(resendRunnable, 100);
                    } else if(null!=failureCallback){
                        failureCallback.onFailure(str);
                    }
                }
            }
        }
    }
//只有当返回值action为set_auth_info以及return返回值中的code确认为200时返回成功信息
}
