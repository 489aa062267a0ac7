/*
 * Sends a delete-collection call with four strings through the application's ApiClient on a
 * background AsyncTask, and reports to a success or error listener on the UI thread. send() starts
 * a task whose onPostExecute passes the reply to handleResponse. A reply containing SEND_MSG_ERROR
 * posts resendRunnable to the handler, which calls send() again after one second. retryCount is
 * shared by all attempts, so the sixth such reply ends with "sendError" for the error listener.
 * Other replies are judged by their "action" and the "code" nested in "return".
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

/**
 * @title  删除收藏请求接口
 */
public class DelCollectionRequest {
    private String tag = "DelCollectionAsync";
    private DelCollectionSuccessListener successListener;
    private DelCollectionErrorListener errorListener;
    private DelCollectionTask task;
    /**
     * Counts every handled reply, including the final one, and is never reset.
     */
    private int retryCount = 0;
    /**
     * Executed on the handler's thread for a resend. When the network is down, send() only shows a
     * toast, so "sendError" is also reported here.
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

    public DelCollectionRequest(String info1,String info2,String info3,String info4){
        serverApi = YjbApplication.getInstance().getBaiduPush();
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;

        // Created on the constructing thread's Looper; that thread must have one, and resends run
        // on it.
        handler = new Handler();
    }
    public void setSuccessListener(DelCollectionSuccessListener successListener){
      this.successListener = successListener;
    }

    public void setErrorListener(DelCollectionErrorListener errorListener){
            this.errorListener = errorListener;
    }

    /**
     * Builds a new task for each call, because an AsyncTask runs only once. With no network only a
     * toast appears and no listener is called from here.
     */
    public void send(){
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            task = new DelCollectionTask();
            task.execute();
        }else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }
    /**
     * After cancel(true), AsyncTask calls onCancelled rather than onPostExecute, so handleResponse
     * is skipped.
     */
    public void cancel(){
        if(task != null){
            task.cancel(true);
        }
    }
    public interface DelCollectionSuccessListener{
        void  onResult(String collectionResponse);
    }
    public interface DelCollectionErrorListener{
        void  onResult(String errorResponse);
    }


    class DelCollectionTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String requestServer(Void... params) {
            return serverApi.delCollection(info1,info2,info3,info4);
        }

        /**
         * On the UI thread. Example: five SEND_MSG_ERROR replies raise retryCount from 1 to 5, and
         * each posts a resend one second later. The sixth makes it 6 and reports "sendError".
         */
        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "DelCollectionAsync jsonString=" + jsonString);
            retryCount = retryCount+1;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    //重发超过5次仍未成功，提示用户信息发送失败
                    Log.e(tag, "重发失败......提示用户信息发送失败");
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
                Log.e(tag, "return=" + response);
                // Success needs action "del_collection" and code "200" inside "return"; any other
                // reply passes the "return" value to the error listener.
                if (action.equals("del_collection") && "200".equals(JsonHelper.getJsonValue(response, "code"))) {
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
