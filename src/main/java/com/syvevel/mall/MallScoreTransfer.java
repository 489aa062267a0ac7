/*
 * Transfers mall score for a user by posting a signed "transfer_mall_score" request and reporting
 * the result to a success or error listener. start() runs a TransferTask on android.os.AsyncTask.
 * Its doInBackground calls requestTransfer, which builds and posts the JSON, and its onPostExecute
 * hands the reply to handleResult on the main thread. There is one attempt per start(). Any
 * exception while building or posting becomes the marker "SEND_MSG_ERROR", which handleResult
 * turns into onError("sendError").
 */
package com.syvevel.mall;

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

public class MallScoreTransfer {
    private String logTag = "TransferMalScoreAsync";


    public interface SuccessListener {
        public void onSuccess(String string);
    }

    public interface ErrorListener {
        public void onError(String error);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private TransferTask task;
    private String total,payType,payPass,userId,usernameMall,userInfo,reserved,encryptKey;
    /**
     * Public and bumped once per handled result, so it shows how many replies this instance has
     * processed.
     */
    public int callCount;
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            start();
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    /**
     * Created in the constructor, so the object must be built on a thread with a Looper; cleared
     * when a result is delivered.
     */
    private Handler handler;


    public MallScoreTransfer(String total, String payType, String payPass, String userId, String usernameMall,
                             String userInfo, String reserved, String encryptKey) {
        this.total=total;
        this.payType=payType;
        this.payPass=payPass;
        this.userId=userId;
        this.usernameMall=usernameMall;
        this.userInfo=userInfo;
        this.reserved=reserved;
        this.encryptKey=encryptKey;
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener listener) {
        successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void start() {
        task = new TransferTask();
        task.execute();
    }

    /**
     * Only the task is cancelled; with android.os.AsyncTask a cancelled task gets onCancelled
     * instead of onPostExecute, so no listener is called.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private String requestTransfer(String total, String payType, String payPass, String userId, String usernameMall,
                                   String userInfo, String reserved, String encryptKey) {
        String result = null;
        try {
            JSONObject LorlaRio = new JSONObject();
            JSONObject jsonObject = new JSONObject();


            // One timestamp feeds both the req_time field and the md5_key digest, so the two
            // always agree within a request.
            String reqTime = System.currentTimeMillis() + "";
            LorlaRio.put("total", total);
            LorlaRio.put("paytype", payType);
            LorlaRio.put("pay_pass", payPass);
            LorlaRio.put("user_id", userId);
            LorlaRio.put("username_mall", usernameMall);
            LorlaRio.put("req_time", reqTime);//时间戳
            LorlaRio.put("user_info", userInfo);
            LorlaRio.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // The digest is given userInfo, the phone info, a fixed string and reqTime in that
            // order; total, payType and payPass are not passed to it.
            String md5_key = Md5Utils.md5(userInfo,
                    YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "APP_SECRET_PLACEHOLDER", reqTime);
            LorlaRio.put("md5_key", md5_key);
            jsonObject.put("lorlario", LorlaRio);
            jsonObject.put("action", "transfer_mall_score");

            // 日志中隐藏支付密码
            String logString = jsonObject.toString();
            // Only the logged copy is masked: JSONObject.quote(payPass) matches the value as it
            // appears in the JSON, so "pay_pass":"123456" is logged as "pay_pass":"***", while the
            // request itself still carries the real value.
            if (!TextUtils.isEmpty(payPass)) {
                logString = logString.replace(JSONObject.quote(payPass), "\"***\"");
            }
            Logger.debug(logTag, "jsonString=" + logString);
            Logger.debug("transfer_mall_score", "jsonStr=" + logString);
            // The unmasked JSON and encryptKey go to PostRequestUtils.postRelative, whose return
            // value becomes the result.
            result = PostRequestUtils.postRelative(jsonObject.toString(),
                    encryptKey);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(logTag, "transfer_mall_score Exception:" + e.getMessage());
            // Any exception, including one from building the JSON, becomes the failure marker that
            // handleResult checks for.
            result = "SEND_MSG_ERROR";
        }
        return result;
    }

    class TransferTask extends AsyncTask<Void, Void, String> {
        protected String runTransfer(Void... params) {
            return requestTransfer(total, payType, payPass, userId, usernameMall, userInfo, reserved, encryptKey);
        }

        @Override
        protected String doInBackground(Void... params) {
            return runTransfer(params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResult(jsonString);
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            callCount++;
            Logger.debug(logTag, " jsonString=" + jsonString);
            // There is no resend here: a "SEND_MSG_ERROR" reply is reported at once, and only if
            // an error listener is set.
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {

                Logger.debug(logTag, "发送失败......提示用户信息发送失败");
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    errorListener.onError("sendError");
                }

            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String data = JsonHelper.getString2(jsonString, "return");
                Logger.debug(logTag, "return=" + data);
                // The action must be "transfer_mall_score" and the nested "return" code must be
                // "200". The "200".equals form tolerates a missing code, and the listener receives
                // the "return" text either way.
                if (action.equals("transfer_mall_score") && "200".equals(JsonHelper.getString2(data, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        successListener.onSuccess(data);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        errorListener.onError(data);
                    }
                }
            }
        }
    }
}
