/*
 * Submits one withdrawn_mhash_gold request, carrying an amount and a trade id, and reports the
 * outcome through listeners. The constructor keeps the parameters and creates a Handler. send()
 * runs an AsyncTask: the background step builds and signs the JSON and posts it, and the
 * main-thread step classifies the reply. A build or post exception produces the SEND_MSG_ERROR
 * marker, reported as onError("sendError"). An echoed action with code "200" calls onSuccess, and
 * any other reply calls onError with the server's return part.
 */
package com.syvevel.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.json.JsonHelper;
import com.log.Logger;

import org.json.JSONObject;

/**
 * 交易接口：withdrawn_mhash_gold
 */
public class WithdrawnMhashGoldTask {
    private ApiClient pushClient;
    /**
     * Incremented once per result processed in handleResult, both for successes and for errors.
     */
    public int attemptCount;
    /**
     * Latest task started by send(); cancel() stops it and clears this reference.
     */
    private WithdrawnMhashSendTask sendTask;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String userId;
    private String amount;
    private String tradeId;
    private String userInfo;
    private String extraParam;
    private String secretKey;
    private String tag = "WithdrawnMhashGoldAsync";
    /**
     * The constructor's Handler() call ties this handler to the calling thread, so that thread
     * must have a Looper.
     */
    private Handler handler;
    /**
     * The parameters are not validated; null values end up as omitted keys, because org.json drops
     * a key when the value is null.
     */
    public WithdrawnMhashGoldTask(String userId, String amount, String tradeId, String userInfo, String extraParam, String secretKey){
        pushClient = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.amount = amount;
        this.tradeId = tradeId;
        this.userInfo = userInfo;
        this.extraParam = extraParam;
        this.secretKey = secretKey;
        handler =new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Builds a new AsyncTask on every call, since a single instance allows only one execute.
     */
    public void send() {
        sendTask = new WithdrawnMhashSendTask();
        sendTask.execute();
    }



    /**
     * Calling send() again rebuilds the body with a new req_time and signature.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
        }
    };

    /**
     * A task cancelled before it finishes never reaches onPostExecute, so no callback follows.
     */
    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }
    }

    /**
     * Runs off the main thread and returns either the server's reply text or SEND_MSG_ERROR.
     */
    private String buildWithdrawnMhashRequest(String userId, String amount, String tradeId, String userInfo,  String extraParam, String secretKey) {
        try {
            JSONObject jb = new JSONObject();

            jb.put("user_id", userId);
            jb.put("amount", amount);
            jb.put("trade_id", tradeId);
            jb.put("user_info", userInfo);
            jb.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // reqTime is taken once and reused in the md5_key below, so req_time and the signature
            // input agree.
            String reqTime = String.valueOf(System.currentTimeMillis());
            jb.put("req_time", reqTime);
            // The key is computed from user_info, the phone info, a fixed salt and reqTime; amount
            // and trade_id are not part of it.
            jb.put("md5_key", Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER", reqTime));
            JSONObject mainJson = new JSONObject();
            // The payload goes under lorlario, with the action name the reply is compared to.
            mainJson.put("lorlario", jb);
            mainJson.put("action", "withdrawn_mhash_gold");
            Logger.log(tag, "jsonString=" + mainJson.toString());

            Logger.log("withdrawn_mhash_gold","jsonStr=" + mainJson.toString());
            // The post uses secretKey, and its string result becomes the task's result.
            String returnInfo = PostRequestUtils.postRelative(mainJson.toString(), secretKey);
            return returnInfo;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, "withdrawn_mhash_gold Exception:" + e.getMessage());
            return "SEND_MSG_ERROR";
        }

    }
    /**
     * Inner class, so fetchRequest and handleResult use the outer fields and listeners.
     */
    class WithdrawnMhashSendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return fetchRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String fetchRequest(Void... params) {
            return buildWithdrawnMhashRequest(userId, amount, tradeId, userInfo, extraParam, secretKey);
        }



        /**
         * Main-thread step. Example: a return code of "200" with action withdrawn_mhash_gold calls
         * onSuccess(return part); code "300" calls onError(return part); the marker calls
         * onError("sendError").
         */
        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            attemptCount++;
            Logger.log(tag, " jsonString=" + jsonString);
            // Matches by substring, so the marker anywhere in the text counts as a send failure.
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                Logger.log(tag, "发送失败......提示用户信息发送失败");
                if(errorListener!=null) {
                    // The handler's pending work is removed, and the handler dropped, only when a
                    // listener is present to be called.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    errorListener.onError("sendError");
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returns = JsonHelper.getString2(jsonString, "return");
                Logger.log(tag, "return=" + returns);
                // Both an exact action match and the string code "200" are needed for success.
                if (action.equals("withdrawn_mhash_gold") && "200".equals(JsonHelper.getString2(returns, "code"))) {
                    if(successListener!=null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        successListener.onSuccess(returns);
                    }
                } else {
                    // Mismatched actions and non-"200" codes are both reported with the return
                    // part.
                    if(errorListener!=null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        errorListener.onError(returns);
                    }
                }
            }
        }
    }
    /**
     * Called on the main thread with the return part of a successful withdrawal reply.
     */
    public interface SuccessListener{
        void onSuccess(String result);
    }
    /**
     * Receives "sendError" for local failures, or the server's return part otherwise.
     */
    public interface ErrorListener{
        void onError(String errorMsg);
    }
}
