/*
 * Logs a user in on a background AsyncTask and reports the outcome through two optional callbacks.
 * send() checks connectivity and starts a SendMsgTask. Its doInBackground calls login on the
 * application's ApiClient, and handleResponse then runs on the UI thread with the raw reply. A
 * reply containing "SEND_MSG_ERROR" schedules resendRunnable on the shared Handler, which calls
 * send() again up to a limit tracked in resendCount. cancel() removes any pending resend and
 * cancels the current task.
 */
package com.login.login;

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

public class LoginMessageSender {

    private String deviceId;
    private String email;
    private String password;
    private String username;
    private String phone;
    private String platform;

    private SendMsgTask sendTask;

    private SuccessCallback successCallback;
    private FailureCallback failureCallback;

    private String logTag = "LoginAsyncTask";
    private ApiClient baiduPush;

    public LoginMessageSender(String username,String password, String phone, String email, String deviceId, String platform) {
        baiduPush = YjbApplication.getInstance().getBaiduPush();
        this.deviceId = deviceId;
        this.username = username;
        this.password = password;
        this.phone=phone;
        this.email=email;
        this.platform = platform;
        // The no-argument Handler binds to the Looper of the constructing thread, so the sender
        // must be built on a thread that has one, normally the main thread; delayed resends run
        // there.
        handler = new Handler();
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailureCallback(FailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    /**
     * Without a network no task starts and only a toast is shown; an offline resend also reports
     * "sendError".
     */
    public void send() {
        if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
            return;
        }
        sendTask = new SendMsgTask();
        sendTask.execute();
    }

    public void cancel() {
        // Removing the pending resend first stops a scheduled retry from starting a new task after
        // this one is cancelled; a cancelled AsyncTask skips onPostExecute, so no callback fires
        // for it.
        handler.removeCallbacks(resendRunnable);
        if (sendTask != null) {
            sendTask.cancel(true);
        }
    }

    private String message;
    private String token;
    private Handler handler;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureCallback != null) {
                failureCallback.onFailure("sendError");
            }
        }
    };

    /**
     * Counts SEND_MSG_ERROR replies over the whole life of this instance; send() itself does not
     * reset it.
     */
    public int resendCount = 0;

    class SendMsgTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String sendRequest(Void... params) {
            return baiduPush.login(username, password,phone,email, platform);
        }

        protected void handleResponse(String result) {
            super.onPostExecute(result);
            LogUtils.info("send msg result:" + result);
            // TextUtils.isEmpty also covers a null reply, which therefore falls through to the
            // JSON branch below.
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                // Errors one to five each post a retry one second later; the sixth raises the
                // count to 6 and reports "sendError", so at most five resends happen.
                resendCount++;
                // 超过 5 次重发后放弃并通知失败
                if (resendCount > 5) {
                    Logger.logTagged(logTag, "重发失败......提示用户信息发送失败");
                    if (failureCallback != null) {
                        failureCallback.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
            } else {
                // The reply is read as an object whose "return" member holds "code" and "data".
                // The user_id is only logged. Success needs code to be exactly "200", and both
                // callbacks receive the whole raw reply rather than the inner return object.
                String returnString = JsonHelper.getString2(result, "return");
                String code = JsonHelper.getString2(returnString, "code");
                Logger.logTagged(logTag, "login return="+returnString);
                Logger.logTagged(logTag, "code="+code);
                String dataString = JsonHelper.getString2(returnString, "data");
                String user_id = JsonHelper.getString2(dataString, "user_id");
                Logger.logTagged(logTag, "user_id="+user_id);
                if (!TextUtils.isEmpty(code) && code.equals("200")) {
                    if (successCallback != null) {
                        successCallback.onSuccess(result);
                    }
                } else {
                    if (failureCallback != null) {
                        failureCallback.onFailure(result);
                    }
                }
            }
        }
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface FailureCallback {
        void onFailure(String result);
    }
}
