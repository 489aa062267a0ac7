package com.syvevel.request;

import android.os.AsyncTask;

import com.json.JsonHelper;
import com.log.Logger;

import org.json.JSONObject;

import app.http.PostRequestUtils;

/**
 * 获取任务图片(get_img_list): the credit ("cre") or referral ("ref") pictures of one app of the
 * card's task state. The success callback gets the reply's "return" text (data.img_list holds
 * each picture's path), the error callback "sendError" when the post fails, else the "return" text.
 */
public class LoadImageTask {
    private static final String TAG = "LoadImageTask";
    private static final String ACTION = "get_img_list";

    private final String token;
    private final String apkName;
    private final String type;
    private final String userInfo;
    private final String phoneInfo;
    private final String relative;
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    private AsyncTask<Void, Void, String> task;

    public LoadImageTask(String token, String apkName, String type, String userInfo, String phoneInfo, String relative) {
        this.token = token;
        this.apkName = apkName;
        this.type = type;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.relative = relative;
    }

    public void setSuccessCallback(SuccessCallback callback) {
        successCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    public void send() {
        task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    JSONObject lorlario = new JSONObject();
                    lorlario.put("token", token);
                    lorlario.put("apk_name", apkName);
                    lorlario.put("type", type);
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
                    if (errorCallback != null) {
                        errorCallback.onResult("sendError");
                    }
                } else if (ACTION.equals(JsonHelper.getString2(result, "action")) && "200".equals(JsonHelper.getString2(ret, "code"))) {
                    if (successCallback != null) {
                        successCallback.onResult(ret);
                    }
                } else if (errorCallback != null) {
                    errorCallback.onResult(ret);
                }
            }
        };
        task.execute();
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public interface SuccessCallback {
        void onResult(String result);
    }

    public interface ErrorCallback {
        void onResult(String result);
    }
}
