/*
 * Sends a third-party user-info update with ten string fields through ApiClient.setUserThirdInfo
 * on a background AsyncTask and reports the outcome to optional listeners on the main thread.
 * send() checks connectivity and starts a new SendTask. handleResult then either queues a resend
 * through retryRunnable on the handler or calls the success or error listener. Success requires
 * the action set_user_third_info and a return-object code of "200". retryCount and handler are
 * instance state shared by every attempt, so one object handles a whole send-and-retry sequence.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class SetUserThirdRequest {
    private String logTag = "SetUserThirdAsync";
    private String requestArg1;
    private String requestArg2;
    private String requestArg3;
    private String requestArg4;
    private String requestArg5;
    private String requestArg6;
    private String requestArg7;
    private String requestArg8;
    private String requestArg9;
    private String requestArg10;
    /**
     * Obtained once when the object is built and reused by every attempt.
     */
    private ApiClient serverApi = YjbApplication.getInstance().getBaiduPush();
    private SendTask sendTask;
    private SuccessCallback successListener;
    private ErrorCallback errorListener;
    /**
     * Counts every reply, success included; nothing resets it, so it bounds all resends made by
     * this instance.
     */
    private int retryCount = 0;
    private Handler handler;
    /**
     * Runs on the handler's thread. A resend that finds no network starts no task, so "sendError"
     * is reported here to make sure the error listener is still called.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

    /**
     * The ten arguments are stored in order and passed to setUserThirdInfo in that same order.
     */
    public SetUserThirdRequest(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9, String arg10) {
        this.requestArg1 = arg1;
        this.requestArg2 = arg2;
        this.requestArg3 = arg3;
        this.requestArg4 = arg4;
        this.requestArg5 = arg5;
        this.requestArg6 = arg6;
        this.requestArg7 = arg7;
        this.requestArg8 = arg8;
        this.requestArg9 = arg9;
        this.requestArg10 = arg10;
        // The handler takes the looper of the thread that calls this constructor, so build the
        // object on the main thread or another looper thread.
        this.handler = new Handler();
    }

    public void setSuccessListener(SuccessCallback listener) {
        this.successListener = listener;
    }

    public void setErrorListener(ErrorCallback listener) {
        this.errorListener = listener;
    }

    /**
     * With no network only a toast is shown and neither listener runs; a resend that finds no
     * network reports "sendError".
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // A new SendTask is required for every send because an AsyncTask instance can execute
            // only once.
            sendTask = new SendTask();
            sendTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(),R.string.net_error_tip);
        }
    }

    /**
     * Only the task from the latest send() is cancelled, and its onPostExecute is then skipped. A
     * retry already posted to the handler is left in place.
     */
    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
        }
    }

    public interface SuccessCallback {
        void onSuccess(String jsonString);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    class SendTask extends AsyncTask<Void, Double, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest( params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResult(jsonString);
        }

        protected String doRequest( Void... params) {
            return serverApi.setUserThirdInfo(requestArg1, requestArg2, requestArg3, requestArg4, requestArg5, requestArg6, requestArg7, requestArg8, requestArg9, requestArg10);
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            // Logs the raw reply at warning level before parsing.
            LogUtils.warnTagged(logTag, "SetUserThirdAsync jsonString=" + jsonString);
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                // Trace: the first five SEND_MSG_ERROR replies take retryCount from 1 to 5, and
                // each queues a resend after one second; the sixth makes it 6, exceeds 5, and
                // reports "sendError".
                if (retryCount > 5) { // 最多发送6次
                    Logger.log(logTag,"重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                } else {
                    handler.postDelayed(retryRunnable, 1000);
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnObj =  JsonHelper.getString2(jsonString, "return");
                Logger.log(logTag, "return=" + returnObj);
                // Success needs action equal to set_user_third_info and "200" as the code in the
                // return object; "200".equals tolerates a missing code. The listener gets the
                // return object string.
                if (action.equals("set_user_third_info") && "200".equals(JsonHelper.getString2(returnObj, "code"))) {
                    if (successListener != null) {
                        successListener.onSuccess(returnObj);
                    }
                } else {
                    if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(retryRunnable, 100);
                    } else {
                        // Any other reply reaches the error listener with the return object read
                        // above.
                        if (errorListener != null) {
                            errorListener.onError(returnObj);
                        }
                    }

                }
            }
        }
    }

}
