package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.syvevel.im.utils.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches the stay-time options of hand traffic tasks, each with its gold per visit.
 */
public class StopTimeGoldRequest {

    private static final String TAG = StopTimeGoldRequest.class.getSimpleName();
    private static final String ACTION = "get_stoptime_gold";


    private String userInfo;
    private String phoneInfo;
    private String url;
    private SuccessCallback successListener;
    private ErrorCallback errorListener;
    private SendTask task;

    public StopTimeGoldRequest(String userInfo, String phoneInfo, String url) {
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
    }

    public void setSuccessCallback(SuccessCallback listener) {
        this.successListener = listener;
    }

    public void setErrorCallback(ErrorCallback listener) {
        this.errorListener = listener;
    }

    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new SendTask();
            task.execute();
        } else if (errorListener != null) {
            errorListener.onError(ProtocolUtil.NO_NETWORK_KEY);
        }
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class SendTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... args) {
            try {
                JSONObject json = new JSONObject();
                json.put("user_info", userInfo);
                json.put(ProtocolUtil.PHONE_INFO_KEY, phoneInfo);
                JSONObject params = new JSONObject();
                params.put(ProtocolUtil.ACTION_KEY, ACTION);
                params.put("lorlario", json);
                Logger.log(TAG, ACTION + " String=" + params.toString());
                return ProtocolUtil.requestAndDecode(params.toString(), url);
            } catch (Exception e) {
                Logger.log(TAG, ACTION + " msg Exception " + e.getMessage());
                return ProtocolUtil.SEND_ERROR_MESSAGE;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            String action = JsonHelper.getStringField(result, "action");
            String returnStr = JsonHelper.getStringField(result, "return");
            if (ACTION.equals(action) && "200".equals(JsonHelper.getStringField(returnStr, "code"))) {
                if (successListener != null) {
                    successListener.onSuccess(returnStr);
                }
            } else if (errorListener != null) {
                errorListener.onError(TextUtils.isEmpty(action) ? ProtocolUtil.SEND_ERROR_KEY : returnStr);
            }
        }
    }

    public interface SuccessCallback {
        void onSuccess(String response);
    }

    public interface ErrorCallback {
        void onError(String error);
    }
}
