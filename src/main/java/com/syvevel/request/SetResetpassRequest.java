package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

/**
 * Sets a new login password with a verification code ("set_reset_pass") on an AsyncTask and
 * passes the "return" object of the reply to the listeners. A reply containing SEND_MSG_ERROR is
 * sent again after a second, five times at most, and then reported as "sendError".
 */
public class SetResetpassRequest {

    private static final String TAG = "SetResetpassRequest";
    private int retryCount = 0;
    private final Handler handler = new Handler();
    private final ApiClient serverApi = YjbApplication.getInstance().getBaiduPush();
    private ResetTask task;
    private final String userZone;
    private final String userTel;
    private final String verifyCode;
    private final String password;
    private final String userInfo;
    private final String phoneInfo;
    private final String url;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    private final Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            sendRequest();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

    public SetResetpassRequest(String userZone, String userTel, String verifyCode, String password, String userInfo,
                               String phoneInfo, String url) {
        this.userZone = userZone;
        this.userTel = userTel;
        this.verifyCode = verifyCode;
        this.password = password;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void sendRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new ResetTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelRequest() {
        handler.removeCallbacks(resendRunnable);
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    class ResetTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            return serverApi.setResetPass(userZone, userTel, verifyCode, password, userInfo, phoneInfo, url);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            Logger.log(TAG, "jsonString=" + jsonString);
            retryCount++;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
                return;
            }
            String action = JsonHelper.getString2(jsonString, "action");
            String msg = JsonHelper.getString2(jsonString, "return");
            if ("set_reset_pass".equals(action) && "200".equals(JsonHelper.getString2(msg, "code"))) {
                if (successListener != null) {
                    successListener.onSuccess(msg);
                }
            } else if (errorListener != null) {
                errorListener.onError(msg);
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }
}
