/*
 * Sends one checkPayPassword call through ApiClient on an AsyncTask and reports the reply once, on
 * the main thread, to optional success and error listeners. sendRequest has no network check and
 * no retry path: a SEND_MSG_ERROR reply maps straight to sendError. Otherwise the reply is JSON
 * that must name action check_pay_password and carry a nested return code of 200 to reach the
 * success listener; all other replies hand the return text to the error listener. Each callback is
 * preceded by emptying the handler's queue and nulling it.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

public class CheckPayPwdRequest {
    /**
     * Public tally of replies handled, raised by one per handleResult call regardless of outcome.
     */
    public int responseCount;
    public interface CheckPayPwdSuccessListener {
        void onSuccess(String result);
    }

    public interface CheckPayPwdErrorListener {
        void onError(String error);
    }

    private CheckPayPwdSuccessListener successListener;
    private CheckPayPwdErrorListener errorListener;
    private CheckPayPwdTask task;
    private String tag = "CheckPayPwdAsynckTask";
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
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

    public CheckPayPwdRequest(String requestPart1, String requestPart2, String requestPart3,
                              String requestPart4, String requestPart5){
        this.requestPart1 = requestPart1;
        this.requestPart2 = requestPart2;
        this.requestPart3 = requestPart3;
        this.requestPart4 = requestPart4;
        this.requestPart5 = requestPart5;
        // Created on the constructing thread's Looper. It is emptied and set to null by the first
        // reply that reaches a listener.
        handler = new Handler();
    }

    public void setSuccessListener(CheckPayPwdSuccessListener listener) {
        successListener = listener;
    }

    public void setErrorListener(CheckPayPwdErrorListener listener) {
        errorListener = listener;
    }

    public void sendRequest() {
        // Each call builds a new task and overwrites the field, so cancelRequest only reaches the
        // latest one.
        task = new CheckPayPwdTask();
        task.execute();
    }

    public void cancelRequest() {
        if (task != null) {
            // cancel(true) may interrupt the call. A cancelled task skips onPostExecute, so
            // neither listener is called.
            task.cancel(true);
        }
    }


    class CheckPayPwdTask extends AsyncTask<Void, Object, String> {

        @Override
        protected String doInBackground(Void... params) {
            return callApi(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String callApi(Void... params){
            return server.checkPayPassword(requestPart1,requestPart2,requestPart3,requestPart4,requestPart5);
        }

        protected void handleResult(String s) {
            super.onPostExecute(s);
            LogUtils.warnTagged(tag, "get_push jsonString=" + s);
            // Counted before any branching, so even replies that no listener receives raise the
            // count.
            responseCount ++;
            if (!TextUtils.isEmpty(s) && s.contains("SEND_MSG_ERROR")) {
                Logger.log(tag, "......提示用户信息发送失败");
                if(errorListener != null){
                    // Handler cleanup only happens when a listener is set; with no error listener
                    // the handler stays as it is.
                    if(handler != null){
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    errorListener.onError("sendError");
                }
            }  else {
                String action = JsonHelper.getString2(s, "action");
                String returnMsg = JsonHelper.getString2(s, "return");
                Logger.log(tag, "return=" + returnMsg);
                if (action.equals("check_pay_password")) {
                    // The return field is nested JSON. Its code must equal the string 200, and the
                    // same return text is passed on either way.
                    String code = JsonHelper.getString2(returnMsg, "code");
                    if ("200".equals(code)) {
                        if (successListener != null) {
                            if(handler != null){
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            successListener.onSuccess(returnMsg);
                        }
                    } else {
                        if (errorListener != null) {
                            if(handler != null){
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            errorListener.onError(returnMsg);
                        }
                    }
                } else {
                    if (errorListener != null) {
                        if(handler != null){
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        errorListener.onError(returnMsg);
                    }
                }
            }

        }
    }
}
