/*
 * Sends one add-dynamic-comment call through ApiClient on an AsyncTask and reports the reply
 * through optional success and failure callbacks. A caller constructs it with eight strings, sets
 * the callbacks, then calls sendRequest. The blocking ApiClient call runs on a background thread,
 * and handleResult parses the reply back on the main thread. A reply containing SEND_MSG_ERROR
 * posts resendRunnable one second later, which calls sendRequest again, and retryCount caps that
 * loop. Other replies are read as JSON and succeed only when action is add_dynamic_comment and the
 * nested return code is 200.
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

public class AddDynamicComment {
    private String logTag = "AddDynamicCommentAsync";
    private AddDynamicCommentTask task;
    private String arg1, arg2, arg3, arg4, arg5;
    /**
     * Raised on every handled reply, successes included, and never reset in this class. It is
     * public, so a caller can read it or zero it before reusing the instance.
     */
    public int retryCount;
    private Handler handler;
    private String arg6,arg7,arg8;
    private  ApiClient pushService = YjbApplication.getInstance().getBaiduPush();

    /**
     * sendRequest only shows a toast when offline, so this check is what turns an offline resend
     * into a "sendError" failure.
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

    public interface SuccessCallback {
        public void onSuccess(String result);
    }

    public interface FailureCallback {
        public void onFailure(String reason);
    }

    private SuccessCallback successCallback;
    private FailureCallback failureCallback;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(FailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    /**
     * The strings reach ApiClient.addDynamicComment unchanged and in this order. new Handler()
     * binds to the calling thread's Looper, so build this object on a thread that has one; resends
     * run there.
     */
    public AddDynamicComment(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6,String arg7,String arg8) {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        this.arg7 = arg7;
        this.arg8 = arg8;
        handler = new Handler();
    }
    /**
     * Each call makes a new task because an AsyncTask instance can only execute once. When
     * offline, no callback fires and only a toast is shown.
     */
    public void sendRequest() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());
        if (isNetworkAvailable) {
            //利用异步任务请求网络
            task = new AddDynamicCommentTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Stops only the latest task; a resend already posted to the Handler stays queued.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class AddDynamicCommentTask extends AsyncTask<Void, Boolean, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            return request(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String request(Void... arg0) {
            String jsonString = pushService.addDynamicComment(arg1, arg2, arg3, arg4, arg5,arg6,arg7,arg8);
            return jsonString;
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            Log.e(logTag, " jsonString=" + jsonString);
            // Example: the first SEND_MSG_ERROR reply makes retryCount 1 and schedules a resend.
            // The sixth makes it 6, which is over 5, so failure gets "sendError": one request plus
            // five resends.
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
                // Callbacks receive this nested return string, not the whole reply.
                String str = JsonHelper.getString2(jsonString, "return");
                Log.e(logTag, "return=" + str);
                if (action.equals("add_dynamic_comment")) {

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
