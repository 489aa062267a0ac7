/*
 * Signs a user in by calling ApiClient.signIn on an AsyncTask and reports the result through
 * optional success and failure listeners. sendRequest starts a worker only when the network is
 * available; otherwise it shows a toast. A reply containing SEND_MSG_ERROR schedules
 * resendRunnable one second later on the Handler. The retry count kept on the instance ends the
 * retries with "sendError" after the sixth such reply. Any other reply counts as success only when
 * its nested return.code is "200". Unlike the other request classes, both listeners here receive
 * the full raw reply.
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

public class SigninTask2 {

    private String tag = "SigninAsynck";
    private AsyncWorker worker;
    private com.syvevel.im.server.ApiClient pushServer;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private String userName;
    private String password;
    private String deviceToken;
    private String deviceId;
    private Handler handler;
    /**
     * Grows with every handled result and is not reset, so the limit applies across the whole life
     * of this object.
     */
    private int retryCount = 0;


    public SigninTask2(String userName, String password, String deviceToken, String deviceId) {
        // The client is looked up once and shared by every login attempt.
        pushServer = YjbApplication.getInstance().getBaiduPush();
        this.userName = userName;
        this.password = password;
        this.deviceToken = deviceToken;
        this.deviceId = deviceId;

        // Binds to the constructing thread's Looper; delayed resends are delivered there.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener listener) {
        successListener = listener;
    }

    public void setFailureListener(FailureListener listener) {
        failureListener = listener;
    }

    public void sendRequest() {
        // When offline, nothing but a toast happens; listeners are not called.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            worker = new AsyncWorker();
            worker.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancels only the worker now running, not a resend already waiting on the handler.
     */
    public void cancelRequest() {
        if (worker != null) {
            worker.cancel(true);
        }
    }

    /**
     * 重发登录信息
     */
    Runnable resendRunnable = new Runnable() {
        public void run() {
            LogUtils.info("resend msg...");
            // Unlike the bind tasks, this resend does not notify the failure listener if the
            // network is down; only sendRequest's toast appears.
            sendRequest();
        }
    };

    class AsyncWorker extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Runs in the background so the network login does not block the UI thread.
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            String result;

            // The credentials are passed together with a fixed key argument and the device
            // identifiers.
            result = pushServer.signIn(userName, password, deviceToken, "YOUR_SECRET_KEY", deviceId);

            return result;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);

            Logger.log(tag, "SigninAsynck result=" + result);

            // Counted before the branch, so the first reply has the value 1.
            retryCount++;

            // A null or empty result does not count as a send error and goes on to the JSON check.
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) { //发送失败
                if (retryCount > 5) { //重发跟后台登录五次还是失败，就提示用户后台失败
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) { //告诉UI线程提示用户
                        failureListener.onFailure("sendError");
                    }
                } else { //先重发登录消息
                    handler.postDelayed(resendRunnable, 1 * 1000);  //延时1秒重发
                }
            } else { //发送成功
                String returnValue = JsonHelper.getString2(result, "return");
                // The code is read from the return object nested inside the reply, in two steps.
                String codeValue = JsonHelper.getString2(returnValue, "code");
                Logger.log(tag, "code===" + codeValue);
                // Only the code is checked, not the action field. Success passes the whole result
                // string, not just the return object.
                if (!TextUtils.isEmpty(codeValue) && codeValue.equals("200")) {
                    if (successListener != null) { //如果成功就告诉UI线程请求成功
                        successListener.onSuccess(result);
                    }
                } else if (result != null && result.contains("SEND_MSG_ERROR")) {
                    handler.postDelayed(resendRunnable, 100);
                } else if (failureListener != null) {   //如果登录失败就告诉UI线程提示登录失败信息
                    // The failure listener also receives the complete raw reply.
                    failureListener.onFailure(result);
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
