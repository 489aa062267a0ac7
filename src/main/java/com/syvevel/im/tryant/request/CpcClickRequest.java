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
 * Lists, a page at a time, the submissions that takers made to one published click (CPC) ad task.
 */
public class CpcClickRequest {

    private static final String TAG = CpcClickRequest.class.getSimpleName();
    private static final String ACTION = "get_cpcclick_list";

    private String advId;
    private String firstRow;
    private String listRows;

    private String userInfo;
    private String phoneInfo;
    private String url;
    private OnSuccessListener successListener;
    private OnErrorListener errorListener;
    private SendTask task;

    public CpcClickRequest(String advId, String firstRow, String listRows, String userInfo, String phoneInfo, String url) {
        this.advId = advId;
        this.firstRow = firstRow;
        this.listRows = listRows;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
    }

    public void setSuccessListener(OnSuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(OnErrorListener listener) {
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
                json.put("adv_id", advId);
                json.put("first_row", firstRow);
                json.put("list_rows", listRows);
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

    public interface OnSuccessListener {
        void onSuccess(String response);
    }

    public interface OnErrorListener {
        void onError(String error);
    }
}
