/*
 * Looks up a username for a phone number and verification code on a background AsyncTask, then
 * routes the reply to one of two callbacks. send() checks connectivity and starts a
 * CheckVerifyTask whose doInBackground calls getUsernameByPhone on the application's ApiClient.
 * handleResponse runs on the UI thread. A matching action with code "200" goes to
 * UsernameCallback, and a reply containing "SEND_MSG_ERROR" posts resendRunnable to retry after
 * 100 ms. Any other reply goes to ResultCallback. cancel() drops a pending retry and cancels the
 * task.
 */
package com.login.register;

import android.os.AsyncTask;
import android.os.Handler;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class CheckVerifySender {

    private String phone;
    private String code;
    private String countryCode;
    private String platform;

    private UsernameCallback usernameCallback;
    private ResultCallback resultCallback;

    private CheckVerifyTask checkTask;

    private String logTag = "CheckVerifyHu";
    private ApiClient baiduPush;

    public CheckVerifySender(String phone, String code, String countryCode, String platform) {
        baiduPush = YjbApplication.getInstance().getBaiduPush();
        this.phone = phone;
        this.code = code;
        this.countryCode = countryCode;
        this.platform = platform;
        // Binds to the constructing thread's Looper; retries are posted to it.
        handler = new Handler();
    }

    public void setUsernameCallback(UsernameCallback usernameCallback) {
        this.usernameCallback = usernameCallback;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void send() {
        if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
            return;
        }
        checkTask = new CheckVerifyTask();
        checkTask.execute();
    }

    public void cancel() {
        handler.removeCallbacks(resendRunnable);
        if (checkTask != null) {
            checkTask.cancel(true);
        }
    }

    private Handler handler;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            // If the network is gone by then, send() only shows a toast, so the retry chain stops
            // without any callback.
            send();
        }
    };

    class CheckVerifyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String sendRequest(Void... params) {
            return baiduPush.getUsernameByPhone(phone, code, countryCode, platform);
        }

        protected void handleResponse(String result) {
            super.onPostExecute(result);
            LogUtils.warnTagged(logTag, "GetVerifyCodeAsync jsonString=" + result);

            // "action" and "return" come from the top level of the reply; "code" is read one level
            // down, inside the return object.
            String action = JsonHelper.getString2(result, "action");
            String returnString = JsonHelper.getString2(result, "return");
            Logger.logTagged(logTag, "return="+returnString);

            // Both conditions must hold: a different action or any code other than "200" falls to
            // the else branch. "200".equals tolerates a missing code. Callbacks get the inner
            // return object, not the whole reply.
            if (action.equals("get_username_by_phone") && "200".equals(JsonHelper.getString2(returnString, "code"))) {
                if (usernameCallback != null) {
                    usernameCallback.onUsername(returnString);
                }
            } else {
                if (result != null && result.contains("SEND_MSG_ERROR")) {
                    // No counter limits this path: each SEND_MSG_ERROR reply schedules one more
                    // attempt 100 ms later, until a different reply arrives or cancel() removes
                    // the runnable.
                    handler.postDelayed(resendRunnable, 100);
                } else {
                    if (resultCallback != null) {
                        resultCallback.onResult(returnString);
                    }
                }
            }
        }
    }

    public interface UsernameCallback {
        void onUsername(String result);
    }

    public interface ResultCallback {
        void onResult(String result);
    }
}
