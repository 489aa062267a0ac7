/*
 * Asks the finance server, under the action get_chinapay_url, for a response to an in_money
 * amount, and passes the server's return text to a callback. send() starts an AsyncTask that
 * builds and posts the JSON body off the main thread. onPostExecute then routes the reply on the
 * main thread. Unlike AlipayUrlRequest, the body has no sys_type. Listeners must be set before
 * send(). Before a callback runs, the Handler is emptied and nulled.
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

/**
 * 获取银联链接
 *
 */

public class ChinapayUrlRequest {

    private String userId;
    private String userName;
    /**
     * Sent unchanged as in_money; it is not parsed or range-checked here.
     */
    private String inMoney;
    private String userInfo;
    private String reserved;
    private String encryptKey;

    private ChinapayUrlTask requestTask;
    private SuccessCallback successListener;
    private ErrorCallback errorListener;
    /**
     * Bound to the constructing thread's Looper. It is cleared once and then nulled before a
     * callback.
     */
    private Handler handler;

    private String logTag = "GetChinapayUrlAsync";
    /**
     * 消息发送计数
     */
    public int sendCount;
    /**
     * Restarts the request by calling send() again.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();

    public ChinapayUrlRequest(String userId, String userName, String inMoney, String userInfo, String reserved, String encryptKey) {
        this.userId = userId;
        this.userName = userName;
        this.inMoney = inMoney;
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
     * Each call builds a new AsyncTask because an instance runs only once. An earlier task keeps
     * running and can still call the listeners.
     */
    public void send() {
        requestTask = new ChinapayUrlTask();
        requestTask.execute();
    }

    /**
     * A cancelled task skips onPostExecute, so no callback fires afterwards.
     */
    public void cancel() {
        if (requestTask != null) {
            requestTask.cancel(true);
            requestTask = null;
        }
    }

    /**
     * Runs on the background thread. Builds {"lorlario": {...}, "action": "get_chinapay_url"} and
     * posts it with encryptKey. Any exception becomes the SEND_MSG_ERROR text.
     */
    private String postUrlRequest(String userId, String userName, String inMoney, String userInfo, String reserved, String encryptKey) {
        String jsonString = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", userId);
            obj.put("user_name", userName);
            obj.put("in_money", inMoney);
            obj.put("user_info", userInfo);
            obj.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // userInfo, phone info and a fixed salt are hashed into md5_key, matching the values
            // placed in the body.
            String md5=Md5Utils.md5(userInfo,YjbApplication.getInstance().getSpUtil().getPhoneInfo(),"YOUR_MD5_SALT");
            obj.put("md5_key",md5);

            JSONObject json = new JSONObject();
            json.put("lorlario", obj);
            // The reply has to echo this action for onPostExecute to count it as a success.
            json.put("action", "get_chinapay_url");

            Logger.info(logTag, "jsonString=" + json.toString());
            Logger.info("get_chinapay_url","jsonStr="+json.toString());
            jsonString = FinancePostUtils.postRequest(json.toString(), encryptKey);

        } catch (Exception e) {
            e.printStackTrace();

            Logger.info(logTag, "get_chinapay_url Exception:" + e.getMessage());

            // Sentinel that marks a failed post.
            jsonString = "SEND_MSG_ERROR";
        }

        return jsonString;
    }

    class ChinapayUrlTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String jsonString = postUrlRequest(userId, userName, inMoney, userInfo, reserved, encryptKey);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            // Counts every completed reply, whether success or failure.
            sendCount++;

            Logger.info(logTag, " jsonString=" + jsonString);

            // Because this is a substring test, a reply containing SEND_MSG_ERROR is also handled
            // as a failed send.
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

                // Needs the matching action and return.code "200". With the literal first, a
                // missing code simply fails the check.
                if (action.equals("get_chinapay_url") && "200".equals(JsonHelper.getString2(ret, "code"))) {

                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        // The return text is passed through without parsing.
                        successListener.onSuccess(ret);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        // A non-200 code or a different action leads here with the return text.
                        errorListener.onError(ret);
                    }
                }
            }
        }
    }

    /**
     * Called on the main thread with the return text of a successful reply.
     */
    public interface SuccessCallback {
        void onSuccess(String jsonString);
    }

    /**
     * Gets "sendError" or the reply's return text.
     */
    public interface ErrorCallback {
        void onError(String jsonString);
    }
}
