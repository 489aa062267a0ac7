/*
 * Removes a pairing on the server by calling ApiClient.deletePairName on an AsyncTask and reports
 * the outcome to optional success and failure listeners. sendRequest runs a worker only when a
 * network is available; otherwise it shows a toast. A reply containing SEND_MSG_ERROR posts
 * resendRunnable to the Handler one second later to call sendRequest again. A retry count kept on
 * the instance stops this after the sixth such reply with "sendError". Any other reply succeeds
 * only if its action is "del_pairname" and its nested return code is "200".
 */
package com.syvevel.request;

import android.os.AsyncTask;

import com.syvevel.im.server.ApiClient;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class UnbindTask {

    private String tag = "UnBindAsynckTask";
    private AsyncWorker worker;
    private com.syvevel.im.server.ApiClient pushServer;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private String userId;
    private String pairName;
    private String deviceToken;
    private String deviceId;
    private Handler handler;
    /**
     * Counts every result this instance handles and is never reset. Error replies 1 to 5 retry,
     * and the sixth fails.
     */
    private int retryCount = 0;

    public UnbindTask(String userId, String pairName, String deviceToken, String deviceId) {
        // Retries reuse this single client from the application instance.
        pushServer = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.pairName = pairName;
        this.deviceToken = deviceToken;
        this.deviceId = deviceId;

        // Attached to the Looper of the thread that builds the task; resends run on that thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener listener) {
        successListener = listener;
    }

    public void setFailureListener(FailureListener listener) {
        failureListener = listener;
    }

    public void sendRequest() {
        // No network means a toast only; no worker and no listener callback.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            worker = new AsyncWorker();
            worker.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Only the current worker is cancelled; a queued resend still fires.
     */
    public void cancelRequest() {
        if (worker != null) {
            worker.cancel(true);
        }
    }

    /**
     * 重发信息
     */
    Runnable resendRunnable = new Runnable() {
        public void run() {
            LogUtils.info("resend msg...");
            // When offline, this only leads to sendRequest's toast; no failure callback follows.
            sendRequest();
        }
    };

    class AsyncWorker extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            String result;
            // A blocking server call, made here on the background thread, that also passes a fixed
            // key argument.
            result = pushServer.deletePairName(userId, pairName, deviceToken, "YOUR_SECRET_KEY", deviceId);
            return result;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);

            LogUtils.info(" UnBindAsynckTask result:" + result);


            // Incremented before testing, so the first reply is counted as 1.
            retryCount++;

            // A null or empty result skips this test and is treated as a JSON reply.
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) { //发送失败
                if (retryCount > 5) { //重发完用户没有信息传给后台
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else { //先重发信息
                    handler.postDelayed(resendRunnable, 1 * 1000);  //延时1s
                }
            } else { //发送成功
                String response_ret = JsonHelper.getString2(result, "action");
                String response_ret2 = JsonHelper.getString2(result, "return");
                Logger.log(tag, "return=" + response_ret2);
                // Both conditions must hold: the action echo and a "200" code in the nested return
                // object.
                if (response_ret.equals("del_pairname") && ("200".equals(JsonHelper.getString2(response_ret2, "code")))) {
                    if (successListener != null) { //如果成功就告诉UI线程请求成功
                        // The listener receives the return object's text rather than the full
                        // reply.
                        successListener.onSuccess(response_ret2);
                    }
                } else if (result != null && result.contains("SEND_MSG_ERROR")) {
                    handler.postDelayed(resendRunnable, 100);
                } else if (failureListener != null) {
                    // Failure also receives just the return field's text.
                    failureListener.onFailure(response_ret2);
                }
            }
        }
    }


    public interface SuccessListener {
        public void onSuccess(String response);
    }

    public interface FailureListener {
        public void onFailure(String response);
    }
}
