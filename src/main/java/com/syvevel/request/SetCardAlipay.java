/*
 * Sends the set_card_alipay call through ApiClient on an AsyncTask and reports the reply to
 * optional success and failure callbacks. sendRequest starts a SetCardAlipayTask that calls
 * ApiClient.setCardAlipay with the six constructor strings off the main thread. handleResult then
 * processes the reply on the main thread. A reply containing SEND_MSG_ERROR is resent after one
 * second through resendRunnable until retryCount goes above 5, at which point failure gets
 * "sendError". Any other reply is treated as JSON and counts as success only for action
 * set_card_alipay with a nested return code of 200.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.json.JsonHelper;

public class SetCardAlipay {
    private String logTag = "SetCardAlipayAsync";
    private SetCardAlipayTask task;
    private String arg1,arg2,arg3,arg4,arg5,arg6;
    /**
     * Raised on every handled reply and never reset, so the instance posts at most five resends in
     * its lifetime.
     */
    private int retryCount = 0;
    private Handler handler;
    private  ApiClient pushService = YjbApplication.getInstance().getBaiduPush();


    /**
     * If the device is offline when this fires, sendRequest merely shows a toast, so failure is
     * reported here as "sendError".
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureCallback != null) {
                failureCallback.onFailure("sendError");
            }
        }
    };

    public void setSuccessCallback(SuccessCallback successCallback){
        this.successCallback = successCallback;
    }

    public void setFailureCallback(FailureCallback failureCallback){
        this.failureCallback = failureCallback;
    }

    private SuccessCallback successCallback;
    private FailureCallback failureCallback;

    public interface SuccessCallback{
        public void onSuccess(String result);
    }

    public interface FailureCallback{
        public void onFailure(String reason);
    }


    public SetCardAlipay(String arg1, String arg2, String arg3,
                         String arg4, String arg5, String arg6){
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        // Must run on a thread with a Looper, because the resend delay is scheduled on it.
        handler = new Handler();
    }

    /**
     * An AsyncTask executes only once, hence a new task per call. When offline, no callback is
     * made and only a toast is shown.
     */
    public  void sendRequest(){
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());
        if (isNetworkAvailable) {
            //利用异步任务请求网络
            task = new SetCardAlipayTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(),R.string.net_error_tip);
        }
    }

    /**
     * Resends already queued on the Handler are not affected.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class SetCardAlipayTask extends AsyncTask<Void, Boolean, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return request(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String request(Void... arg0) {
            String jsonString = pushService.setCardAlipay(arg1,arg2,arg3,arg4,arg5,arg6);
            return jsonString;
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(logTag,"SetCardAlipayAsync jsonString="+jsonString);
            // Example: retryCount reaches 5 after five error replies and their resends; the sixth
            // error reply makes it 6 and stops retrying.
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Log.e(logTag, "重发失败......提示用户信息发送失败");
                    if(null!=failureCallback){
                        failureCallback.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
            }else {
                String action = JsonHelper.getString2(jsonString, "action");
                String str = JsonHelper.getString2(jsonString, "return");
                Log.e(logTag, "return=" + str);
                // A reply naming any other action goes to failure with the return string.
                if (action.equals("set_card_alipay")) {

                    // The status code is nested in the return payload and compared as the string
                    // "200".
                    String code = JsonHelper.getString2(str, "code");
                    if ("200".equals(code)) {
                        if(null!=successCallback){
                            successCallback.onSuccess(str);
                        }
                    }else {
                        if(null!=failureCallback){
                            failureCallback.onFailure(str);
                        }
                    }
                }else {
                    if(null!=failureCallback){
                        failureCallback.onFailure(str);
                    }
                }
            }
        }
    }
}
