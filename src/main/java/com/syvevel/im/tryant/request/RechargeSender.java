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
 * Buys energy with gold, paid after the pay password is checked.
 * Request body {"action":"set_energy_trade","lorlario":{user_id, energy, pay_password, user_info, phone_info, md5_key}}; the reply's "return" object goes
 * to the success listener when its code is "200", else to the error listener ("noNetwork" and
 * "sendError" are bare keywords). Failed sends are retried every second, five times at most.
 */
public class RechargeSender {
    private static final String TAG = RechargeSender.class.getSimpleName();
    private static final String ACTION = "set_energy_trade";
    private String userId;
    private String energy;
    private String password;
    private String userInfo;
    private String phoneInfo;
    private String url;
    private Handler handler;
    private SendTask task;
    public int retryCount;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    public RechargeSender(String userId, String energy, String password, String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.energy = energy;
        this.password = password;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new SendTask();
            task.execute();
        } else if (errorListener != null) {
            errorListener.onError("noNetwork");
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
            lorlario.put("user_id", userId);
            lorlario.put("energy", energy);
            lorlario.put("pay_password", ProtocolUtil.md5(password));
            lorlario.put("user_info", userInfo);
            lorlario.put("phone_info", phoneInfo);
            lorlario.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));
            JSONObject json = new JSONObject();
            json.put("action", ACTION);
            json.put("lorlario", lorlario);
            // the logged copy hides the pay password hash
            JSONObject logged = new JSONObject(json.toString());
            logged.getJSONObject("lorlario").put("pay_password", "***");
            Logger.log(TAG, ACTION + " String=" + logged.toString());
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
        if (success && successListener != null) {
            successListener.onSuccess(result);
        } else if (!success && errorListener != null) {
            errorListener.onError(result);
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

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String error);
    }
}
