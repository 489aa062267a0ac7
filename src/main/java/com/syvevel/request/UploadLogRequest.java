/*
 * Uploads a log entry made of six string arguments through the ApiClient's addLog call on a
 * background AsyncTask and reports the parsed reply through two optional callbacks. sendRequest
 * runs the task on the shared thread pool when online. onPostExecute runs on the main thread and
 * chooses success, error, or a resend a second later when the reply contains SEND_MSG_ERROR. The
 * retry counter starts at -1, which allows one more resend than a counter starting at 0.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import com.json.JsonHelper;
import com.log.Logger;

public class UploadLogRequest {

    private  String requestArg1, requestArg2, requestArg3, requestArg4, requestArg5, requestArg6;
    private UploadLogSuccessCallback successCallback;
    private UploadLogErrorCallback errorCallback;
    private UploadLogTask task;
    private String tag = "UploadLogAsynckTask";
    /**
     * The first reply raises it to 0, so it counts resends rather than replies.
     */
    private int retryCount = -1;  //请求失败后重发次数，规定从0开始

    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorCallback != null) {
                errorCallback.onError("sendError");
            }
        }
    };
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    /**
     * Bound to the constructing thread's Looper, which must exist; resend posts run there.
     */
    private Handler handler;

    public UploadLogRequest(String requestArg1, String requestArg2, String requestArg3, String requestArg4,String requestArg5, String requestArg6) {
        this.requestArg1 = requestArg1;
        this.requestArg2 = requestArg2;
        this.requestArg4 = requestArg4;
        this.requestArg5 = requestArg5;
        this.requestArg3 = requestArg3;
        this.requestArg6 = requestArg6;
        handler = new Handler();
    }


    public void setSuccessCallback(UploadLogSuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(UploadLogErrorCallback callback) {
        this.errorCallback = callback;
    }

    /**
     * With no network only a toast is shown and neither callback fires. A resend that finds the
     * network gone reports "sendError".
     */
    public void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new UploadLogTask();
            // THREAD_POOL_EXECUTOR lets this upload run in parallel with other AsyncTasks instead
            // of queuing on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Only the latest task is cancelled. A cancelled AsyncTask skips onPostExecute, so no callback
     * fires for it.
     */
    public void cancelRequest() {
        if (task != null)
            task.cancel(true);
    }

    class UploadLogTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return server.addLog(requestArg1,  requestArg2,  requestArg3,  requestArg4,  requestArg5,  requestArg6);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.info(" im_uploadLog result:" + jsonString);
            retryCount++;
            // An empty or null reply skips the retry branch and is parsed, ending in a callback.
            if (TextUtils.isEmpty(jsonString) || !jsonString.contains("SEND_MSG_ERROR")) {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnArgs = JsonHelper.getString2(jsonString, "return");
                String code = JsonHelper.getString2(returnArgs,"code");
                Logger.log(tag,"return=" + returnArgs);
                Logger.log(tag,"return2=" + code);
                // Success needs a non-empty action equal to add_log and a code of 200. Any other
                // reply passes the raw return string to the error callback.
                if (!TextUtils.isEmpty(action) && action.equals("add_log") && code.equals("200")) {
                    if (successCallback != null)
                        successCallback.onSuccess(returnArgs);
                } else {//其他异常
                    if (errorCallback != null) {
                        errorCallback.onError(returnArgs);
                    }
                }

            } else {//服务端异常  Trying to resending
                // Worked count: the first marker reply sets the count to 0, and replies through
                // the sixth (counts 0 to 5) schedule resends. The seventh makes it 6, so
                // "sendError" is reported.
                if (retryCount > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (errorCallback != null) {
                        errorCallback.onError("sendError");  //服务端异常，重发超出限制次数
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);  //隔一秒发送
                }
            }
        }
    }


    public interface UploadLogSuccessCallback {
        public void onSuccess(String result);
    }

    public interface UploadLogErrorCallback {
        public void onError(String error);
    }

}
