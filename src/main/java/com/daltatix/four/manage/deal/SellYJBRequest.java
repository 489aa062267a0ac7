/*
 * Submits a sell request through ApiClient.saleYjb on a background AsyncTask and reports the
 * result to optional callbacks on the constructing thread. executeRequest either starts a new task
 * or shows a toast when offline. The reply's "action" and "return" fields choose between success,
 * a resend 100 ms later and failure. Resends share the Handler and retryCount with cancelRequest,
 * so cancelling also drops a pending resend.
 */
package com.daltatix.four.manage.deal;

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

/**
 * 出售请求
 */
public class SellYJBRequest {

    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
    private Handler handler;
    private SellRequestTask requestTask;
    private SellSuccessCallback successCallback;
    private SellFailureCallback failureCallback;
    /**
     * Seven values kept for every resend; they are sent in the order set in requestServer, not the
     * order declared here.
     */
    private String param1 ,param2 ,param3 ,param4,param5 ,param6,param7 ;
    private String logTag = "SellYJBAsynckTask";
    /**
     * Shared by all resends of this object and never reset.
     */
    private int retryCount = 0;

    public void setSuccessCallback(SellSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(SellFailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }


    public SellYJBRequest( String param1, String param2, String param3,String param4,String param5,String param6,String param7) {
        this.param1 = param1;
        this.param3 = param3;
        this.param4 = param4;
        this.param5 = param5;
        this.param6 = param6;
        this.param2 = param2;
        this.param7 = param7;
        // Binds to the constructing thread's Looper, where the delayed resends will run.
        this.handler = new Handler();
    }

    /**
     * Each call builds a new task, since an AsyncTask runs once; resendRunnable calls this too, so
     * a resend only happens while the network is available.
     */
    public void executeRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            requestTask = new SellRequestTask();
            requestTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Removes any queued resend before cancelling the running task; a cancelled task skips
     * onPostExecute, so neither callback fires.
     */
    public void cancelRequest() {
        handler.removeCallbacks(resendRunnable);
        if (requestTask != null) {
            requestTask.cancel(true);
        }
    }
    //重新发送代码
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            // Repeats the whole request with the same seven values.
            LogUtils.info("resend msg...");
            executeRequest();
        }
    };
    class SellRequestTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread; the raw reply goes to onPostExecute as is.
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        /**
         * 请求服务器
         */
        protected String requestServer(Void... params) {
            // The third and fourth arguments go out swapped against constructor order: new
            // SellYJBRequest(a, b, c, d, e, f, g) sends (a, b, d, c, e, f, g).
            String json = baiduPush.saleYjb(param1, param2,param4,param3,param5,param6,param7);
            return json;
        }

        /**
         * 处理服务器返回的数据
         */
        protected void handleResult (String msgContent){
            super.onPostExecute(msgContent);
            // Logs the full raw reply before any parsing.
            LogUtils.info(" getTradeList result:" + msgContent);
            String action = JsonHelper.getString2(msgContent, "action");
            String ret = JsonHelper.getString2(msgContent, "return");
            String returnCode = JsonHelper.getString2(ret, "code");
            Logger.log(logTag, "return=" + ret);
            Logger.log(logTag, "return2=" + returnCode);
            // Success needs both an action of "sale" and a code of "200". Unlike ManageDealRequest,
            // the callback gets the whole "return" string, not its "data".
            if (!TextUtils.isEmpty(action) && action.equals("sale")) {
                // Only the exact string "200" counts; a "sale" reply with any other code falls
                // into the resend-or-fail branch.
                if (returnCode.equals("200")) {
                    if (successCallback != null) {
                        successCallback.onSuccess(ret);
                    }
                } else {
                    // Inside a "sale" reply, a non-200 code still resends when the marker appears
                    // anywhere in the raw text.
                    if (msgContent.contains("SEND_MSG_ERROR") && ++retryCount <= 5) {
                        //msg发送失败，100ms后重新发送
                        handler.postDelayed(resendRunnable, 100);
                    } else {
                        if (failureCallback != null) {
                            failureCallback.onFailure(ret);
                        }
                    }
                }
            } else {
                // A reply without action "sale", including an empty or unparsable one, comes here;
                // the text is checked for null before it is searched for the marker.
                if (msgContent != null && msgContent.contains("SEND_MSG_ERROR") && ++retryCount <= 5) {
                    //msg发送失败，100ms后重新发送
                    handler.postDelayed(resendRunnable, 100);
                } else {
                    if (failureCallback != null) {
                        // Failure gets the parsed "return" string whatever the action was, once
                        // resends are used up or no marker was found.
                        failureCallback.onFailure(ret);
                    }
                }
            }
        }
    };

    /**
     * Both callback types are package-private, so only code in this package can implement them.
     */
    interface SellSuccessCallback {
        void onSuccess(String s);
    }

    interface SellFailureCallback {
        void onFailure(String s);
    }

}
