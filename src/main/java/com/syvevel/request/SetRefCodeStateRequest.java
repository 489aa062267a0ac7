package com.syvevel.request;

import android.os.AsyncTask;

import com.json.JsonHelper;
import com.log.Logger;

import org.json.JSONObject;

import app.http.PostRequestUtils;

/**
 * 设置推广码状态(set_ref_code_state): sets the state of the user's referral code for one app of the
 * card's task state ("1": read). The success listener gets the reply's "return" text, the error
 * listener "sendError" when the post fails, else the "return" text.
 */
public class SetRefCodeStateRequest {
    private static final String TAG = "SetRefCodeStateRequest";
    private static final String ACTION = "set_ref_code_state";

    private final String token;
    private final String apkName;
    private final String state;
    private final String userInfo;
    private final String phoneInfo;
    private final String relative;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private AsyncTask<Void, Void, String> task;

    public SetRefCodeStateRequest(String token, String apkName, String state, String userInfo, String phoneInfo, String relative) {
        this.token = token;
        this.apkName = apkName;
        this.state = state;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.relative = relative;
    }

    public void setSuccessListener(SuccessListener listener) {
        successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void sendRequest() {
        task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    JSONObject lorlario = new JSONObject();
                    lorlario.put("token", token);
                    lorlario.put("apk_name", apkName);
                    lorlario.put("state", state);
                    lorlario.put("user_info", userInfo);
                    lorlario.put("phone_info", phoneInfo);
                    JSONObject json = new JSONObject();
                    json.put("action", ACTION);
                    json.put("lorlario", lorlario);
                    return PostRequestUtils.postRelative(json.toString(), relative);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    return "SEND_MSG_ERROR";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                String ret = result == null ? "" : JsonHelper.getString2(result, "return");
                if (result == null || result.contains("SEND_MSG_ERROR")) {
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                } else if (ACTION.equals(JsonHelper.getString2(result, "action")) && "200".equals(JsonHelper.getString2(ret, "code"))) {
                    if (successListener != null) {
                        successListener.onSuccess(ret);
                    }
                } else if (errorListener != null) {
                    errorListener.onError(ret);
                }
            }
        };
        task.execute();
    }

    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }
}
