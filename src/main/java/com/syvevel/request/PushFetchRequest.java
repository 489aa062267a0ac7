/*
 * Requests signed push data for a device and session, retries up to a limit when the reply carries
 * a server error marker, and reports the "return" payload to optional listeners. startRequest
 * checks connectivity and runs a PushFetchTask. Its background step calls
 * pushService.getPushSigned, and its result step, handleResult, chooses success, failure or a
 * one-second delayed retry. retryRunnable repeats startRequest on the handler, and if the network
 * is gone by then it also reports "sendError". All attempts share retryCount on this object.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class PushFetchRequest {
    private String logTag = "GetPushAsynckTask";
    /**
     * Incremented for every handled result and never reset, so the limit of five retries counts
     * across the object's life.
     */
    private int retryCount = 0;
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.i("resend msg...");
            startRequest();
            // startRequest only shows a toast when offline, so this check turns a retry that finds
            // no network into a failure callback as well.
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler handler;
    private PushFetchTask task;
    private String appKey;
    private String channelId;
    private String deviceId;
    private String sessionId;
    private String phone;
    private String pushToken;
    private SuccessListener successListener;
    private FailureListener failureListener;

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface FailureListener {
        void onFailure(String msg);
    }

    public PushFetchRequest(String appKey, String sessionId, String phone, String channelId, String deviceId, String pushToken) {
        this.appKey = appKey;
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.phone = phone;
        this.pushToken = pushToken;
        // The Handler binds to the constructing thread's Looper, so construct this object on a
        // thread that has one; retries then run on it.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new PushFetchTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Only the latest task is cancelled. A retry already posted on handler is not removed and can
     * start a new task.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class PushFetchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestInBackground(Void... params) {
            return pushService.getPushSigned(appKey, sessionId, phone, channelId, deviceId, pushToken);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.w(logTag, "get_push jsonString=" + result);
            // Example: on a fresh object, error replies take retryCount to 1 through 5, and each
            // posts a retry after 1000 ms. The sixth makes it 6 and reports "sendError".
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.logMessage(logTag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(retryRunnable, 1000);
                }
            } else {
                // Despite its name, code holds the top-level "action" field. Success requires it
                // to be "get_push" and the nested "code" inside "return" to be "200".
                String code = JsonHelper.getString2(result, "action");
                String content = JsonHelper.getString2(result, "return");
                Logger.logMessage(logTag, "return=" + content);
                if (code.equals("get_push")) {
                    String reCode = JsonHelper.getString2(content, "code");
                    // "200".equals tolerates a null reCode, which counts as a failure.
                    if ("200".equals(reCode)) {
                        if (successListener != null) {
                            successListener.onSuccess(content);
                        }
                        // Returning here skips the failure callback below.
                        return;
                    }
                }
                // Any other reply without the error marker, including a null or empty one, reports
                // the "return" value to the failure listener.
                if (result == null || !result.contains("SEND_MSG_ERROR")) {
                    if (failureListener != null) {
                        failureListener.onFailure(content);
                    }
                }
            }
        }
    }
}
