/*
 * Sends one cancelBlack call built from five caller-supplied strings on an AsyncTask, and reports
 * the outcome to one of two optional listeners. The caller builds the object, sets the listeners,
 * then calls execute(), which starts a worker only when the network is available. The worker's
 * reply arrives on the Handler's thread in handleResult. While the reply contains SEND_MSG_ERROR,
 * handleResult posts retryRunnable back through the shared Handler. Any other reply is parsed as
 * JSON to choose between the success and result listeners. retryCount lives on the outer object,
 * so it adds up across every worker this object starts.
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

public class CancelBlackFriendRequest {
    private CancelBlackFriendSuccessCallback successListener;
    private CancelBlackFriendResultCallback resultListener;
    private CancelBlackFriendWorker worker;
    private String logTag = "IMYJBCancelBlackFriendAsynckTask";
    private String argOne, argTwo, argThree, argFour, argFive;
    private Handler handler;
    /**
     * Incremented for every reply handled by any worker of this object, not only error replies. It
     * is never reset, so reusing the object continues from the old count.
     */
    private int retryCount = 0;
    /**
     * Goes back through execute(), so the network check repeats. If the device is offline, a toast
     * is shown and the result listener gets "sendError".
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            CancelBlackFriendRequest.this.execute();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && resultListener != null) {
                resultListener.onResult("sendError");
            }
        }
    };
    /**
     * Fetched once from the application singleton when the object is built, and shared by every
     * worker this object starts.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();

    public CancelBlackFriendRequest(String arg1, String arg2, String arg3, String arg4,
                                    String arg5){
        this.argOne = arg1;
        this.argTwo = arg2;
        this.argThree = arg3;
        this.argFour = arg4;
        this.argFive = arg5;
        // new Handler() binds to the Looper of the constructing thread, so the object must be
        // built on a thread that has a Looper. Delayed retries run on that thread.
        handler = new Handler();
    }

    public void setSuccessListener(CancelBlackFriendSuccessCallback listener){
        this.successListener = listener;
    }

    public void setResultListener(CancelBlackFriendResultCallback listener){
        this.resultListener = listener;
    }

    /**
     * When offline, no worker is created and neither listener is called from here; the user only
     * sees the toast.
     */
    public void execute(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            worker = new CancelBlackFriendWorker();
            worker.execute();
        }
        else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancel(){
        if (worker != null) {
            // cancel(true) may interrupt the background call, and a cancelled AsyncTask skips
            // onPostExecute, so no listener fires for that worker.
            worker.cancel(true);
        }
    }

    class CancelBlackFriendWorker extends AsyncTask<Void, Void, String> {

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
            // Runs on the AsyncTask background thread and passes the five constructor arguments in
            // their original order.
            String result = server.cancelBlack(argOne, argTwo, argThree, argFour, argFive);
            return result;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info(" IMYJBCancelBlackFriendAsynckTask result:" + result);
            // Counted before the check. The first SEND_MSG_ERROR reply sets it to 1 and schedules
            // a resend, and the same holds up to 5. A sixth such reply gives 6 > 5 and reports
            // "sendError", so at most six calls are made.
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
                // Reached for any reply without SEND_MSG_ERROR, including null or empty ones.
                // action and return are looked up in the reply, and code is looked up inside the
                // return value.
                String action = JsonHelper.getString(result, "action");
                String returns = JsonHelper.getString(result, "return");
                String returns2 = JsonHelper.getString(returns, "code");
                Logger.log(logTag, "return="+returns);
                Logger.log(logTag, "return2="+returns2);
                // Success needs action to be exactly "pull_black" and code to be "200". The
                // success listener then receives the return value, not the whole reply.
                if (!TextUtils.isEmpty(action) && action.equals("pull_black") && returns2.equals("200")){
                    if (successListener != null) {
                        successListener.onSuccess(returns);
                    }
                }
                else{
                    if(result != null && result.contains("SEND_MSG_ERROR")){
                        handler.postDelayed(retryRunnable, 100);
                    }
                    else{
                        if (resultListener != null){
                            // Any other reply, such as a different action or code, hands the
                            // return value to the result listener.
                            resultListener.onResult(returns);
                        }
                    }
                }
            }
        }
    }

    public interface CancelBlackFriendSuccessCallback{
        void onSuccess(String result);
    }

    public interface CancelBlackFriendResultCallback{
        void onResult(String result);
    }
}
