/*
 * Submits a set_bind_trans_addr request carrying the user's type, zone number, mobile phone,
 * address and verify value, and reports whether the server accepted it. The constructor stores
 * these nine arguments. buildRequest signs them with an md5_key and posts them from a background
 * SendTask, and handleResult, on the main thread, selects one listener from the reply. Listeners
 * receive the server's return object as a raw string, or "sendError" when the post itself failed.
 * cancelRequest stops the tracked task so that neither listener fires, provided the task has not
 * finished.
 */
package com.syvevel.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import org.json.JSONObject;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

public class SetBindTransAddrRequest {
    private String logTag = "SetBindTransAddrAsync";
    private ApiClient baiduPush;
    private String userId;
    private String type;
    private String zoneNum;
    private String mobilePhone;
    private String address;
    private String verify;
    private String userInfo;
    private String extraArg;
    private String encryptKey;
    public int responseCount;
    private Handler handler;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private SendTask sendTask;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            startRequest();
        }
    };

    /**
     * Stores all arguments for later use by buildRequest and creates the Handler on the calling
     * thread's Looper.
     */
    public SetBindTransAddrRequest(String user_id, String type, String zone_num, String mobile_phone, String address, String verify, String user_info, String extra_arg, String encryptKey) {
        baiduPush = YjbApplication.getInstance().getBaiduPush();
        userId = user_id;
        this.type = type;
        zoneNum = zone_num;
        mobilePhone = mobile_phone;
        this.address = address;
        this.verify = verify;
        userInfo = user_info;
        extraArg = extra_arg;
        this.encryptKey = encryptKey;
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    /**
     * A new task is needed on each call, because an AsyncTask cannot be executed twice.
     */
    public void startRequest() {
        sendTask = new SendTask();
        sendTask.execute();

    }

    /**
     * Cancelling suppresses onPostExecute, so handleResult does not run for that task. Clearing
     * the field makes further calls do nothing.
     */
    public void cancelRequest() {
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }

    }

    public interface SuccessListener {
        void onSuccess(String data);
    }

    public interface ErrorListener {
        void onError(String data);
    }

    // extra_arg is not part of the request; this request carries no req_time
    private String buildRequest(String user_id, String type, String zone_num, String mobile_phone, String address,String verify,String user_info, String extra_arg, String encryptKey) {
        JSONObject jsonObject;
        String jsonString = "";

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user_id", user_id);
            jsonObj.put("type", type);
            // zone_num is sent under the key "zonenum", without an underscore.
            jsonObj.put("zonenum", zone_num);
            jsonObj.put("mobile_phone", mobile_phone);
            jsonObj.put("address", address);
            jsonObj.put("verify", verify);
            jsonObj.put("user_info", user_info);
            jsonObj.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // Here md5_key takes only three inputs: user_info, the stored phone info and the salt
            // string. Two calls with the same user_info on the same device therefore produce the
            // same key.
            jsonObj.put("md5_key", Md5Utils.md5(user_info, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER"));
            jsonObject = new JSONObject();
            jsonObject.put("lorlario", jsonObj);
            jsonObject.put("action", "set_bind_trans_addr");
            jsonString = jsonObject.toString();
            Logger.info(logTag, "jsonString=" + jsonString);

            Logger.info("set_bind_trans_addr", "jsonStr=" + jsonObject.toString());
            // The reply string from the server replaces the request JSON as this method's return
            // value.
            jsonString = PostRequestUtils.postRelative(jsonObject.toString(), encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(logTag, "set_bind_trans_addr Exception:" + e.getMessage());
            jsonString = "SEND_MSG_ERROR";

        }
        return jsonString;
    }

    class SendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String requestInBackground(Void... params) {
            return buildRequest(userId, type, zoneNum, mobilePhone, address, verify, userInfo, extraArg, encryptKey);

        }

        protected void handleResult(String s) {
            super.onPostExecute(s);
            responseCount++;
            Logger.info(logTag, " jsonString=" + s);

            // The marker from buildRequest's catch block is detected by substring, so it is found
            // wherever it appears in the reply.
            if (!TextUtils.isEmpty(s) && s.contains("SEND_MSG_ERROR")) {
                Logger.info(logTag, "发送失败......提示用户信息发送失败");
                if (errorListener != null) {
                    if (handler!=null){
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    errorListener.onError("sendError");
                }
            } else {
                String action = JsonHelper.getString2(s, "action");
                String returnData = JsonHelper.getString2(s, "return");
                Logger.info(logTag, "return=" + returnData);
                // Success requires the echoed action "set_bind_trans_addr" and a return.code of
                // "200". Any other combination goes to onError with the raw return string.
                if (action.equals("set_bind_trans_addr") && "200".equals(JsonHelper.getString2(returnData, "code"))) {
                    if (successListener != null) {
                        // Pending handler work is removed and the handler nulled before the
                        // listener runs. A later result from a repeated startRequest therefore
                        // finds no handler to clear.
                        if (handler!=null){
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        successListener.onSuccess(returnData);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler!=null){
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        errorListener.onError(returnData);
                    }
                }
            }
        }

    }

}
