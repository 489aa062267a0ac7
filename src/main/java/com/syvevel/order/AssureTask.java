package com.syvevel.order;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;

import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

/**
 * A secured-transaction (assure) request: posts {"action": action(), "lorlario": params()} to its
 * url in the background, as the other request senders do, and hands the reply's "return" object
 * to the success listener when the action matches and its code is 200, else to the error
 * listener ("sendError" when the post itself failed).
 */
public abstract class AssureTask {
    public static final String ASSURE_URL = "api/assure.php";

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface ErrorListener {
        void onError(String result);
    }

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private PostTask task;
    private final String url;

    protected AssureTask(String url) {
        this.url = TextUtils.isEmpty(url) ? ASSURE_URL : url;
    }

    protected abstract String action();

    /** The action's own fields; token (unless given), user_info, phone_info and md5_key are added here. */
    protected abstract JSONObject params() throws JSONException;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void execute() {
        task = new PostTask();
        task.execute();
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private String post() {
        try {
            JSONObject params = params();
            String userInfo = YjbApplication.getInstance().getSpUtil().getUserId();
            String phoneInfo = YjbApplication.getInstance().getSpUtil().getPhoneInfo();
            if (!params.has("token")) {
                params.put("token", YjbApplication.getInstance().getSpUtil().getToken());
            }
            params.put("user_info", userInfo);
            params.put("phone_info", phoneInfo);
            params.put("md5_key", Md5Utils.md5(userInfo, phoneInfo, "MD5_KEY_PLACEHOLDER"));
            JSONObject json = new JSONObject();
            json.put("lorlario", params);
            json.put("action", action());
            Logger.info(action(), "post url=" + url);
            return PostRequestUtils.postRelative(json.toString(), url);
        } catch (Exception e) {
            Logger.info(action(), "Exception:" + e.getMessage());
            return PostRequestUtils.ERROR_MESSAGE;
        }
    }

    private class PostTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return post();
        }

        @Override
        protected void onPostExecute(String result) {
            task = null;
            if (TextUtils.isEmpty(result) || result.contains(PostRequestUtils.ERROR_MESSAGE)) {
                if (errorListener != null) {
                    errorListener.onError("sendError");
                }
                return;
            }
            String returnInfo = JsonHelper.getString2(result, "return");
            if (action().equals(JsonHelper.getString2(result, "action"))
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
