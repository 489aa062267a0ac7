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
 * Reports a task or its publisher: the reporter, the task, the report type and reason, and the
 * reporter's extra fields (a contact, a picture or a password and gold, by screen).
 */
public class ReportSender {

    private static final String TAG = ReportSender.class.getSimpleName();
    private static final String ACTION = "add_report";

    private String username;
    private String taskId;
    private String taskTitle;
    private String type;
    private String reason;
    private String contact;
    private String image;

    private String userInfo;
    private String phoneInfo;
    private String url;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private SendTask task;

    public ReportSender(String username, String taskId, String taskTitle, String type, String reason, String contact, String image, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.taskId = taskId;
        this.taskTitle = taskTitle;
        this.type = type;
        this.reason = reason;
        this.contact = contact;
        this.image = image;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
    }

    public void setSuccessListener(SuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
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
                json.put("username", username);
                json.put("task_id", taskId);
                json.put("task_title", taskTitle);
                json.put("type", type);
                json.put("reason", reason);
                json.put("contact", contact);
                json.put("image", image);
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

    public interface SuccessListener {
        void onSuccess(String response);
    }

    public interface ErrorListener {
        void onError(String error);
    }
}
