/*
 * Sends a delete-dynamic call with five strings through the application's ApiClient on a
 * background AsyncTask, and reports the result to a success or error listener on the UI thread.
 * send() starts a task whose onPostExecute hands the reply to handleResponse. A reply containing
 * SEND_MSG_ERROR posts resendRunnable to the handler, which calls send() again one second later.
 * retryCount counts every handled reply of this instance, so the sixth such reply gives the error
 * listener "sendError". Listeners must be set before a reply arrives, as they are read only then.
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
* @title 删除动态
*/
public class DelDynamicRequest {
    private String tag = "DelDynamiceAsync";
    private DelDynamicSuccessListener successListener;
    private DelDynamicErrorListener errorListener;
    private DelDynamicTask task;
    /**
     * Never reset, so the resend limit covers the whole instance, not one send() call.
     */
    private int retryCount = 0;
    /**
     * Runs on the handler's thread. send() only shows a toast when offline, so the error listener
     * also gets "sendError" here.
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

    public DelDynamicRequest(String info1,String info2,String info3,String info4,String info5){
        serverApi = YjbApplication.getInstance().getBaiduPush();
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;
        this.info5 = info5;
        // Tied to the Looper of the thread running the constructor, which must have one; resends
        // are posted to it.
        handler = new Handler();
    }

    public void setSuccessListener(DelDynamicSuccessListener successListener){
      this.successListener = successListener;
    }

    public void setErrorListener(DelDynamicErrorListener errorListener){
            this.errorListener = errorListener;
    }

    /**
     * Each call creates a new AsyncTask, as one can execute only once. Offline, nothing is sent
     * and no listener is called from here.
     */
    public void send(){
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            task = new DelDynamicTask();
            task.execute();
        }else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }
    /**
     * A cancelled task receives onCancelled in place of onPostExecute, so no listener fires for
     * it.
     */
    public void cancel(){
        if(task != null){
            task.cancel(true);
        }
    }
    public interface DelDynamicSuccessListener{
        void  onResult(String response);
    }
    public interface DelDynamicErrorListener{
        void  onResult(String response);
    }


    class DelDynamicTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String requestServer(Void... params) {
            return serverApi.delDynamic(info1,info2,info3,info4,info5);
        }

        /**
         * Runs on the UI thread. Example: SEND_MSG_ERROR replies take retryCount to 1, 2, 3, 4, 5,
         * and each posts a one-second resend. The sixth reply takes it to 6 and ends with
         * "sendError".
         */
        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "DelDynamiceAsync jsonString=" + jsonString);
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
                // Success requires action "del_dynamic" and code "200" inside "return". Otherwise
                // the "return" value goes to the error listener.
                if (action.equals("del_dynamic") && "200".equals(JsonHelper.getJsonValue(response, "code"))) {
                    if (successListener != null) {
                        successListener.onResult(response);
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onResult(response);
                    }
                }
            }
        }

    }




}
