/*
 * Sends one askEntrust call through ApiClient on an AsyncTask and delivers the outcome to optional
 * success and error listeners on the main thread. sendRequest starts the task only when the
 * network is up, and onPostExecute routes the response to handleResult. When the server answers
 * with SEND_MSG_ERROR, resendRunnable is posted one second later and calls sendRequest again,
 * sharing retryCount and the listeners across attempts. Otherwise the JSON must name action
 * ask_entrust and carry a return code of 200 for the success listener; every other reply goes to
 * the error listener.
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

public class AskEntrustRequest {
    public interface AskEntrustSuccessListener {
        void onSuccess(String result);
    }

    public interface AskEntrustErrorListener {
        void onError(String error);
    }

    private AskEntrustSuccessListener successListener;
    private AskEntrustErrorListener errorListener;
    private AskEntrustTask task;
    private String tag = "AskEntrustAsync";
    /**
     * Counts each handled response, success or not. It is only ever incremented, so one object
     * gets five resends over its whole life.
     */
    private int retryCount = 0;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String requestPart1;
    private String requestPart2;
    private String requestPart3;
    private String requestPart4;
    private String requestPart5;
    private String requestPart6;
    private Handler handler;

    public AskEntrustRequest(String requestPart1, String requestPart2, String requestPart3,
                             String requestPart4, String requestPart5,String requestPart6){
        this.requestPart1 = requestPart1;
        this.requestPart2 = requestPart2;
        this.requestPart3 = requestPart3;
        this.requestPart4 = requestPart4;
        this.requestPart5 = requestPart5;
        this.requestPart6 = requestPart6;

        // Bound to the Looper of the thread running the constructor; resendRunnable runs on that
        // thread.
        handler = new Handler();
    }

    public void setSuccessListener(AskEntrustSuccessListener listener) {
        successListener = listener;
    }

    public void setErrorListener(AskEntrustErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Also re-entered by resendRunnable. Without network, only a toast is shown and no listener is
     * told; an offline resend also reports "sendError".
     */
    public void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new AskEntrustTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
            // cancel(true) keeps onPostExecute from running, so no listener fires. Dropping the
            // reference means a second cancelRequest does nothing.
            task = null;
        }
    }

    class AskEntrustTask extends AsyncTask<Void, Object, String> {
        @Override
        protected String doInBackground(Void... params) {
            return callApi(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String callApi(Void... params) {
            return server.askEntrust(requestPart1,requestPart2,requestPart3,requestPart4,
                    requestPart5,requestPart6);
        }

        protected void handleResult(String s) {
            super.onPostExecute(s);
            Logger.log(tag, "AskEntrustAsync jsonString=" + s);
            // Example: with five earlier SEND_MSG_ERROR replies, this reply makes retryCount 6. It
            // fails the <= 5 test and reports sendError instead of resending.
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
                // A reply whose action is not ask_entrust is passed to the error listener as its
                // raw return text.
                if (action.equals("ask_entrust")) {
                    // code comes from the nested return JSON and is compared as a string, so 200
                    // succeeds while any other value fails.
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
