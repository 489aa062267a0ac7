/*
 * Sends a card's Wi-Fi details (ssid, password, security type and extra) to the server through
 * ApiClient.addCardWifiInfo off the main thread, and reports the outcome to optional listeners.
 * execute starts a RequestTask when the network is up. Its background step makes the call, and its
 * main-thread step hands the raw reply to handleResult. A reply holding the marker SEND_MSG_ERROR
 * is retried through resendRunnable on the Handler one second later, until retryCount passes five.
 * Any other reply is judged by its action and by the code inside its return part. Construct it on
 * a thread with a Looper, because the Handler binds to that thread.
 */
package com.syvevel.request;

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

/**
 * 添加卡的WiFi信息
 */
public class AddCardWifiTask {
    private String tag = "AddCardWifiInfoAsync";
    private ApiClient pushService;
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;
    private Handler handler;
    /**
     * Counts every result handleResult receives on this instance, across all resends and repeated
     * execute calls, and no code here resets it. It is public, so a caller can read or change it.
     */
    public int retryCount;
    /**
     * Holds only the latest RequestTask, so cancel reaches the newest request and not earlier
     * ones.
     */
    private RequestTask requestTask;

    private String userId;
    private String token;
    private String appKey;
    private String deviceId;
    private String cardId;
    private String ssid;
    private String password;
    private String securityType;
    private String extra;

    public AddCardWifiTask(String userId, String token, String cardId, String ssid, String password, String securityType, String appKey, String deviceId, String extra) {
        this.userId = userId;
        this.token = token;
        this.cardId = cardId;
        this.ssid = ssid;
        this.password = password;
        this.securityType = securityType;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.extra = extra;
        // Fetched once here and used for every attempt this instance makes.
        pushService = YjbApplication.getInstance().getBaiduPush();
        // new Handler() binds to the Looper of the constructing thread, so posted resends run on
        // that thread.
        handler = new Handler();
    }

    /**
     * 设置获取 成功后 调用接口
     *
     * @param l
     */
    public void setOnSuccessListener(OnSuccessListener l) {
        successListener = l;
    }

    /**
     * 设置 获取失败后 调用接口
     *
     * @param l
     */
    public void setOnFailureListener(OnFailureListener l) {
        failureListener = l;
    }

    /**
     * An AsyncTask instance runs only once, so each call builds a fresh RequestTask. When offline,
     * only a toast appears and no listener hears of it.
     */
    public void execute() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            requestTask = new RequestTask();
            requestTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancel() {
        if (requestTask != null) {
            // cancel(true) may interrupt the background call, and a cancelled AsyncTask skips
            // onPostExecute, so handleResult and the listeners are not reached for it. A resend
            // already posted to the handler still runs.
            requestTask.cancel(true);
        }
    }

    class RequestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String fetch(Void... params) {
            String jsonString = pushService.addCardWifiInfo(userId, token, cardId, ssid, password, securityType, appKey, deviceId, extra);
            return jsonString;
        }

        protected void handleResult(String jsonText) {
            super.onPostExecute(jsonText);
            Logger.log(tag, " jsonString=" + jsonText);
            // Incremented before the check, so the first error leaves it at 1. Starting from 0,
            // the sixth error result makes it 6, which exceeds 5 and ends retrying with
            // "sendError": one try plus five resends.
            retryCount++;

            if (!TextUtils.isEmpty(jsonText) && jsonText.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
            } else {//先判断请求动作
                // action names the request the server answered, and only add_card_wifi_info counts
                // as a reply to this task. Listeners receive the return part, not the whole reply.
                String action = JsonHelper.getString2(jsonText, "action");
                String jsonStr = JsonHelper.getString2(jsonText, "return");
                Logger.log(tag, "return=" + jsonStr);
                if (action.equals("add_card_wifi_info")) {
                    String code = JsonHelper.getString2(jsonStr, "code");
                    // Example: return text with code "200" goes to onSuccess, while "500" or a
                    // missing code sends the same return text to onFailure. Putting the literal
                    // first also handles a null code.
                    if ("200".equals(code)) {
                        if (successListener != null) {
                            successListener.onSuccess(jsonStr);
                        }
                    } else {
                        if (failureListener != null) {
                            failureListener.onFailure(jsonStr);
                        }
                    }
                } else {
                    if (failureListener != null) {
                        failureListener.onFailure(jsonStr);
                    }

                }
            }
        }
    }

    /**
     * Receives the return part of a reply whose code is 200.
     */
    public interface OnSuccessListener {
        /**
         * 成功后回调方法 param name 成功
         *
         * @param jsonString
         */
        void onSuccess(String jsonString);
    }

    /**
     * Receives either the literal "sendError" (retries used up, or no network on a resend) or the
     * return part of any other reply.
     */
    public interface OnFailureListener {
        /**
         * 失败后回调方法 param error 错误码
         *
         * @param error
         */
        void onFailure(String error);
    }

    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            // execute checks the network itself and only toasts when offline, so this second check
            // is what tells the failure listener.
            execute();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
}
