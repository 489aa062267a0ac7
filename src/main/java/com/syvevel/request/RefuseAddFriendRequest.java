/*
 * Calls refuseAskAddFriend with six caller-supplied strings on an AsyncTask, and reports to an
 * optional success or result listener. execute() creates a worker only when a network is
 * available, and otherwise shows a toast. The reply arrives on the Handler's thread in
 * handleResult. SEND_MSG_ERROR replies are resent after one second through retryRunnable until the
 * shared counter passes 5. Other replies are parsed as JSON, and the "return" value is routed to a
 * listener. The counter, Handler and listeners belong to the outer object and are shared by all of
 * its workers.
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

public class RefuseAddFriendRequest {
    private RefuseAddFriendSuccessCallback successListener;
    private RefuseAddFriendResultCallback resultListener;
    private RefuseAddFriendWorker worker;
    private String logTag = "IMRefuseAddFriendAsynck";
    private String argOne, argTwo, argThree, argFour, argFive, argSix;
    private Handler handler;
    /**
     * Incremented once per handled reply of any kind and never reset, so the limit applies across
     * every resend of this object.
     */
    private int retryCount = 0;
    /**
     * Goes back through execute(), so the network check repeats. If the device is offline, a toast
     * is shown and resultListener gets "sendError".
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            RefuseAddFriendRequest.this.execute();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && resultListener != null) {
                resultListener.onResult("sendError");
            }
        }
    };
    /**
     * Fetched once from the application singleton and shared by every worker.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();

    public RefuseAddFriendRequest(String arg1, String arg2, String arg3, String arg4,
                                  String arg5, String arg6){
        this.argOne = arg1;
        this.argTwo = arg2;
        this.argThree = arg3;
        this.argFour = arg4;
        this.argFive = arg5;
        this.argSix = arg6;
        // Tied to the Looper of the constructing thread, which must have one; resends run there.
        handler = new Handler();
    }

    public void setSuccessListener(RefuseAddFriendSuccessCallback listener){
        this.successListener = listener;
    }

    public void setResultListener(RefuseAddFriendResultCallback listener){
        this.resultListener = listener;
    }

    /**
     * When offline, nothing is sent and no listener is called; only the toast appears.
     */
    public void execute(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            worker = new RefuseAddFriendWorker();
            worker.execute();
        }
        else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancel(){
        if (worker != null) {
            // A cancelled AsyncTask skips onPostExecute, so neither listener hears from that
            // worker.
            worker.cancel(true);
        }
    }

    class RefuseAddFriendWorker extends AsyncTask<Void, Void, String> {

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
            // Runs on the background thread with the six constructor arguments in order.
            String result = server.refuseAskAddFriend(argOne, argTwo, argThree, argFour, argFive, argSix);
            return result;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info(" IMAskAddFriendAsynckTask result:" + result);
            // With the count starting at 1, replies 1 to 5 containing SEND_MSG_ERROR schedule
            // resends, and the sixth reports "sendError".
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
                // Reached for null, empty and ordinary replies. action and return come from the
                // reply, and code from inside return.
                String action = JsonHelper.getString(result, "action");
                String returns = JsonHelper.getString(result, "return");
                String returns2 = JsonHelper.getString(returns, "code");
                Logger.log(logTag, "return="+returns);
                Logger.log(logTag, "return2="+returns2);
                // Success requires action "refuse_ask_add_friend" and code "200". The success
                // listener then receives the return value.
                if (!TextUtils.isEmpty(action) && action.equals("refuse_ask_add_friend") && returns2.equals("200")){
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
                            // Any other action or code gives the return value to the result
                            // listener.
                            resultListener.onResult(returns);
                        }
                    }
                }
            }
        }
    }

    public interface RefuseAddFriendSuccessCallback{
        void onSuccess(String result);
    }

    public interface RefuseAddFriendResultCallback{
        void onResult(String result);
    }
}
