/*
 * Runs one add-ref-code call with six string arguments on a background AsyncTask and reports the
 * parsed reply through two optional callbacks. onPostExecute runs on the main thread and decides
 * between success, error, or a resend one second later when the reply holds SEND_MSG_ERROR. The
 * resend goes back through sendRequest. The attempt counter lives on the instance, so it spans
 * every resend.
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

public class AddRefCodeRequest {

    private  AddRefCodeSuccessCallback successCallback;
    private AddRefCodeErrorCallback errorCallback;
    private AddRefCodeTask task;
    /**
     * Starts at 0 and is never reset; each completed task adds one.
     */
    private int attemptCount;
    private String tag = "AddCollectionAsync";
    private String requestArg1, requestArg2, requestArg3, requestArg4, requestArg5, requestArg6;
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
     * Bound to the Looper of the thread that constructs this object, which must have one; resends
     * run on that thread.
     */
    private Handler handler;



    public AddRefCodeRequest(String requestArg1, String requestArg2, String requestArg3, String requestArg4, String requestArg5, String requestArg6) {
        this. requestArg1 = requestArg1;
        this. requestArg2 = requestArg2;
        this. requestArg3 = requestArg3;
        this. requestArg4 = requestArg4;
        this. requestArg5 = requestArg5;
        this. requestArg6 = requestArg6;
        handler = new Handler();
    }

    public void setSuccessCallback(AddRefCodeSuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(AddRefCodeErrorCallback callback) {
        this.errorCallback = callback;
    }

    /**
     * With no network only a toast appears and neither callback fires; an offline
     * resend also reports "sendError".
     */
    public void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // A fresh task is built on each call, since an AsyncTask instance executes only once;
            // task keeps only the latest one.
            task = new AddRefCodeTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Only the latest task is cancelled, and it stays referenced afterwards. A cancelled AsyncTask
     * skips onPostExecute.
     */
    public void cancelRequest() {
        if (task != null)
            task.cancel(true);
    }

    class AddRefCodeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return server.addRefCode2(requestArg1, requestArg2, requestArg3, requestArg4, requestArg5,requestArg6);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag,"AddRefCodeAsync jsonString=" + jsonString);
            attemptCount++;
            // The retry branch needs a non-empty reply containing the marker. An empty or null
            // reply is parsed and ends in a callback.
            if (TextUtils.isEmpty(jsonString) || !jsonString.contains("SEND_MSG_ERROR")) {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnArgs = JsonHelper.getString2(jsonString, "return");
                Logger.log(tag,"return=" + returnArgs);
                // Success needs both the add_ref_code action and a 200 code inside the return
                // object. Otherwise the raw return string goes to the error callback.
                if (action.equals("add_ref_code") && "200".equals(JsonHelper.getString2(returnArgs, "code"))) {
                    if (successCallback != null)
                        successCallback.onSuccess(returnArgs);
                } else {//其他异常
                    if (errorCallback != null) {
                        errorCallback.onError(returnArgs);
                    }
                }

            } else {//服务端异常  Trying to resending
                // Worked count: marker replies one to five schedule resends. On the sixth the
                // count reaches 6, exceeds 5, and "sendError" is reported instead.
                if (attemptCount > 5) {
                    Logger.log(tag,"重发失败......提示用户信息发送失败");
                    if (errorCallback != null) {
                        errorCallback.onError("sendError");  //服务端异常，重发超出限制次数
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);  //隔一秒发送
                }
            }
        }
    }


    public interface AddRefCodeSuccessCallback {
        public void onSuccess(String result);
    }

    public interface AddRefCodeErrorCallback {
        public void onError(String error);
    }

}
