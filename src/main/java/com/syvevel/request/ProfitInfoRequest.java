/*
 * Fetches the get_profit_info result for four caller strings on a background thread and reports it
 * to optional listeners. startRequest starts a new ProfitInfoTask when the network is up, and the
 * task's reply reaches handleResult on the main thread. There, a reply containing SEND_MSG_ERROR
 * is resent through retryHandler after one second until retryCount passes five. Any other reply is
 * settled by its "action" and the "code" inside "return".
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

public class ProfitInfoRequest {

    private ProfitInfoTask task;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private String logTag = "GetProfitInfoAsync";
    /**
     * Counts every handled result for this instance and is only incremented, so earlier results
     * use up part of the resend limit.
     */
    private int retryCount = 0;
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler retryHandler;
    /**
     * Runs after the retry delay and starts a new attempt through startRequest, which checks the
     * network again; offline, it reports "sendError".
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            startRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };

    public ProfitInfoRequest(String arg1, String arg2, String arg3,String arg4) {
        requestArg1 = arg1;
        requestArg2 = arg2;
        requestArg3 = arg3;
        requestArg4 = arg4;
        // new Handler() uses the current thread's Looper, so construct this object on a thread
        // that has one.
        retryHandler = new Handler();
    }


    class ProfitInfoTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            String jsonString = runInBackground(params);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String runInBackground(Void... params) {
            // Blocking call on the AsyncTask worker thread; the four fields are passed in
            // constructor order.
            String jsonString = pushService.getProfitInfo(requestArg1, requestArg2, requestArg3,requestArg4);
            return jsonString;
        }

        protected void handleResult(String result) {
            // Runs AsyncTask's base onPostExecute rather than the override, so handleResult is not
            // re-entered.
            super.onPostExecute(result);
            // Unlike the sibling requests, the raw reply is not logged here; only the "return"
            // part is logged below.
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                // Counting from zero, error replies one to five schedule a resend and the sixth (6
                // > 5) reports "sendError" instead.
                if (retryCount > 5) {
                    Logger.info(logTag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                    return;
                }

                retryHandler.postDelayed(resendRunnable, 1000);
                return;
            }
            String action = JsonHelper.getString2(result, "action");
            String retString = JsonHelper.getString2(result, "return");
            Logger.info(logTag, "return=" + retString);
            // onSuccess receives the "return" string when action is "get_profit_info" and that
            // string's "code" is "200"; any other reply passes the same string to onFailure.
            if (action.equals("get_profit_info") && "200".equals(JsonHelper.getString2(retString, "code"))) {
                if (successListener != null) {
                    successListener.onSuccess(retString);
                }
            } else {
                if (failureListener != null) {
                    failureListener.onFailure(retString);
                }
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String response);
    }

    public interface FailureListener {
        void onFailure(String response);
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    private String requestArg1;
    private String requestArg2;
    private String requestArg3;
    private String requestArg4;


    /**
     * When offline, only a toast appears and no listener is called, although a resend that finds
     * no network does report "sendError".
     */
    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new ProfitInfoTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }

    /**
     * The task reference is kept after cancelling, so repeated calls cancel the same finished or
     * cancelled task.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

}
