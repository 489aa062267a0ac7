/*
 * Builds a signed user_addadv request from the values given to the constructor, posts it on a
 * background thread, and reports the outcome through SuccessCallback or ErrorCallback. Each send()
 * starts a new SendTask. Its doInBackground calls buildRequest, which assembles the JSON and
 * returns the reply from PostRequestUtils.postRelative, or "SEND_MSG_ERROR" if anything throws.
 * onPostExecute then runs handleResult on the main thread to choose a callback. Before either
 * callback runs, the shared Handler is cleared of pending work and dropped.
 */
package com.syvevel.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import org.json.JSONObject;

/**
 * 提交 user_addadv 请求
 */
public class UserAddadvRequest {

    /**
     * These values are captured once by the constructor and read by SendTask on every send(), so
     * repeated sends reuse them but get a fresh req_time and signature.
     */
    private String userInfo;
    private String userId;
    private String payPass;
    private String title;
    private String urlType;
    private String url;
    private String payType;
    private String total;
    private String key;
    private String extraParam;
    private String tag = "UserAddadvAsync";
    /**
     * Counts tasks whose result reached handleResult; a cancelled task skips onPostExecute and is
     * not counted.
     */
    public int attemptCount;
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
        }

    };
    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
    private SendTask sendTask;
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    private Handler handler;

    public UserAddadvRequest(String userInfo, String userId, String extraParam, String payPass, String title, String urlType, String url, String payType, String total, String key) {
        super();
        this.userInfo = userInfo;
        this.userId = userId;
        this.extraParam = extraParam;
        this.payPass = payPass;
        this.title = title;
        this.urlType = urlType;
        this.url = url;
        this.payType = payType;
        this.total = total;
        this.key = key;
        // new Handler() binds to the Looper of the constructing thread, so this object must be
        // created on a thread that has one, such as the main thread.
        handler = new Handler();

    }

    public void setSuccessCallback(SuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    /**
     * An AsyncTask can execute only once, so each call creates a new SendTask; execute() must be
     * called from the main thread.
     */
    public void send() {
        sendTask = new SendTask();
        sendTask.execute();
    }

    /**
     * A task cancelled here does not reach onPostExecute, so neither callback fires for it; if no
     * task is held, nothing happens.
     */
    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }
    }

    private String buildRequest(String userInfo, String userId, String extraParam, String payPass, String title, String urlType, String url, String payType, String total, String key){
        String jsonString="";
        try {
            JSONObject dataJson3=new JSONObject();
            // Taken on each call in milliseconds and used both as req_time and inside md5_key, so
            // each attempt is signed differently.
            String req_time = String.valueOf(System.currentTimeMillis());
            dataJson3.put("req_time",req_time);
            dataJson3.put("user_info",userInfo);
            dataJson3.put("user_id",userId);
            dataJson3.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            dataJson3.put("md5_key", Md5Utils.md5(userInfo,YjbApplication.getInstance().getSpUtil().getPhoneInfo(),"YOUR_SIGN_KEY",req_time));
            dataJson3.put("pay_pass",payPass);
            dataJson3.put("title",title);
            dataJson3.put("urltype",urlType);
            dataJson3.put("url",url);
            dataJson3.put("paytype",payType);
            dataJson3.put("total",total);

            JSONObject jsonObject=new JSONObject();
            jsonObject.put("lorlario",dataJson3);
            jsonObject.put("action","user_addadv");

            // 日志中隐藏支付密码
            JSONObject logJson=new JSONObject(jsonObject.toString());
            // The copy comes from reparsing the serialized text, so masking pay_pass here changes
            // only the logged JSON, while jsonObject still carries the real password to
            // postRelative.
            logJson.getJSONObject("lorlario").put("pay_pass","***");
            Logger.info(tag, "jsonString="+logJson.toString());
            Logger.info("user_addadv", "jsonStr=" + logJson.toString());
            jsonString = PostRequestUtils.postRelative(jsonObject.toString(),key);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(tag, "user_addadv Exception:" + e.getMessage());
            // Any Exception from building, logging or posting becomes this marker, which
            // handleResult detects by substring.
            jsonString = "SEND_MSG_ERROR";
        }
        return jsonString;
    }

    class SendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        protected String sendRequest(Void... params) {
            return buildRequest(userInfo,userId,extraParam,payPass,title,urlType,url,payType,total,key);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResult(jsonString);
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            attemptCount++;
            Logger.info(tag, " jsonString=" + jsonString);
            // A non-empty reply containing the marker counts as a send failure, and the error
            // callback then gets the fixed text "sendError" rather than the reply.
            if (!TextUtils.isEmpty(jsonString)&&jsonString.contains("SEND_MSG_ERROR")) {
                Logger.info(tag, "发送失败......提示用户信息发送失败");
                if (errorCallback != null) {
                    if(handler!=null){
                        // A null token removes every pending Runnable and message on this Handler;
                        // nulling the field makes later results skip this step.
                        handler.removeCallbacksAndMessages(null);
                        handler=null;
                    }
                    errorCallback.onError("sendError");
                }
            }else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnString = JsonHelper.getString2(jsonString, "return");
                Logger.info(tag, "return=" + returnString);
                // Example: a reply with action "user_addadv" whose return has code "200" reaches
                // onSuccess with the return text; code "500", or another action, reaches onError
                // with that same text. Writing "200".equals keeps a missing code from throwing.
                if (action.equals("user_addadv") && "200".equals(JsonHelper.getString2(returnString, "code"))) {
                    if (successCallback != null) {//请求成功
                        if(handler!=null){
                            handler.removeCallbacksAndMessages(null);
                            handler=null;
                        }
                        successCallback.onSuccess(returnString);
                    }
                } else {
                    if (errorCallback != null) {
                        if(handler!=null){
                            handler.removeCallbacksAndMessages(null);
                            handler=null;
                        }
                        errorCallback.onError(returnString);
                    }
                }
            }
        }
    }

    public interface SuccessCallback {
        void onSuccess(String res);
    }

    public interface ErrorCallback {
        void onError(String res);
    }

}
