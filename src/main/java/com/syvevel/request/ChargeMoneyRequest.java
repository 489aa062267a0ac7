/*
 * Asks the server through getAlipayUrl with six caller-supplied strings on an AsyncTask, and
 * reports back through an optional success or result listener. execute() starts a fresh worker
 * only when a network is available and otherwise shows a toast. The reply is handled on the
 * Handler's thread. A reply containing SEND_MSG_ERROR is resent after one second via retryRunnable
 * until the shared counter passes 5. Other replies are parsed as JSON, and the "return" value goes
 * to one listener or the other. The counter, Handler and listeners belong to the outer object and
 * are shared by every worker it starts.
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

public class ChargeMoneyRequest {
    private ChargeMoneySuccessCallback successListener;
    private ChargeMoneyResultCallback resultListener;
    private ChargeMoneyWorker worker;
    private String logTag = "IMChargeMoneyAsynckTask";
    private String argOne, argTwo, argThree, argFour, argFive, argSix;
    private Handler handler;
    /**
     * Counts every handled reply of this object and is never reset. Replies 1 to 5 with
     * SEND_MSG_ERROR are resent, and the sixth reports "sendError".
     */
    private int retryCount = 0;
    /**
     * Goes back through execute(), so the network check runs again. If the device is offline then,
     * a toast is shown and the result listener gets "sendError".
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            ChargeMoneyRequest.this.execute();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && resultListener != null) {
                resultListener.onResult("sendError");
            }
        }
    };
    /**
     * Taken once from the application singleton at construction, and used by every worker of this
     * object.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();

    public ChargeMoneyRequest(String arg1, String arg2, String arg3, String arg4,
                              String arg5, String arg6){
        this.argOne = arg1;
        this.argTwo = arg2;
        this.argThree = arg3;
        this.argFour = arg4;
        this.argFive = arg5;
        this.argSix = arg6;
        // Bound to the Looper of the thread running the constructor, so construction must happen
        // on a Looper thread such as the main thread.
        handler = new Handler();
    }

    public void setSuccessListener(ChargeMoneySuccessCallback listener){
        this.successListener = listener;
    }

    public void setResultListener(ChargeMoneyResultCallback listener){
        this.resultListener = listener;
    }

    /**
     * When offline, only a toast is shown; no worker starts and no listener is told from here.
     */
    public void execute(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            worker = new ChargeMoneyWorker();
            worker.execute();
        }
        else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancel(){
        if (worker != null) {
            // A cancelled AsyncTask does not call onPostExecute, so the listeners hear nothing
            // from the stopped worker.
            worker.cancel(true);
        }
    }

    class ChargeMoneyWorker extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String requestServer(Void... params) {
            // Executes off the main thread with the six constructor arguments, passed in the same
            // order.
            String result = server.getAlipayUrl(argOne, argTwo, argThree, argFour, argFive, argSix);
            return result;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info(" IMChargeMoneyAsynckTask result:" + result);
            // Incremented before anything else, so a non-error reply also advances the shared
            // count.
            retryCount++;
            if(!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")){
                if(retryCount > 5){
                    Logger.log(logTag,"重发失败......提示用户信息发送失败");
                    if (resultListener != null){
                        resultListener.onResult("sendError");
                    }
                }
                else{
                    handler.postDelayed(retryRunnable, 1000);
                }
            }
            else{
                // Handles null, empty and ordinary replies alike. action and return come from the
                // reply itself, and code comes from inside return.
                String action = JsonHelper.getString(result, "action");
                String returns = JsonHelper.getString(result, "return");
                String returns2 = JsonHelper.getString(returns, "code");
                Logger.log(logTag, "return="+returns);
                Logger.log(logTag, "return2="+returns2);
                // Success requires action "get_alipay_url" and code "200". The success listener
                // gets only the return value.
                if (!TextUtils.isEmpty(action) && action.equals("get_alipay_url") && returns2.equals("200")){
                    if (successListener != null) {
                        successListener.onSuccess(returns);
                    }
                }
                else{
                    if(!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")){
                        handler.postDelayed(retryRunnable, 100);
                    }
                    else{
                        if (resultListener != null){
                            // Any other reply, for example code other than "200", passes the
                            // return value to the result listener.
                            resultListener.onResult(returns);
                        }
                    }
                }
            }
        }
    }

    public interface ChargeMoneySuccessCallback{
        void onSuccess(String result);
    }

    public interface ChargeMoneyResultCallback{
        void onResult(String result);
    }
}
