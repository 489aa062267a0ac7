package com.syvevel.im.module.yjq.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.tryant.util.ProtocolUtil;

import org.json.JSONObject;

/**
 * Fetches a page of one user's moments with that user's profile (UserDynamicInfoActivity), action get_user_dynamic_list.
 * The reply's "return" object goes to the success listener when its code is "200", else to the
 * error listener; a failed post reports "sendError".
 */
public class UserDynamicFetcher {
    private static final String TAG = "UserDynamicFetcher";
    private static final String ACTION = "get_user_dynamic_list";
    private String token;
    private String friendId;
    private String page;
    private String size;
    private String userInfo;
    private String phoneInfo;
    private String url;

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private FetchTask task;

    public UserDynamicFetcher(String token, String friendId, String page, String size, String userInfo, String phoneInfo, String url) {
        this.token = token;
        this.friendId = friendId;
        this.page = page;
        this.size = size;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void fetch() {
        task = new FetchTask();
        task.execute();
    }

    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    private String post() {
        try {
            JSONObject lorlario = new JSONObject();
            lorlario.put("token", token);
            lorlario.put("friend_id", friendId);
            lorlario.put("page", page);
            lorlario.put("size", size);
            lorlario.put("user_info", userInfo);
            lorlario.put("phone_info", phoneInfo);
            lorlario.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));
            JSONObject request = new JSONObject();
            request.put("lorlario", lorlario);
            request.put("action", ACTION);
            Logger.debug(TAG, ACTION + " String=" + request.toString());
            return ProtocolUtil.requestAndDecode(request.toString(), url);
        } catch (Exception e) {
            Logger.debug(TAG, ACTION + " Exception:" + e.getMessage());
            return ProtocolUtil.SEND_ERROR_MESSAGE;
        }
    }

    class FetchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return post();
        }

        @Override
        protected void onPostExecute(String result) {
            if (TextUtils.isEmpty(result) || result.contains(ProtocolUtil.SEND_ERROR_MESSAGE)) {
                if (errorListener != null) {
                    errorListener.onError("sendError");
                }
                return;
            }
            String returnJson = JsonHelper.getString2(result, "return");
            if (ACTION.equals(JsonHelper.getString2(result, "action"))
                    && "200".equals(JsonHelper.getString2(returnJson, "code"))) {
                if (successListener != null) {
                    successListener.onSuccess(returnJson);
                }
            } else if (errorListener != null) {
                errorListener.onError(returnJson);
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String json);
    }

    public interface ErrorListener {
        void onError(String json);
    }
}
