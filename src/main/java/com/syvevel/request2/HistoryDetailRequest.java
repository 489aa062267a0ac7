/*
 * Requests one page of history detail (get_history_detail) for a user, with year, month and day
 * values, and hands the reply to SuccessCallback or ErrorCallback. send() starts a new SendTask,
 * whose doInBackground runs buildRequest on a worker thread. buildRequest nests the query under
 * "lorlario" beside the action name and returns the reply from PostRequestUtils.postRelative, or
 * "SEND_MSG_ERROR" on any exception. handleResult then runs on the main thread, clears and drops
 * the shared Handler, and calls one callback.
 */
package com.syvevel.request2;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import org.json.JSONObject;

/**
 * 获取历史明细(get_history_detail)
 */
public class HistoryDetailRequest {

    /**
     * Query values kept by the constructor and read again on every send(); they go into the body
     * exactly as given, with no parsing or range checks.
     */
    private String userId;
    private String currentPage;
    private String pageSize;
    private String userInfo;
    private String key;
    private String extraParam;
    private String year;
    private String month;
    private String day;
    private String tag = "GetHistoryDetailAsync";
    /**
     * Counts tasks that reached handleResult; cancelled tasks skip onPostExecute and are not
     * counted.
     */
    public int attemptCount;
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
        }

    };
    private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
    private SendTask sendTask;
    private SuccessCallback successCallback;
    private ErrorCallback errorCallback;
    private Handler handler;

    public HistoryDetailRequest(String userId, String currentPage, String pageSize,String userInfo, String extraParam, String year, String month, String day, String key) {
        super();
        this.userId = userId;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.userInfo = userInfo;
        this.extraParam = extraParam;
        this.year = year;
        this.month = month;
        this.day = day;
        this.key = key;
        // The Handler binds to the Looper of the constructing thread, so the request must be
        // created on a thread that has one.
        handler = new Handler();

    }

    public void setSuccessCallback(SuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    /**
     * A new SendTask is needed per call because an AsyncTask executes only once; execute() belongs
     * on the main thread.
     */
    public void send() {
        sendTask = new SendTask();
        sendTask.execute();
    }

    /**
     * After cancellation onPostExecute is skipped, so no callback fires; if no task is held,
     * nothing happens.
     */
    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }
    }

    private String buildRequest(String userId,String currentPage,String pageSize,String userInfo,String extraParam,String year,String month,String day,String key){
        String jsonString="";
        try {
            JSONObject dataJson3=new JSONObject();
            dataJson3.put("user_id",userId);
            // curr_page and size are sent as the strings passed in, for example "1" and "20",
            // without numeric validation.
            dataJson3.put("curr_page",currentPage);
            dataJson3.put("size",pageSize);
            dataJson3.put("user_info",userInfo);
            dataJson3.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            dataJson3.put("year",year);
            dataJson3.put("month",month);
            dataJson3.put("day",day);
            // No timestamp goes into this signature or the body, so the same userInfo and phone
            // info always give the same md5_key.
            dataJson3.put("md5_key", Md5Utils.md5(userInfo,YjbApplication.getInstance().getSpUtil().getPhoneInfo(),"YOUR_SIGN_KEY"));

            JSONObject jsonObject=new JSONObject();
            jsonObject.put("lorlario",dataJson3);
            jsonObject.put("action","get_history_detail");

            Logger.info(tag, "jsonString="+jsonObject.toString());
            Logger.info("get_history_detail", "jsonStr=" + jsonObject.toString());
            jsonString = PostRequestUtils.postRelative(jsonObject.toString(),key);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(tag, "get_history_detail Exception:" + e.getMessage());
            // Any Exception from building, logging or posting is reported as this marker, which
            // handleResult detects by substring.
            jsonString = "SEND_MSG_ERROR";
        }
        return jsonString;
    }

    class SendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        protected String sendRequest(Void... params) {
            return buildRequest(userId,currentPage,pageSize,userInfo,extraParam,year,month,day,key);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResult(jsonString);
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            attemptCount++;
            Logger.info(tag, " jsonString=" + jsonString);
            // A non-empty reply containing the marker is treated as a send failure, and the error
            // callback gets "sendError" instead of the reply.
            if (!TextUtils.isEmpty(jsonString)&&jsonString.contains("SEND_MSG_ERROR")) {
                Logger.info(tag, "发送失败......提示用户信息发送失败");
                if (errorCallback != null) {
                    if(handler!=null){
                        // A null token clears every pending post on this Handler, and nulling it
                        // makes later results skip the clearing.
                        handler.removeCallbacksAndMessages(null);
                        handler=null;
                    }
                    errorCallback.onError("sendError");
                }
            }else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnString = JsonHelper.getString2(jsonString, "return");
                Logger.info(tag, "return=" + returnString);
                // Example: action "get_history_detail" with return code "200" passes the return
                // text to onSuccess; any other code or action passes it to onError. "200".equals
                // keeps a missing code from throwing.
                if (action.equals("get_history_detail") && "200".equals(JsonHelper.getString2(returnString, "code"))) {
                    if (successCallback != null) {//请求成功
                        if(handler!=null){
                            handler.removeCallbacksAndMessages(null);
                            handler=null;
                        }
                        successCallback.onSuccess(returnString);
                    }
                } else {
                    if (errorCallback != null) {
                        if(handler!=null){
                            handler.removeCallbacksAndMessages(null);
                            handler=null;
                        }
                        errorCallback.onError(returnString);
                    }
                }
            }
        }
    }

    public interface SuccessCallback {
        void onSuccess(String res);
    }

    public interface ErrorCallback {
        void onError(String res);
    }

}
