/*
 * Buys an automatic VIP for a user with an amount and a pay password, and reports the server's
 * answer to listeners on the main thread. send() starts a new SendTask. Its doInBackground calls
 * buildRequest, which signs and posts the JSON body through PostRequestUtils.postRelative. Its
 * onPostExecute hands the raw reply to handleResponse. The request is logged from a copy in which
 * the password is masked, while the real value is posted. handleResponse sorts the reply into a
 * send error, a success or a server failure, clears the shared handler and calls the matching
 * listener.
 */
package com.syvevel.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LogUtils;
import com.log.Logger;

import org.json.JSONObject;

public class BuyAutoVipTask {

    private String tag = "BuyAutoVipAsync";
    private String amount;
    private String payPassword;
    private String userId;
    private String userInfo;
    private String extraParam;
    private String cipherKey;
    /**
     * Bound to the Looper of the constructing thread. It is emptied and set to null once a result
     * reaches a listener.
     */
    private Handler handler;
    /**
     * Counts handled replies and is never reset by send(), so it grows across repeated sends on
     * one instance.
     */
    public int attempts;
    private SendTask sendTask;
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;

    public interface OnSuccessListener {
        void onSuccess(String returnString);
    }

    public interface OnFailureListener {
        void onFailure(String returnString);
    }

    /**
     * The Handler is created here, so call this constructor on a thread with a Looper, such as the
     * main thread.
     */
    public BuyAutoVipTask(String amount, String payPassword, String userId, String userInfo, String extraParam, String cipherKey) {
        this.amount = amount;
        this.payPassword = payPassword;
        this.userId = userId;
        this.userInfo = userInfo;
        this.extraParam = extraParam;
        this.cipherKey = cipherKey;
        handler = new Handler();
    }

    public void setSuccessListener(OnSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(OnFailureListener failureListener) {
        this.failureListener = failureListener;
    }

    /**
     * Each call needs a new SendTask because an AsyncTask instance executes only once. Call this
     * from the main thread.
     */
    public void send() {
        sendTask = new SendTask();
        sendTask.execute();
    }

    /**
     * A cancelled AsyncTask does not run onPostExecute, so after cancel() no listener is called
     * for that request.
     */
    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }
    }

    /**
     * 重发消息task
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            // Calling send() here starts a new request, so this must run on the main thread.
            LogUtils.info("resend msg...");
            send();
        }
    };

    /**
     * Runs on the worker thread. Any exception, whether from building the JSON or from the post,
     * is turned into SEND_MSG_ERROR, which handleResponse reads as a send error. Otherwise the
     * server's reply string is returned unchanged.
     */
    private String buildRequest(String amount, String payPassword, String userId, String userInfo,String extraParam, String cipherKey) {
        String jsonString = "";
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", amount);
            jsonObject.put("pay_pass", payPassword);
            jsonObject.put("user_id", userId);
            jsonObject.put("user_info", userInfo);
            jsonObject.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // The digest covers userInfo, the stored phone info and the constant string. amount
            // and pay_pass are not part of it, and no req_time field is sent.
            jsonObject.put("md5_key", Md5Utils.md5(userInfo,
                    YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                    "SIGN_KEY_PLACEHOLDER"));


            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("lorlario", jsonObject);
            jsonObject2.put("action", "buy_auto_vip");
            // the payment password is masked before the request is logged
            JSONObject logObject = new JSONObject(jsonObject2.toString());
            logObject.getJSONObject("lorlario").put("pay_pass", "******");
            Logger.log(tag, "jsonString=" + logObject.toString());
            Logger.log("buy_auto_vip", "jsonStr=" + logObject.toString());
            // Posts the unmasked jsonObject2, so changes to logObject never reach the server.
            jsonString = PostRequestUtils.postRelative(jsonObject2.toString(), cipherKey);
        } catch (Exception e) {
            e.printStackTrace();
            jsonString = "SEND_MSG_ERROR";
            Logger.log(tag, "buy_auto_vip Exception:" + e.getMessage());
        }
        return jsonString;

    }

    class SendTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return runRequest(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String runRequest(Void... voids) {
            return buildRequest(amount, payPassword, userId, userInfo, extraParam, cipherKey);
        }

        /**
         * With a listener set, a SEND_MSG_ERROR reply gives onFailure("sendError"), and a reply
         * with action buy_auto_vip and return code "200" gives onSuccess with the raw return
         * string. Every other reply, including an empty one, gives onFailure with the return
         * string. When the matching listener is null, the result is dropped and the handler stays
         * in place.
         */
        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            attempts++;
            Logger.log(tag, " jsonString=" + jsonString);
            // The sentinel is matched as a substring. An empty reply is not treated as a send
            // error and falls through to parsing.
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                Logger.log(tag, "发送失败......提示用户信息发送失败");
                if (failureListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    failureListener.onFailure("sendError");
                }

            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnString = JsonHelper.getString2(jsonString, "return");
                Logger.log(tag, "return=" + returnString);
                // The code comes from the nested "return" value. Writing "200".equals(...) sends a
                // missing code to the failure branch instead of throwing.
                if (action.equals("buy_auto_vip") && "200".equals(JsonHelper.getString2(returnString, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        successListener.onSuccess(returnString);
                    }

                } else {
                    if (failureListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        failureListener.onFailure(returnString);
                    }
                }

            }

        }
    }
}
