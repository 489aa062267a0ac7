/*
 * Sends a delete-my-task call with four strings through the application's ApiClient on a
 * background AsyncTask, and passes the outcome to a success or error listener on the UI thread.
 * send() starts a task whose onPostExecute feeds the reply to handleResponse. A reply containing
 * SEND_MSG_ERROR posts resendRunnable to the handler, which calls send() again one second later.
 * retryCount counts each handled reply for the instance's lifetime, so the sixth such reply gives
 * "sendError". cancel() stops the running task and clears the task field.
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
* @title 删除我的任务
*/
public class DelTaskMyRequest {
    private String tag = "DelTaskMyAsync";
    private DelTaskMySuccessListener successListener;
    private DelTaskMyErrorListener errorListener;
    private DelTaskMyTask task;
    /**
     * Never reset, so the five-resend limit applies across all send() calls on this instance.
     */
    private int retryCount = 0;
    /**
     * Executed on the handler's thread. When offline, send() just shows a toast, so the error
     * listener also receives "sendError" here.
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
    private  Handler handler;

    public DelTaskMyRequest(String info1,String info2,String info3,String info4){
        serverApi = YjbApplication.getInstance().getBaiduPush();
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;
        // Bound to the Looper of the constructing thread, which must have one; resends run there.
        handler = new Handler();
    }
    public void setSuccessListener(DelTaskMySuccessListener successListener){
      this.successListener = successListener;
    }

    public void setErrorListener(DelTaskMyErrorListener errorListener){
            this.errorListener = errorListener;
    }

    /**
     * A fresh task per call, because an AsyncTask cannot execute twice. Offline, nothing is sent
     * and no listener is called from here.
     */
    public void send(){
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            task = new DelTaskMyTask();
            task.execute();
        }else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }
    /**
     * The cancelled task gets onCancelled instead of onPostExecute, so no listener fires for it.
     */
    public void cancel(){
        if(task != null){
            task.cancel(true);
            // Clearing the field makes a second cancel() do nothing until send() sets a new task.
            task = null;
        }
    }
    public interface DelTaskMySuccessListener{
        void  onResult(String response);
    }
    public interface DelTaskMyErrorListener{
        void  onResult(String response);
    }


    class DelTaskMyTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String requestServer(Void... params) {
            return serverApi.delMyTask(info1,info2,info3,info4);
        }

        /**
         * Runs on the UI thread. Example: SEND_MSG_ERROR replies move retryCount through 1 to 5,
         * each scheduling a one-second resend. The sixth moves it to 6 and ends with "sendError".
         */
        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "DelTaskMyAsync jsonString=" + jsonString);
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
                // Success needs action "del_my_task" and code "200" inside "return"; other replies
                // go to the else branch.
                if (action.equals("del_my_task") && "200".equals(JsonHelper.getJsonValue(response, "code"))) {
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
