/*
 * Sends one bindCard call through ApiClient on an AsyncTask and reports to optional success and
 * error listeners on the main thread. sendRequest checks the network and starts the task, and
 * onPostExecute hands the reply to handleResult. SEND_MSG_ERROR replies are retried by posting
 * resendRunnable after one second, up to a shared count of five, after which the error listener
 * gets sendError. Other replies are parsed as JSON: action bind_card with a nested return code of
 * 200 means success, and anything else passes the return text to the error listener.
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

public class BindCardRequest {
    public interface BindCardSuccessListener {
        void onSuccess(String result);
    }

    public interface BindCardErrorListener {
        void onError(String error);
    }

    private BindCardSuccessListener successListener;
    private BindCardErrorListener errorListener;
    private BindCardTask task;
    private String tag = "BindCardAsync";
    /**
     * Shared by every attempt and never reset here, so successes counted earlier reduce the
     * resends left for a later SEND_MSG_ERROR.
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

    public BindCardRequest(String requestPart1, String requestPart2, String requestPart3,
                           String requestPart4, String requestPart5,String requestPart6){
        this.requestPart1 = requestPart1;
        this.requestPart2 = requestPart2;
        this.requestPart3 = requestPart3;
        this.requestPart4 = requestPart4;
        this.requestPart5 = requestPart5;
        this.requestPart6 = requestPart6;

        // Handler created on the constructing thread's Looper. Delayed resends run there, which is
        // why the constructor needs a Looper thread.
        handler = new Handler();
    }

    public void setSuccessListener(BindCardSuccessListener listener) {
        successListener = listener;
    }

    public void setErrorListener(BindCardErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Re-entered by resendRunnable. If the network drops in between, the chain ends with a toast
     * and "sendError".
     */
    public  void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new BindCardTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelRequest() {
        if(task != null){
            // Only the latest task is held. Cancelling it stops its onPostExecute, so listeners
            // stay silent, while a resend already posted to the handler stays queued.
            task.cancel(true);
        }
    }

    class BindCardTask extends AsyncTask<Void,Object,String>{
        /**
         * Runs on the background thread; the whole server call completes here, off the main
         * thread.
         */
        protected String doInBackground(Void... params) {
            return callApi(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String callApi(Void... params){
            String result = server.bindCard(requestPart1,requestPart2,requestPart3,requestPart4,requestPart5,
                    requestPart6);
            return result;
        }

        protected void handleResult (String s) {
            super.onPostExecute(s);
            LogUtils.warnTagged(tag, "BindCardAsync result:" + s);
            // The increment comes first. After five SEND_MSG_ERROR replies the count is 5 and a
            // resend is still posted; the sixth makes it 6 and ends the chain with sendError.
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
                if (action.equals("bind_card")) {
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
