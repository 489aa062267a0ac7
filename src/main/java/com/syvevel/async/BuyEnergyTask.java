/*
 * Buys energy of a given type for a user and reports the server's answer to listeners on the main
 * thread. send() starts a new SendTask. On the worker thread it calls buildRequest, which signs
 * the body with a timestamp and posts it through PostRequestUtils.postRelative. On the main thread
 * it hands the reply to handleResponse. handleResponse sorts the reply into a send error, a
 * success or a server failure, clears the shared handler and calls the matching listener.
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
import com.syvevel.im.server.ApiClient;
import com.log.Logger;

import org.json.JSONObject;

public class BuyEnergyTask {

    private String tag = "BuyEnergyAsync";
    private String energy;
    private String type;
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
     * Counts handled replies and is not reset by send(), so it keeps counting across repeated
     * sends.
     */
    public int attempts;
    private SendTask sendTask;
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;
    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

    public interface OnSuccessListener {
        void onSuccess(String returnString);
    }

    public interface OnFailureListener {
        void onFailure(String errorCode);

    }

    /**
     * The constructor takes type before energy, but buildRequest takes energy before type.
     * runRequest passes the fields by name, so the order lines up. Keep them matched if either
     * signature changes, because both are Strings and a swap would still compile.
     */
    public BuyEnergyTask(String type, String energy, String userId, String userInfo, String extraParam, String cipherKey) {
        this.userId = userId;
        this.type = type;
        this.energy = energy;
        this.userInfo = userInfo;
        this.extraParam = extraParam;
        this.cipherKey = cipherKey;
        // The Handler is created on the calling thread, which therefore needs a Looper, as the
        // main thread has.
        handler = new Handler();
    }

    public void setSuccessListener(OnSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(OnFailureListener failureListener) {
        this.failureListener = failureListener;
    }

    /**
     * An AsyncTask runs only once, so each call builds a new SendTask. Call this from the main
     * thread.
     */
    public void send() {
        sendTask = new SendTask();
        sendTask.execute();
    }

    /**
     * After cancel(true), the task's onPostExecute is skipped, so neither listener hears about
     * that request.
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
            // This calls send(), which starts a new AsyncTask, so it must run on the main thread.
            LogUtils.info("resend msg...");
            send();
        }
    };

    /**
     * Runs on the worker thread. Any exception, whether from building the JSON or from the post,
     * is turned into SEND_MSG_ERROR, which handleResponse reads as a send error. Otherwise the raw
     * reply is returned.
     */
    private String buildRequest(String energy, String type, String userId, String userInfo,String extraParam, String cipherKey) {
        String jsonString = "";
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("energy", energy);
            jsonObject.put("type", type);
            jsonObject.put("user_info", userInfo);
            jsonObject.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // One timestamp string feeds both req_time and the md5_key digest, so the two always
            // match. The digest covers userInfo, phone info, the constant string and this time,
            // but not energy or type.
            String reqTime = "" + System.currentTimeMillis();
            jsonObject.put("req_time", reqTime);
            jsonObject.put("md5_key", Md5Utils.md5(userInfo,
                    YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                    "SIGN_KEY_PLACEHOLDER", reqTime));

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("lorlario", jsonObject);
            jsonObject2.put("action", "buy_energy");
            Logger.log(tag, "jsonString=" + jsonObject2.toString());
            Logger.log("add_log", "jsonStr=" + jsonObject2.toString());
            jsonString = PostRequestUtils.postRelative(jsonObject2.toString(), cipherKey);
        } catch (Exception e) {
            e.printStackTrace();
            jsonString = "SEND_MSG_ERROR";
            Logger.log(tag, "get_tuhao_score Exception:" + e.getMessage());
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
            return buildRequest(energy, type, userId, userInfo,extraParam, cipherKey);
        }

        /**
         * With a listener set, a SEND_MSG_ERROR reply gives onFailure("sendError"), and a reply
         * with action buy_energy and return code "200" gives onSuccess with the raw return string.
         * Anything else gives onFailure with the return string. If the matching listener is null,
         * nothing is reported and the handler is left as it is.
         */
        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            attempts++;
            Logger.log(tag, " jsonString=" + jsonString);
            // This is a substring test on the whole reply. An empty reply is not caught here and
            // goes on to be parsed.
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
                // The code is read from the nested "return" value. The constant-first equals sends
                // a missing code to the failure branch.
                if (action.equals("buy_energy") && "200".equals(JsonHelper.getString2(returnString, "code"))) {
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
