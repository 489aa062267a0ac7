/*
 * Fetches information about one traffic task by task id. send() checks connectivity and launches a
 * SendTask. Its worker thread builds the JSON body and posts it through ProtocolUtil, and its
 * main-thread result step either queues another send() one second later or delivers the return
 * payload to a listener. The retry counter, handler and current task are instance state shared by
 * every attempt. cancel() ends the active task and removes any resend still queued.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 获取流量信息
 */

public class TrafficInfoRequest {
    private static final String TAG = TrafficInfoRequest.class.getSimpleName();
    private static final String ACTION = "get_traff_info";
    private String taskId;
    private String userInfo;
    private String phoneInfo;
    private String url;
    private Handler handler;
    private SuccessCallback successListener;
    private ErrorCallback errorListener;
    private SendTask sendTask;
    /**
     * Counts every handled result for this instance; the sixth result still needing a resend is
     * reported as sendError.
     */
    public int retryCount;

    public TrafficInfoRequest(String taskId, String userInfo, String phoneInfo, String url) {
        this.taskId = taskId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // Tied to the Looper of the constructing thread; that is where resendRunnable and each
        // retried send() execute.
        handler = new Handler();
    }

    public interface SuccessCallback {
        void onSuccess(String data);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    public void setSuccessListener(SuccessCallback successCallback) {
        this.successListener = successCallback;
    }

    public void setErrorListener(ErrorCallback errorCallback) {
        this.errorListener = errorCallback;
    }

    /**
     * Builds a new SendTask per attempt because one AsyncTask can run only once; resends come back
     * through this method.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            sendTask = new SendTask();
            sendTask.execute();
        } else if (errorListener != null) {
            SoftReference<ErrorCallback> errorCallback = new SoftReference<TrafficInfoRequest.ErrorCallback>(errorListener);
            // "noNetwork" goes straight to the listener from send(), so no retry is counted or
            // scheduled.
            errorCallback.get().onError("noNetwork");
        }
    }

    /**
     * 手动调用cancel，取消所有delay
     */
    public void cancel() {
        if(sendTask!=null){
            sendTask.cancel(true);
        }
        if (handler != null) {
            // Clears every pending resend post; a cancelled AsyncTask skips onPostExecute, so
            // onResult does not run for it.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private String buildRequest(String taskId, String userInfo, String phoneInfo, String url) {
        // If building or sending throws, this text is returned and onResult resends it as a
        // failure.
        String returnString = "Send Message Error!";
        try {
            JSONObject lorlaRio = new JSONObject();
            lorlaRio.put("task_id", taskId);
            lorlaRio.put("user_info", userInfo);
            lorlaRio.put("phone_info", phoneInfo);
            // md5_key is computed from userInfo and phoneInfo with a fixed key string; taskId is
            // not part of it.
            lorlaRio.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_KEY"));
            JSONObject upperObj = new JSONObject();
            upperObj.put("action", ACTION);
            upperObj.put("lorlario", lorlaRio);
            Logger.log(TAG, "get_traff_info String=" + upperObj.toString());
            Logger.log(TAG, "get_traff_info url=" + url);
            // Runs in doInBackground; the decoded reply becomes the task result handled on the
            // main thread.
            returnString = ProtocolUtil.requestAndDecode(upperObj.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "get_traff_info msg Exception" + e.getMessage());
        }
        return returnString;
    }

    /**
     * Posted with a one-second delay by onResult; each run repeats the whole request with
     * unchanged fields.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    /**
     * 网络请求
     */
    class SendTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return runRequest(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            onResult(s);
        }


        protected String runRequest(Void... voids) {
            // Every retry queries the same taskId with the same credentials supplied to the
            // constructor.
            return buildRequest(taskId, userInfo, phoneInfo, url);
        }

        protected void onResult(String result) {
            super.onPostExecute(result);

            // Incremented before checking. Example: five replies lacking "action" are each resent
            // one second later, and the sixth such reply triggers sendError.
            retryCount++;
            // Empty or null results are never resent; they go directly to field extraction.
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // After five attempts, a response that would be resent ends in "sendError".
                if (5 < retryCount && needResend) {//超过重发次数，通知失败
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorCallback> errorCallback = new SoftReference<TrafficInfoRequest.ErrorCallback>(errorListener);
                        errorCallback.get().onError("sendError");
                    }
                    return;
                }
                //返回异常时1秒后重发
                if (code == -1) {
                    // These checks run in order and each returns after posting, so one result
                    // queues at most one resend.
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                }
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                }
                // The buildRequest fallback contains no "action", so thrown exceptions are resent
                // through this branch.
                if (!result.contains("action")) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                }
                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(resendRunnable, 1000L);
                    return;
                }
            }
            // dataStr holds the raw "return" field; on success it is the information passed to
            // onSuccess.
            String action = JsonHelper.getStringField(result, "action");
            String dataStr = JsonHelper.getStringField(result, "return");
            Logger.log(TAG, "return=" + dataStr);
            // Success requires action "get_traff_info" and return.code equal to the string "200";
            // anything else becomes onError with the same payload.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(dataStr, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        // The handler is cleared before the callback so no resend queued earlier
                        // can start a new request afterward.
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessCallback> callbackSoft = new SoftReference<TrafficInfoRequest.SuccessCallback>(successListener);
                    callbackSoft.get().onSuccess(dataStr);
                }
            } else if (errorListener != null) {//错误
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                SoftReference<ErrorCallback> errorCallback = new SoftReference<TrafficInfoRequest.ErrorCallback>(errorListener);
                // The error listener receives the server's return text rather than a fixed code.
                errorCallback.get().onError(dataStr);
            }
        }
    }
}
