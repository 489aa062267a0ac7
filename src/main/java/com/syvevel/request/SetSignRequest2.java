/*
 * Sends one checkSign call through ApiClient on an AsyncTask, inserting the class constant signKey
 * between the fourth and fifth caller values, and reports the reply to optional listeners on the
 * main thread. sendRequest starts the task only when the network is up; otherwise it just toasts.
 * A SEND_MSG_ERROR reply posts resendRunnable a second later, up to five resends tracked by
 * retryCount, after which the error listener gets sendError. Other replies must carry action
 * check_sign and a nested return code of 200 to reach the success listener.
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

public class SetSignRequest2 {
    /**
     * Fixed value passed as the fifth argument of checkSign on every attempt.
     */
    private static final String signKey = "SIGN_KEY_PLACEHOLDER";
    public interface SetSignSuccessListener {
        void onSuccess(String result);
    }

    public interface SetSignErrorListener {
        void onError(String error);
    }

    private SetSignSuccessListener successListener;
    private SetSignErrorListener errorListener;
    private SetSignTask task;
    private String tag = "SetSignAsynck";
    /**
     * Raised once per handled reply of any kind and never reset in this class.
     */
    private int retryCount = 0;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            // No network recheck follows. If the resend finds the device offline, sendRequest only
            // toasts and neither listener is called.
            sendRequest();
        }
    };

    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String requestPart1;
    private String requestPart2;
    private String requestPart3;
    private String requestPart4;
    private String requestPart5;
    private Handler handler;

    public SetSignRequest2(String requestPart1, String requestPart2, String requestPart3,
                          String requestPart4, String requestPart5){
        this.requestPart1 = requestPart1;
        this.requestPart2 = requestPart2;
        this.requestPart3 = requestPart3;
        this.requestPart4 = requestPart4;
        this.requestPart5 = requestPart5;

        // Delayed resends run on the Looper of whichever thread built this object.
        handler = new Handler();
    }

    public void setSuccessListener(SetSignSuccessListener listener) {
        successListener = listener;
    }

    public void setErrorListener(SetSignErrorListener listener) {
        errorListener = listener;
    }

    public void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new SetSignTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelRequest() {
        if (task != null) {
            // A cancelled task skips onPostExecute, so neither listener hears about it.
            task.cancel(true);
        }
    }

    class SetSignTask extends AsyncTask<Void, Object, String> {
        @Override
        protected String doInBackground(Void... params) {
            return callApi(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String callApi(Void... params){
            return server.checkSign(requestPart1,requestPart2,requestPart3,
                    requestPart4,signKey,requestPart5);
        }

        protected void handleResult(String s) {
            super.onPostExecute(s);
            LogUtils.info(" check_sign result:" + s);
            // With five earlier SEND_MSG_ERROR replies the count reaches 6 here, so the sixth such
            // reply reports sendError rather than resending.
            retryCount ++;
            if (!TextUtils.isEmpty(s) && s.contains("SEND_MSG_ERROR")) {
                if(retryCount <= 5){
                    handler.postDelayed(resendRunnable,1*1000);
                } else {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if(errorListener != null){
                        errorListener.onError("sendError");
                    }
                }
            }  else {
                String action = JsonHelper.getString2(s, "action");
                String returnMsg = JsonHelper.getString2(s, "return");
                Logger.log(tag, "return=" + returnMsg);
                // Any action other than check_sign sends the return text to the error listener, as
                // does a code other than 200.
                if (action.equals("check_sign")) {
                    String code = JsonHelper.getString2(returnMsg, "code");
                    if ("200".equals(code)) {
                        if (successListener != null) {
                            successListener.onSuccess(returnMsg);
                        }
                    } else {
                        if (errorListener != null) {
                            errorListener.onError(returnMsg);
                        }
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onError(returnMsg);
                    }
                }
            }
        }
    }
}
