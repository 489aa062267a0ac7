package com.syvevel.im.module.yjq.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.tryant.util.ProtocolUtil;

import org.json.JSONObject;

/**
 * Fetches a page of the user's own moments for CircleService (MyInfoImpl), action get_my_dynamic_list.
 * The reply's "return" object goes to the success listener when its code is "200", else to the
 * error listener; a failed post reports "sendError".
 */
public class IpcDynamicListFetcher {
    private static final String TAG = "IpcDynamicListFetcher";
    private static final String ACTION = "get_my_dynamic_list";
    private String userId;
    private String currPage;
    private String size;
    private String userInfo;
    private String phoneInfo;
    private String url;

    private SuccessListener successListener;
    private ErrorListener errorListener;
    private FetchTask task;

    public IpcDynamicListFetcher(String userId, String currPage, String size, String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.currPage = currPage;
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

    private String post() {
        try {
            JSONObject lorlario = new JSONObject();
            lorlario.put("user_id", userId);
            lorlario.put("curr_page", currPage);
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
