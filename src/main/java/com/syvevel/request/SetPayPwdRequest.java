package com.syvevel.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;

import org.json.JSONObject;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

/**
 * Sets the user's pay password (action set_pay_password), as ResetPayPassword resets it: posts
 * {"action", "lorlario": {user_id, pay_password, user_info, phone_info, md5_key}} to the url in
 * the background and hands the reply's "return" object to the success listener when its code is
 * 200, else to the error listener ("sendError" when the post failed).
 */
public class SetPayPwdRequest {
    private static final String ACTION = "set_pay_password";
    private final String userId;
    private final String payPassword;
    private final String userInfo;
    private final String url;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private SetPayPwdTask task;

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

    public SetPayPwdRequest(String userId, String payPassword, String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.payPassword = payPassword;
        this.userInfo = userInfo;
        this.url = url;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void sendRequest() {
        task = new SetPayPwdTask();
        task.execute();
    }

    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private String post() {
        try {
            String phoneInfo = YjbApplication.getInstance().getSpUtil().getPhoneInfo();
            JSONObject object = new JSONObject();
            object.put("user_id", userId);
            object.put("pay_password", payPassword);
            object.put("user_info", userInfo);
            object.put("phone_info", phoneInfo);
            object.put("md5_key", Md5Utils.md5(userInfo, phoneInfo, "MD5_KEY_PLACEHOLDER"));
            JSONObject json = new JSONObject();
            json.put("lorlario", object);
            json.put("action", ACTION);
            Logger.info(ACTION, "send");
            return PostRequestUtils.postRelative(json.toString(), url);
        } catch (Exception e) {
            Logger.info(ACTION, "Exception:" + e.getMessage());
            return PostRequestUtils.ERROR_MESSAGE;
        }
    }

    private class SetPayPwdTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return post();
        }

        @Override
        protected void onPostExecute(String result) {
            if (TextUtils.isEmpty(result) || result.contains(PostRequestUtils.ERROR_MESSAGE)) {
                if (errorListener != null) {
                    errorListener.onError("sendError");
                }
                return;
            }
            String returnInfo = JsonHelper.getString2(result, "return");
            if (ACTION.equals(JsonHelper.getString2(result, "action"))
                    && "200".equals(JsonHelper.getString2(returnInfo, "code"))) {
                if (successListener != null) {
                    successListener.onSuccess(returnInfo);
                }
            } else if (errorListener != null) {
                errorListener.onError(returnInfo);
            }
        }
    }
}
