package com.syvevel.paypal;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;

import org.json.JSONObject;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

/**
 * Binds (or, with an empty address, unbinds) a coin address of the user, as UserPaypalSubmitter
 * does for PayPal: posts action "set_user_" + field with the address under field, and hands the
 * reply's "return" object on when its code is 200 ("sendError" when the post failed).
 */
public abstract class CoinAddrUploader {
    private final String field;
    private final String userId;
    private final String addr;
    private final String userInfo;
    private final String url;
    private UploadTask task;

    protected CoinAddrUploader(String field, String userId, String addr, String userInfo, String phoneInfo, String url) {
        this.field = field;
        this.userId = userId;
        this.addr = addr;
        this.userInfo = userInfo;
        this.url = url;
    }

    protected abstract void succeed(String result);

    protected abstract void fail(String result);

    public void startTask() {
        task = new UploadTask();
        task.execute();
    }

    public void cancelTask() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private String action() {
        return "set_user_" + field;
    }

    private String post() {
        try {
            String phoneInfo = YjbApplication.getInstance().getSpUtil().getPhoneInfo();
            JSONObject object = new JSONObject();
            object.put("user_id", userId);
            object.put(field, addr);
            object.put("user_info", userInfo);
            object.put("phone_info", phoneInfo);
            object.put("md5_key", Md5Utils.md5(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));
            JSONObject json = new JSONObject();
            json.put("lorlario", object);
            json.put("action", action());
            Logger.info(action(), "jsonStr=" + json.toString());
            return PostRequestUtils.postRelative(json.toString(), url);
        } catch (Exception e) {
            Logger.info(action(), "Exception:" + e.getMessage());
            return PostRequestUtils.ERROR_MESSAGE;
        }
    }

    private class UploadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return post();
        }

        @Override
        protected void onPostExecute(String result) {
            task = null;
            if (TextUtils.isEmpty(result) || result.contains(PostRequestUtils.ERROR_MESSAGE)) {
                fail("sendError");
                return;
            }
            String returnInfo = JsonHelper.getString2(result, "return");
            if (action().equals(JsonHelper.getString2(result, "action"))
                    && "200".equals(JsonHelper.getString2(returnInfo, "code"))) {
                succeed(returnInfo);
            } else {
                fail(returnInfo);
            }
        }
    }
}
