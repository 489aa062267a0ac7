/*
 * Loads the bank list from the server in a background BankListTask. It gives the "return" part of
 * the reply to a success or failure listener. handleResponse resends through retryTask on the
 * handler while the reply holds "SEND_MSG_ERROR", stopping at the sixth such reply. A null reply
 * goes straight to the failure listener as null. Success needs action "get_bank_list" and code
 * "200" inside "return". retryCount counts every handled reply and nothing resets it.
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
 * 获取银行列表
 */
public class BankListLoader {

    private String requestParam1;
    private String requestParam2;
    private String requestParam3;

    private String tag = "GetBankListAsync";
    private int retryCount = 0;
    /**
     * Posted only after an error reply; fetch() creates a new task, and if no network is found the
     * failure listener also gets "sendError".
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
    private BankListTask task;

    public BankListLoader(String requestParam1, String requestParam2, String requestParam3) {
        this.serverApi = YjbApplication.getInstance().getBaiduPush();
        this.requestParam1 = requestParam1;
        this.requestParam2 = requestParam2;
        this.requestParam3 = requestParam3;
        // The handler is tied to the constructing thread's Looper, so build the loader on such a
        // thread.
        this.handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    /**
     * A new BankListTask is made per call because an AsyncTask runs only once.
     */
    public void fetch(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new BankListTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Affects only the latest task; a cancelled AsyncTask does not reach onPostExecute, so no
     * listener fires.
     */
    public void cancelFetch() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class BankListTask extends AsyncTask<Void, Void, String> {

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
            LogUtils.warnTagged(tag, "get_push jsonString=" + jsonString);

            // Trace: the first reply sets it to 1. Error replies at counts 1 to 5 resend after
            // 1000 ms, and the sixth reports "sendError", so at most six requests are made.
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

                // A null reply skips parsing and reaches the failure listener as null, while an
                // empty string goes on to parsing.
                if (jsonString == null) {
                    if (failureListener != null) {
                        failureListener.onFailure(null);
                    }
                    return;
                }
                // action comes from the top level, and the code is read from inside the "return"
                // object.
                String action = JsonHelper.getString2(jsonString, "action");
                String returnStr = JsonHelper.getString2(jsonString, "return");
                Logger.log(tag, "return=" + returnStr);
                if (action.equals("get_bank_list") &&
                        "200".equals(JsonHelper.getString2(returnStr, "code"))) {
                    if(successListener!=null){
                        successListener.onSuccess(returnStr);
                    }
                }else {
                    if(jsonString.contains("SEND_MSG_ERROR")){
                        handler.postDelayed(retryTask, 100);
                    } else {
                        if (failureListener != null) {
                            // Failure carries the "return" part, not the whole reply.
                            failureListener.onFailure(returnStr);
                        }
                    }
                }
            }

        }

        protected String requestInBackground(Void... params) {
            // Runs off the UI thread with the three constructor arguments in order.
            return serverApi.getBankList(requestParam1, requestParam2, requestParam3);
        }
    }

    public interface SuccessListener {
        void onSuccess(String jsonString);
    }

    public interface FailureListener {
        void onFailure(String jsonString);
    }
}
