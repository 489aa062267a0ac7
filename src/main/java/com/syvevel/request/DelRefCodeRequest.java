/*
 * Sends a delete-referral-code call with five strings through the application's ApiClient on a
 * background AsyncTask, and reports to a success or error listener on the UI thread. Callers set
 * listeners and call send(); the task's onPostExecute hands the reply to handleResponse. A reply
 * containing SEND_MSG_ERROR posts resendRunnable to the handler, which calls send() again one
 * second later. retryCount is shared by every attempt, so the sixth such reply ends with
 * "sendError". Other replies are split by their "action" and the "code" nested in "return".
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

/**
 * @title : 删除推荐码
 *
 */
public class DelRefCodeRequest {
    private String tag = "DelRefCodeAsync";
    private DelRefCodeSuccessListener successListener;
    private DelRefCodeErrorListener errorListener;
    private DelRefCodeTask task;
    /**
     * Raised once per handled reply, whatever the outcome, and never reset.
     */
    private int retryCount = 0;
    /**
     * Runs on the handler's thread for a resend. Offline, send() only shows a toast, so the error
     * listener is told "sendError" here as well.
     */
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onResult("sendError");
            }
        }
    };
    private ApiClient serverApi;
    private String info1;
    private String info2;
    private String info3;
    private String info4;
    private String info5;
    private  Handler handler;

    public DelRefCodeRequest(String info1,String info2,String info3,String info4,String info5){
        serverApi = YjbApplication.getInstance().getBaiduPush();
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;
        this.info5 = info5;
        // Uses the Looper of the constructing thread, which must have one; resends are posted to
        // it.
        handler = new Handler();
    }
    public void setSuccessListener(DelRefCodeSuccessListener successListener){
      this.successListener = successListener;
    }
    public void setErrorListener(DelRefCodeErrorListener errorListener){
            this.errorListener = errorListener;
    }
    /**
     * A new task is made per call, since an AsyncTask executes only once. Without a network only a
     * toast is shown, with no listener call from here.
     */
    public void send(){
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            task = new DelRefCodeTask();
            task.execute();
        }else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }
    /**
     * Once cancelled, the task gets onCancelled instead of onPostExecute, so handleResponse does
     * not run.
     */
    public void cancel(){
        if(task != null){
                task.cancel(true);
        }
    }
    public interface DelRefCodeSuccessListener{
        void  onResult(String response);
    }
    public interface DelRefCodeErrorListener{
        void  onResult(String response);
    }


    class DelRefCodeTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String requestServer(Void... params) {
            return serverApi.delRefCode(info1,info2,info3,info4,info5);
        }

        /**
         * Called on the UI thread. Example: SEND_MSG_ERROR replies bring retryCount to 1 through
         * 5, and each schedules a resend after 1000 ms. The sixth brings it to 6 and reports
         * "sendError".
         */
        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "SetUserWeichatAsync jsonString=" + jsonString);
            retryCount = retryCount+1;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    //重发超过5次仍未成功，提示用户信息发送失败
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onResult("sendError");
                    }
                } else {
                    //1秒后重发
                    handler.postDelayed(resendRunnable, 1 * 1000);
                }
            } else {
                String action = JsonHelper.getJsonValue(jsonString, "action");
                String response = JsonHelper.getJsonValue(jsonString, "return");
                Logger.log(tag, "return=" + response);
                // Success needs action "del_ref_code" and code "200" inside "return"; any other
                // reply is handled in the else branch.
                if (action.equals("del_ref_code") && "200".equals(JsonHelper.getJsonValue(response, "code"))) {
                    if (successListener != null) {
                        successListener.onResult(response);
                    }
                } else {
                    if(jsonString != null && jsonString.contains("SEND_MSG_ERROR")){
                        handler.postDelayed(resendRunnable, 100);
                    }else{
                        if (errorListener != null) {
                            errorListener.onResult(response);
                        }
                    }
                }
            }
        }

    }




}
