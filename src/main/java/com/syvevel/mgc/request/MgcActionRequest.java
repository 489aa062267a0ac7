package com.syvevel.mgc.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;

import org.json.JSONObject;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

/**
 * One YJC (mgc) server action: posts {"action": ..., "lorlario": params} to the relative url and
 * hands the reply's "return" object to onReply when its code is "200", else to onFailed
 * ("sendError" when the post itself failed).
 */
abstract class MgcActionRequest {
    private final String logTag;
    private final String action;
    private final String url;
    private final JSONObject params = new JSONObject();
    private SendTask task;

    MgcActionRequest(String action, String url, String userInfo, String... keyValues) {
        this.logTag = getClass().getSimpleName();
        this.action = action;
        this.url = url;
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
            params.put("user_info", userInfo);
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    protected abstract void onReply(String returnString);

    protected abstract void onFailed(String returnString);

    public void startRequest() {
        task = new SendTask();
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
            params.put("phone_info", phoneInfo);
            params.put("md5_key", Md5Utils.md5(params.optString("user_info"), phoneInfo, "MD5_SALT_PLACEHOLDER"));
            JSONObject json = new JSONObject();
            json.put("lorlario", params);
            json.put("action", action);
            Logger.log(logTag, action + " jsonStr=" + json.toString());
            return PostRequestUtils.postRelative(json.toString(), url);
        } catch (Exception e) {
            Logger.log(logTag, action + " Exception:" + e.getMessage());
            return "SEND_MSG_ERROR";
        }
    }

    class SendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            return post();
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.log(logTag, " jsonString=" + result);
            if (TextUtils.isEmpty(result) || result.contains("SEND_MSG_ERROR")) {
                onFailed("sendError");
                return;
            }
            String returnString = JsonHelper.getString2(result, "return");
            if (action.equals(JsonHelper.getString2(result, "action"))
                    && "200".equals(JsonHelper.getString2(returnString, "code"))) {
                onReply(returnString);
            } else {
                onFailed(returnString);
            }
        }
    }
}
