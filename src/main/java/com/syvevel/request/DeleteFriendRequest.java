/*
 * Performs a deleteFriend call with five caller-supplied strings on an AsyncTask, and passes the
 * result to an optional success or result listener. execute() creates a fresh worker only when a
 * network is available. The reply is handled on the Handler's thread. SEND_MSG_ERROR replies are
 * resent after one second through retryRunnable until the shared counter passes 5. Other replies
 * are parsed as JSON to pick a listener. The counter, Handler and listeners live on the outer
 * object and carry over between workers.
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

import java.lang.ref.SoftReference;

public class DeleteFriendRequest {
    private DeleteFriendSuccessCallback successListener;
    private DeleteFriendResultCallback resultListener;
    private DeleteFriendWorker worker;
    private String logTag = "IMAddFriendAsynckTask";
    private String argOne, argTwo, argThree, argFour, argFive;
    private Handler handler;
    /**
     * Public, starts at 0 and is never reset here. Every handled reply, error or not, adds one.
     */
    public int retryCount;
    /**
     * Only calls execute() again. If the device is offline at that point, a toast is shown and no
     * listener is told of the failure.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            DeleteFriendRequest.this.execute();
        }
    };
    /**
     * Looked up once in the application singleton at construction, and used by every worker.
     */
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();

    public DeleteFriendRequest(String arg1, String arg2, String arg3, String arg4,
                               String arg5){
        this.argOne = arg1;
        this.argTwo = arg2;
        this.argThree = arg3;
        this.argFour = arg4;
        this.argFive = arg5;
        // Ties resends to the Looper of the constructing thread, which must therefore have one.
        handler = new Handler();
    }

    public void setSuccessListener(DeleteFriendSuccessCallback listener){
        this.successListener = listener;
    }

    public void setResultListener(DeleteFriendResultCallback listener){
        this.resultListener = listener;
    }

    public void execute(){
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            worker = new DeleteFriendWorker();
            worker.execute();
        }
        else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancelling the AsyncTask means its onPostExecute, and so handleResult, does not run.
     */
    public void cancel(){
        if (worker != null) {
            worker.cancel(true);
        }
    }

    class DeleteFriendWorker extends AsyncTask<Void, Void, String> {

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
            // Runs off the main thread, passing the constructor's five strings in order.
            String result = server.deleteFriend(argOne, argTwo, argThree, argFour, argFive);
            return result;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.info(" IMYJBgetMsgListAsynckTask result:" + result);
            // Replies 1 to 5 that contain SEND_MSG_ERROR each schedule a resend one second later,
            // and reply 6 reports "sendError", so at most six calls are made.
            retryCount++;
            if(!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")){
                if(retryCount > 5){
                    Logger.log(logTag,"重发失败......提示用户信息发送失败");
                    if (resultListener != null){
                        // The field keeps a strong reference, so get() yields the listener.
                        SoftReference<DeleteFriendResultCallback> resultRefer = new SoftReference<DeleteFriendResultCallback>(resultListener);
                        resultRefer.get().onResult("sendError");
                    }
                }
                else{
                    handler.postDelayed(retryRunnable, 1000);
                }
            }
            else{
                // Reached for any reply without SEND_MSG_ERROR, including null or empty ones. code
                // is looked up inside the return value.
                String action = JsonHelper.getString(result, "action");
                String returns = JsonHelper.getString(result, "return");
                String returns2 = JsonHelper.getString(returns, "code");
                Logger.log(logTag, "return="+returns);
                Logger.log(logTag, "return2="+returns2);
                // Success requires action "del_friend" and code "200". The success listener
                // receives the return value.
                if (!TextUtils.isEmpty(action) && action.equals("del_friend") && returns2.equals("200")){
                    if (successListener != null) {
                        SoftReference<DeleteFriendSuccessCallback> successRefer = new SoftReference<DeleteFriendSuccessCallback>(successListener);
                        successRefer.get().onSuccess(returns);
                    }
                }
                else{
                    // Any other action or code sends the return value to the result listener.
                    if (resultListener != null){
                        SoftReference<DeleteFriendResultCallback> resultRefer = new SoftReference<DeleteFriendResultCallback>(resultListener);
                        resultRefer.get().onResult(returns);
                    }
                }
            }
        }
    }

    public interface DeleteFriendSuccessCallback{
        void onSuccess(String result);
    }

    public interface DeleteFriendResultCallback{
        void onResult(String result);
    }
}
