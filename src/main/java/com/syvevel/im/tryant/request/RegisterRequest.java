package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.syvevel.im.utils.NetworkUtils;

import org.json.JSONObject;

/**
 * Registers a task-app account (user name, password, e-mail, phone, the inviter's code); the reply's data holds "user_id".
 * Request body {"action":"tryant_register","lorlario":{user_name, password, email, phone, refer_code, phone_info, user_info, md5_key}}; the reply's "return" object goes
 * to the success callback when its code is "200", else to the error callback ("noNetwork" and
 * "sendError" are bare keywords). Failed sends are retried every second, five times at most.
 */
public class RegisterRequest {
    private static final String TAG = RegisterRequest.class.getSimpleName();
    private static final String ACTION = "tryant_register";
    private String userName;
    private String password;
    private String email;
    private String phone;
    private String referCode;
    private String phoneInfo;
    private String userInfo;
    private String url;
    private Handler handler;
    private SendTask task;
    public int retryCount;
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;

    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    public RegisterRequest(String userName, String password, String email, String phone, String referCode, String phoneInfo, String userInfo, String url) {
        this.userName = userName;
        this.password = password;
        this.email = email;
        this.phone = phone;
        this.referCode = referCode;
        this.phoneInfo = phoneInfo;
        this.userInfo = userInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new SendTask();
            task.execute();
        } else if (errorCallback != null) {
            errorCallback.onError("noNetwork");
        }
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private String request() {
        try {
            JSONObject lorlario = new JSONObject();
            lorlario.put("user_name", userName);
            lorlario.put("password", password);
            lorlario.put("email", email);
            lorlario.put("phone", phone);
            lorlario.put("refer_code", referCode);
            lorlario.put("phone_info", phoneInfo);
            lorlario.put("user_info", userInfo);
            lorlario.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));
            JSONObject json = new JSONObject();
            json.put("action", ACTION);
            json.put("lorlario", lorlario);
            Logger.log(TAG, ACTION + " send");
            return ProtocolUtil.requestAndDecode(json.toString(), url);
        } catch (Exception e) {
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
            return ProtocolUtil.SEND_ERROR_MESSAGE;
        }
    }

    private void finish(String result, boolean success) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (success && successCallback != null) {
            successCallback.onSuccess(result);
        } else if (!success && errorCallback != null) {
            errorCallback.onError(result);
        }
    }

    class SendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return request();
        }

        @Override
        protected void onPostExecute(String result) {
            retryCount++;
            boolean needResend = TextUtils.isEmpty(result) || !result.contains("action")
                    || result.contains(ProtocolUtil.SEND_ERROR_MESSAGE)
                    || result.equals(ProtocolUtil.ERROR_NO_ADDRESS) || result.contains(ProtocolUtil.DB_NAME_MYSQL);
            if (5 < retryCount && needResend) {
                finish("sendError", false);
                return;
            }
            if (TextUtils.isEmpty(result) || !result.contains("action")
                    || result.contains(ProtocolUtil.SEND_ERROR_MESSAGE)
                    || result.equals(ProtocolUtil.ERROR_NO_ADDRESS) || result.contains(ProtocolUtil.DB_NAME_MYSQL)) {
                if (handler != null) {
                    handler.postDelayed(resendRunnable, 1000);
                }
                return;
            }
            String action = JsonHelper.getStringField(result, "action");
            String ret = JsonHelper.getStringField(result, "return");
            Logger.log(TAG, "return=" + ret);
            finish(ret, ACTION.equals(action) && "200".equals(JsonHelper.getStringField(ret, "code")));
        }
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String error);
    }
}
