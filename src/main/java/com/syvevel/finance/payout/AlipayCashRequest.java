/*
 * Sends a cash-out request to the finance server under the action alipay_get_cash, carrying the
 * amount, pay password and type, and reports the outcome through one of two callbacks. send()
 * starts an AsyncTask whose background step builds and posts the JSON body. onPostExecute, on the
 * main thread, then routes the reply. A failed post reaches the error listener as "sendError". A
 * matching action with code "200" reaches the success listener with the return text, and any other
 * reply reaches the error listener with that text.
 */
package com.syvevel.finance.payout;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.finance.net.FinancePostUtils;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.json.JsonHelper;
import com.log.Logger;

import org.json.JSONObject;

public class AlipayCashRequest {

    private String userId;
    private String userName;
    private String outMoney;
    /**
     * Sent as pay_pass in the posted body but masked in the logged copy.
     */
    private String payPass;
    private String cashType;
    private String userInfo;
    private String reserved;
    private String encryptKey;

    private AlipayCashTask requestTask;
    private SuccessCallback successListener;
    private ErrorCallback errorListener;
    /**
     * Bound to the constructing thread's Looper. Whichever callback fires first empties and nulls
     * it, so the cleanup runs only once.
     */
    private Handler handler;

    private String logTag = "AlipayGetCashAsync";
    /**
     * 消息发送计数
     */
    public int sendCount;
    /**
     * Running it calls send() again, which starts a new task with the same stored values.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();

    public AlipayCashRequest(String userId, String userName, String outMoney, String payPass, String cashType, String userInfo, String reserved, String encryptKey) {
        this.userId = userId;
        this.userName = userName;
        this.outMoney = outMoney;
        this.payPass = payPass;
        this.cashType = cashType;
        this.userInfo = userInfo;
        this.reserved = reserved;
        this.encryptKey = encryptKey;

        handler = new Handler();
    }

    public void setSuccessListener(SuccessCallback listener) {
        successListener = listener;
    }

    public void setErrorListener(ErrorCallback listener) {
        errorListener = listener;
    }

    /**
     * Each call needs a new AsyncTask because an instance executes only once. The previous task is
     * not stopped and can still call the listeners.
     */
    public void send() {
        requestTask = new AlipayCashTask();
        requestTask.execute();
    }

    /**
     * A cancelled task skips onPostExecute, so no listener hears about it.
     */
    public void cancel() {
        if (requestTask != null) {
            requestTask.cancel(true);
            requestTask = null;
        }
    }

    /**
     * Runs on the background thread and wraps the fields under lorlario together with the action
     * name, then posts the result with encryptKey. Exceptions are turned into the SEND_MSG_ERROR
     * text rather than thrown.
     */
    private String postCashRequest(String userId, String userName, String outMoney, String payPass, String cashType, String userInfo, String reserved, String encryptKey) {
        String jsonString = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", userId);
            obj.put("user_name", userName);
            obj.put("out_money", outMoney);
            obj.put("pay_pass", payPass);
            obj.put("type", cashType);
            obj.put("user_info", userInfo);
            obj.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // The hash covers userInfo, the phone info sent alongside it, and a fixed salt, so
            // those body values must stay the same as the ones hashed.
            String md5=Md5Utils.md5(userInfo,YjbApplication.getInstance().getSpUtil().getPhoneInfo(),"YOUR_MD5_SALT");
            obj.put("md5_key",md5);
            
            JSONObject json = new JSONObject();
            json.put("lorlario", obj);
            json.put("action", "alipay_get_cash");

            // 日志中隐藏支付密码
            JSONObject logJson = new JSONObject(json.toString());
            // logJson is parsed from the serialized body, so it is a separate object. Masking
            // pay_pass here leaves the real value in json.
            logJson.getJSONObject("lorlario").put("pay_pass", "***");

            Logger.info(logTag, "jsonString=" + logJson.toString());
            Logger.info("alipay_get_cash","jsonStr="+logJson.toString());
            // json is posted, not logJson, so the server still receives the real pay_pass.
            jsonString = FinancePostUtils.postRequest(json.toString(), encryptKey);

        } catch (Exception e) {
            e.printStackTrace();

            Logger.info(logTag, "alipay_get_cash Exception:" + e.getMessage());

            // onPostExecute checks for this text to detect a failed post.
            jsonString = "SEND_MSG_ERROR";
        }

        return jsonString;
    }

    class AlipayCashTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String jsonString = postCashRequest(userId, userName, outMoney, payPass, cashType, userInfo, reserved, encryptKey);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            // Counts each reply delivered on the main thread, whether it succeeded or failed.
            sendCount++;

            Logger.info(logTag, " jsonString=" + jsonString);

            // Because this is a substring match, a reply containing SEND_MSG_ERROR anywhere is
            // also treated as a send failure.
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                Logger.info(logTag, "发送失败......提示用户信息发送失败");

                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    errorListener.onError("sendError");
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String ret = JsonHelper.getString2(jsonString, "return");

                Logger.info(logTag, "return=" + ret);

                // Both the echoed action and return.code "200" are required. Putting the literal
                // first keeps a missing code from throwing.
                if (action.equals("alipay_get_cash") && "200".equals(JsonHelper.getString2(ret, "code"))) {

                    if (successListener != null) {
                        // The handler is only cleared when a success listener is set.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        successListener.onSuccess(ret);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        // Reached for any code other than "200" or for a mismatched action; the
                        // raw return text is passed through.
                        errorListener.onError(ret);
                    }
                }
            }

        }
    }

    /**
     * Receives the return object's text from a successful reply.
     */
    public interface SuccessCallback {
        void onSuccess(String jsonString);
    }

    /**
     * Receives "sendError" or the reply's return text.
     */
    public interface ErrorCallback {
        void onError(String jsonString);
    }
}
