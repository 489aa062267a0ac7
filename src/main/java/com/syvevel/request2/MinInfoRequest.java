/*
 * Fetches info for a user with the get_info action, signing the request with a per-call timestamp,
 * and reports the reply through SuccessCallback or ErrorCallback. send() starts a new SendTask,
 * whose doInBackground runs buildRequest on a worker thread. buildRequest returns the reply from
 * PostRequestUtils.postRelative, or "SEND_MSG_ERROR" when an exception occurs. handleResult then
 * runs on the main thread, empties and drops the shared Handler, and calls one callback.
 */
package com.syvevel.request2;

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
 * 获取信息(get_info)
 */
public class MinInfoRequest {

    /**
     * Set once in the constructor and read on each send(), so repeated sends reuse them with a new
     * req_time.
     */
    private String userInfo;
    private String userId;
    private String key;
    private String extraParam;
    private String tag = "GetMininfoAsync";
    /**
     * Counts tasks that reached handleResult; a cancelled task is never counted.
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

    public MinInfoRequest(String userInfo, String userId, String extraParam, String key) {
        super();
        this.userInfo = userInfo;
        this.userId = userId;
        this.extraParam = extraParam;
        this.key = key;
        // Creating the Handler ties it to the constructing thread's Looper, so construction must
        // happen on a thread with a Looper.
        handler = new Handler();

    }

    public void setSuccessCallback(SuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    /**
     * Each call makes a new SendTask because an AsyncTask runs only once; execute() must be called
     * on the main thread.
     */
    public void send() {
        sendTask = new SendTask();
        sendTask.execute();
    }

    /**
     * A cancelled task skips onPostExecute, so no callback fires; with no task held this is a
     * no-op.
     */
    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }
    }

    private String buildRequest(String userInfo, String userId, String extraParam, String key){
        String jsonString="";
        try {
            JSONObject jsonObject=new JSONObject();
            String req_time = String.valueOf(System.currentTimeMillis());
            jsonObject.put("req_time",req_time);
            jsonObject.put("user_info",userInfo);
            jsonObject.put("user_id",userId);
            jsonObject.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // md5_key is computed over userInfo, phone info, the sign key and req_time, so each
            // call gets a different signature.
            jsonObject.put("md5_key", Md5Utils.md5(userInfo,YjbApplication.getInstance().getSpUtil().getPhoneInfo(),"YOUR_SIGN_KEY",req_time));

            JSONObject jsonObject3=new JSONObject();
            // Only these five fields are nested under "lorlario"; the action name sits beside them
            // and is checked again in the reply.
            jsonObject3.put("lorlario",jsonObject);
            jsonObject3.put("action","get_info");

            Logger.info(tag, "jsonString="+jsonObject3.toString());
            Logger.info("get_info", "jsonStr=" + jsonObject3.toString());
            jsonString = PostRequestUtils.postRelative(jsonObject3.toString(),key);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(tag, "get_info Exception:" + e.getMessage());
            // Building, logging or posting errors all become this marker rather than escaping the
            // AsyncTask.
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
            return buildRequest(userInfo,userId,extraParam,key);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResult(jsonString);
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            attemptCount++;
            Logger.info(tag, " jsonString=" + jsonString);
            // A non-empty reply containing the marker means a send failure, and the error callback
            // receives "sendError".
            if (!TextUtils.isEmpty(jsonString)&&jsonString.contains("SEND_MSG_ERROR")) {
                Logger.info(tag, "发送失败......提示用户信息发送失败");
                if (errorCallback != null) {
                    if(handler!=null){
                        // A null token drops every pending post on this Handler; the field is then
                        // nulled so later results skip it.
                        handler.removeCallbacksAndMessages(null);
                        handler=null;
                    }
                    errorCallback.onError("sendError");
                }
            }else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnString = JsonHelper.getString2(jsonString, "return");
                Logger.info(tag, "return=" + returnString);
                // Example: action "get_info" with return code "200" sends the return text to
                // onSuccess, while code "500" or another action sends it to onError; "200".equals
                // keeps a missing code from throwing.
                if (action.equals("get_info") && "200".equals(JsonHelper.getString2(returnString, "code"))) {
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
