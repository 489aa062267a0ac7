/*
 * Runs one cash-out call through ApiClient.alipayGetCash on an AsyncTask and reports the result on
 * the main thread to whichever listeners are set. The caller sets listeners, then calls
 * sendRequest, and the task's onPostExecute passes the raw response to handleResult. A response
 * containing SEND_MSG_ERROR posts resendRunnable a second later, which re-enters sendRequest, so
 * retryCount, the handler and the listeners are shared by every attempt. Any other response is
 * read as JSON that must carry action unionpay_get_cash and a nested return code of 200 to count
 * as success.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class AlipayGetCashRequest {
    public interface AlipayGetCashSuccessListener {
        void onSuccess(String result);
    }

    public interface AlipayGetCashErrorListener {
        void onError(String error);
    }

    private AlipayGetCashSuccessListener successListener;
    private AlipayGetCashErrorListener errorListener;
    private AlipayGetCashTask task;
    private String tag = "AlipayGetCashAsync";
    /**
     * Posted by handleResult after a SEND_MSG_ERROR reply and run on the handler's thread. Each
     * run goes through sendRequest, which builds a fresh task because an AsyncTask can execute
     * only once.
     */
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
    /**
     * Counts handled responses of every kind, not only errors. Nothing here resets it, so all
     * sends through one object share the resend budget.
     */
    private int retryCount;
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String requestPart1;
    private String requestPart2;
    private String requestPart3;
    private String requestPart4;
    private String requestPart5;
    private String requestPart6;
    private String requestPart7;
    private Handler handler;

    public AlipayGetCashRequest(String requestPart1, String requestPart2, String requestPart3,
                                String requestPart4, String requestPart5, String requestPart6, String requestPart7){
        this.requestPart1 = requestPart1;
        this.requestPart2 = requestPart2;
        this.requestPart3 = requestPart3;
        this.requestPart4 = requestPart4;
        this.requestPart5 = requestPart5;
        this.requestPart6 = requestPart6;
        this.requestPart7 = requestPart7;
        // The no-argument Handler binds to the constructing thread's Looper, so build this object
        // on a thread that has one, normally the main thread.
        handler = new Handler();
    }

    public void setSuccessListener(AlipayGetCashSuccessListener listener) {
        successListener = listener;
    }

    public void setErrorListener(AlipayGetCashErrorListener listener) {
        errorListener = listener;
    }

    /**
     * This is also the resend entry point. Without network, only a toast is shown and neither
     * listener is called; an offline resend also reports "sendError".
     */
    public  void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new AlipayGetCashTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelRequest() {
        if (task != null) {
            // A cancelled AsyncTask skips onPostExecute, so neither listener hears about it.
            task.cancel(true);
        }
    }

    class AlipayGetCashTask extends AsyncTask<Void, Object, String> {

        @Override
        protected String doInBackground(Void... params) {
            return callApi(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String callApi(Void... params){
            return server.alipayGetCash(requestPart1,requestPart2,requestPart3,requestPart4,requestPart5,requestPart6,
                    requestPart7);
        }

        protected void handleResult(String s){
            super.onPostExecute(s);
            LogUtils.warnTagged(tag, "AlipayGetCashAsync jsonString=" + s);
            // Counted before the check. The first SEND_MSG_ERROR makes it 1, and replies 1 through
            // 5 each post a resend. The sixth reports sendError, so there are at most six
            // attempts, about a second apart.
            retryCount ++;
            if(!TextUtils.isEmpty(s) && s.contains("SEND_MSG_ERROR")){
                if(retryCount <= 5){
                    handler.postDelayed(resendRunnable,1*1000);
                } else {
                    Log.e(tag, "重发失败......提示用户信息发送失败");
                    if(errorListener != null){
                        errorListener.onError("sendError");
                    }
                }
            } else {
                String action = JsonHelper.getString2(s, "action");
                String returnMsg = JsonHelper.getString2(s, "return");
                Log.e(tag, "return=" + returnMsg);
                if (action.equals("unionpay_get_cash")) {
                    // The return field holds nested JSON. Its code is matched as the string 200,
                    // and that same return text is what either listener receives.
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
