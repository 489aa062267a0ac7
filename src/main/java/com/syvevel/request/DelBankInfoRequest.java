/*
 * Sends a delete-bank-info call with five strings through the application's ApiClient on a
 * background AsyncTask, and passes the result to a success or error listener on the UI thread.
 * send() starts a task whose onPostExecute feeds handleResponse. A reply containing SEND_MSG_ERROR
 * posts resendRunnable to the handler, which calls send() again one second later. retryCount
 * counts every handled reply for the life of the instance, so the sixth such reply gives the error
 * listener "sendError". Listeners are read only when a reply arrives, so they must be set by then.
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
* @title 删除银行卡
*/
public class DelBankInfoRequest {
    private String tag = "DelBankInfoAsync";
    private DelBankInfoSuccessListener successListener;
    private DelBankInfoErrorListener errorListener;
    private DelBankInfoTask task;
    /**
     * Never reset, so resends are limited per instance rather than per send() call.
     */
    private int retryCount = 0;
    /**
     * Runs send() on the handler's thread. With no network, send() only shows a toast, so the
     * error listener is also told "sendError" here.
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

    public DelBankInfoRequest(String info1,String info2,String info3,String info4,String info5){
        serverApi = YjbApplication.getInstance().getBaiduPush();
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;
        this.info5 = info5;
        // Bound to the constructing thread's Looper, which therefore must exist; resends are
        // posted to it.
        handler = new Handler();
    }
    public void setSuccessListener(DelBankInfoSuccessListener successListener){
      this.successListener = successListener;
    }

    public void setErrorListener(DelBankInfoErrorListener errorListener){
            this.errorListener = errorListener;
    }

    /**
     * Starts a fresh AsyncTask each time, because one instance can execute only once. Without a
     * network nothing is sent and no listener is called from here.
     */
    public void send(){
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            task = new DelBankInfoTask();
            task.execute();
        }else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }
    /**
     * The cancelled task gets onCancelled instead of onPostExecute, so no listener is called for
     * it.
     */
    public void cancel(){
        if(task != null){
            task.cancel(true);
        }
    }
    public interface DelBankInfoSuccessListener{
        void  onResult(String response);
    }
    public interface DelBankInfoErrorListener{
        void  onResult(String response);
    }


    class DelBankInfoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String requestServer(Void... params) {
            return serverApi.delBankInfo(info1,info2,info3,info4,info5);
        }

        /**
         * Runs on the UI thread through onPostExecute. Example: replies carrying SEND_MSG_ERROR
         * raise retryCount from 1 through 5 and each posts a resend. The sixth raises it to 6 and
         * ends with "sendError".
         */
        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "DelBankInfoAsync jsonString=" + jsonString);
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
                // Success needs action "del_bank_info" and code "200" inside the nested "return"
                // value. Otherwise that "return" value goes to the error listener.
                if (action.equals("del_bank_info") && "200".equals(JsonHelper.getJsonValue(response, "code"))) {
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
