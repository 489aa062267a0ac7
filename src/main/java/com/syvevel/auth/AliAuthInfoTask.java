package com.syvevel.auth;

import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.tools.ThreadPools.AsyncTask;

/**
 * Sends the Alipay real-name form (account, name, the uploaded picture's address, the phone and
 * its verification code) with the "set_ali_auth_info" action. A reply with code 200 goes to the
 * success listener with its "return" text, any other reply or a failed post to the error one.
 */
public class AliAuthInfoTask {

    private static final String TAG = "AliAuthInfoTask";

    public interface SuccessListener {
        void onSuccess(String response);
    }

    public interface ErrorListener {
        void onError(String response);
    }

    private final String userId, account, realName, imageUrl, countryCode, phone, verifyCode,
            userInfo, deviceType, url;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    public AliAuthInfoTask(String userId, String account, String realName, String imageUrl, String countryCode,
                           String phone, String verifyCode, String userInfo, String deviceType, String url) {
        this.userId = userId;
        this.account = account;
        this.realName = realName;
        this.imageUrl = imageUrl;
        this.countryCode = countryCode;
        this.phone = phone;
        this.verifyCode = verifyCode;
        this.userInfo = userInfo;
        this.deviceType = deviceType;
        this.url = url;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void execute() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                ApiClient server = YjbApplication.getInstance().getBaiduPush();
                return server.setAliAuthInfo(userId, account, realName, imageUrl, countryCode, phone,
                        verifyCode, userInfo, deviceType, url);
            }

            @Override
            protected void onPostExecute(String result) {
                Logger.log(TAG, "set_ali_auth_info result=" + result);
                String returnString = JsonHelper.getString2(result, "return");
                if (!TextUtils.isEmpty(result) && "200".equals(JsonHelper.getString2(returnString, "code"))) {
                    if (successListener != null) {
                        successListener.onSuccess(returnString);
                    }
                } else if (errorListener != null) {
                    errorListener.onError(TextUtils.isEmpty(returnString) ? String.valueOf(result) : returnString);
                }
            }
        }.execute();
    }
}
