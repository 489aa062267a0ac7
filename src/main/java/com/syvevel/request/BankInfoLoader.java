/*
 * Loads bank card info from the server in a background BankInfoTask. It passes the "return" part
 * of the reply to a success or failure listener. fetch() starts the task only when a network is
 * available. handleResponse logs the reply, then does one of three things: it resends through
 * retryTask on the handler, reports success when action is "get_bank_info" and code is "200", or
 * reports failure. retryCount is shared by all attempts and is not reset, so it limits resends
 * over the loader's whole life.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.log.Logger;

/**
 * 获取银行卡信息Async
 */
public class BankInfoLoader {

    private String requestParam1;
    private String requestParam2;
    private String requestParam3;
    private String requestParam4;

    private String tag = "GetBankInfoAsync";
    /**
     * Incremented once per handled reply, whether it succeeds, fails or is resent.
     */
    private int retryCount = 0;
    /**
     * Resends via fetch(); if the network is gone, fetch() shows its toast and the failure
     * listener also gets "sendError".
     */
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            fetch();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
    private ApiClient serverApi;
    private Handler handler;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private BankInfoTask task;

    public BankInfoLoader(String requestParam1, String requestParam2, String requestParam3, String requestParam4) {
        this.serverApi = YjbApplication.getInstance().getBaiduPush();
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        this.requestParam4 = requestParam4;
        // new Handler() binds to the constructing thread's Looper, which must exist; resends run
        // on that thread.
        this.handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    /**
     * Each call builds a new BankInfoTask since one AsyncTask can execute only once.
     */
    public void fetch(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new BankInfoTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancelling stops onPostExecute for that task, so no listener is called for it.
     */
    public void cancelFetch() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class BankInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResponse(jsonString);
        }

        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "GetBankInfoAsync jsonString=" + jsonString);


            // Trace: the first reply makes it 1. Error replies at counts 1 to 5 resend after 1000
            // ms, and the sixth error reports "sendError", so at most six requests are sent.
            retryCount++;
            if(!TextUtils.isEmpty(jsonString)&&jsonString.contains("SEND_MSG_ERROR")){
                if (retryCount > 5){
                    Logger.log(tag, "\u91cd\u53d1\u5931\u8d25......\u63d0\u793a\u7528\u6237\u4fe1\u606f\u53d1\u9001\u5931\u8d25");

                    if(failureListener!=null){
                        failureListener.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(retryTask,1000);
                }
            }else {

                // action and returnStr are read from the top-level JSON, while the code check
                // looks inside the "return" object.
                String action = JsonHelper.getString2(jsonString, "action");
                String returnStr = JsonHelper.getString2(jsonString, "return");
                Logger.log(tag, "return=" + returnStr);
                if (action.equals("get_bank_info") &&
                        "200".equals(JsonHelper.getString2(returnStr, "code"))) {
                    if(successListener!=null){
                        successListener.onSuccess(returnStr);
                    }
                }else {
                    if(jsonString != null && jsonString.contains("SEND_MSG_ERROR")){
                        handler.postDelayed(retryTask, 100);
                    } else {
                        if (failureListener != null) {
                            // The failure listener receives the "return" part, not the full reply.
                            failureListener.onFailure(returnStr);
                        }
                    }
                }
            }


        }

        protected String requestInBackground(Void... params) {
            // Runs on the worker thread with the four constructor arguments in order.
            return serverApi.getBankInfo(requestParam1, requestParam2, requestParam3, requestParam4);
        }
    }

    public interface SuccessListener {
        void onSuccess(String jsonString);
    }

    public interface FailureListener {
        void onFailure(String jsonString);
    }
}
