/*
 * Submits a purchase of mgc for a given amount and type with one background post and reports the
 * result to optional callbacks. send starts a BuyGoldTask, which builds and posts the "buy_mgc"
 * body and then checks the reply on the main thread. The body carries a request timestamp that
 * also feeds the md5 signature, so every send signs a fresh value. A post that throws is reported
 * immediately as "sendError", and no retry is scheduled. cancel stops only the task, and the
 * handler is dropped after a listener is notified.
 */
package com.syvevel.mgc.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 码金币申购
 */
public class BuyGoldRequest {
    /*
     * 成功/失败回调接口
     */
    public interface SuccessListener {
        /**
         * Receives the reply's "return" JSON text when the action matches and the code is "200".
         */
        void onSuccess(String jsonString);
    }

    public interface ErrorListener {
        /**
         * Receives "sendError" when the post threw, or the server's "return" text for any other
         * reply.
         */
        void onError(String errMsg);
    }

    private ApiClient pushService;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    private String userId;
    /**
     * Sent unchanged as text in the "mgc_amt" field; nothing here parses or checks it.
     */
    private String amount;
    private String userInfo;
    private String extraInfo;
    private String encryptKey;
    private String type;
    private String message;
    private Object data;


    /**
     * Incremented per handled reply; the failure path here does not consult it.
     */
    public int retryCount;
    private String logTag = "BuyLorlaRioCoinAsync";
    private BuyGoldTask task;

    // 重新发送消息任务
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
        }
    };

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Starts a new task on every call, with no connectivity check beforehand.
     */
    public void send() {
        task = new BuyGoldTask();
        task.execute();
    }

    /**
     * Only the task is cancelled here; the handler and anything queued on it are left as they are.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private Handler handler;

    /**
     * Parameters come in the order type, userId, amount, so call sites must keep that order, since
     * all three are plain strings.
     */
    public BuyGoldRequest(String type,String userId, String amount, String userInfo, String extraInfo, String encryptKey) {
        this.pushService = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.amount = amount;
        this.userInfo = userInfo;
        this.extraInfo = extraInfo;
        this.encryptKey = encryptKey;
        this.type = type;
        this.handler = new Handler();
    }


    /**
     * Puts user_id, mgc_amt, type, user_info, phone_info and req_time under "lorlario" with
     * "action" set to "buy_mgc", then posts with encryptKey. Any exception yields the
     * "SEND_MSG_ERROR" marker.
     */
    private String buildBuyGoldJson(String type,String userId, String amount, String userInfo, String extraInfo, String encryptKey) {
        String jsonString = null;
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("user_id", userId);
            jsonObject.put("mgc_amt", amount);
            jsonObject.put("type", type);
            jsonObject.put("user_info", userInfo);
            jsonObject.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // System.currentTimeMillis is written as decimal text, and the same string is reused
            // for the signature on the next lines.
            String reqTime = String.valueOf(System.currentTimeMillis());
            jsonObject.put("req_time", reqTime);
            // Unlike the other requests, the md5 call takes the timestamp as a fourth input, tying
            // md5_key to this particular req_time.
            jsonObject.put("md5_key", Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER", reqTime));

            JSONObject jsonObjectOut = new JSONObject();
            jsonObjectOut.put("lorlario", jsonObject);
            jsonObjectOut.put("action", "buy_mgc");
            Logger.log(logTag, "buy_mgc jsonStr=" + jsonObjectOut.toString());
            jsonString = PostRequestUtils.postRelative(jsonObjectOut.toString(), encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "buy_mgc Exception:" + e.getMessage());
            jsonString = "SEND_MSG_ERROR";
        }

        return jsonString;
    }


    class BuyGoldTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }


        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            return buildBuyGoldJson(type,userId, amount, userInfo, extraInfo, encryptKey);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);

            retryCount++;
            String jsonString = result;
            Logger.log(logTag, " jsonString=" + jsonString);
            // A marker reply is final: the error listener hears "sendError" and nothing is
            // reposted.
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {

                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> errorListenerSoftReference = new SoftReference<ErrorListener>(errorListener);
                    errorListenerSoftReference.get().onError("sendError");
                }


            } else {
                String value = JsonHelper.getString2(jsonString, "action");
                String returnValue = JsonHelper.getString2(jsonString, "return");
                Logger.log(logTag, "return=" + returnValue);
                // Success requires the echoed "buy_mgc" action and code "200" inside "return"; the
                // handler is cleared before whichever listener is called.
                if (value.equals("buy_mgc") && "200".equals(JsonHelper.getString2(returnValue, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessListener> successListenerSoftReference = new SoftReference<SuccessListener>(successListener);
                        successListenerSoftReference.get().onSuccess(returnValue);
                    }
                } else {

                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> errorListenerSoftReference = new SoftReference<ErrorListener>(errorListener);
                        errorListenerSoftReference.get().onError(returnValue);
                    }
                }

            }
        }


    }
}
