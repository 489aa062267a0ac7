/*
 * Requests a ref code for the session and device, retries on a server error marker, and reports
 * the "return" payload to optional listeners. startRequest checks connectivity and runs a
 * RefCodeTask. Its background step calls pushService.getRefCode, and handleResult chooses success,
 * failure or a one-second delayed retry. retryRunnable re-enters startRequest on the handler and
 * reports "sendError" if the network is gone. All attempts share retryCount.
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

public class RefCodeRequest {
    private String logTag = "GetRefCodeAsync";
    /**
     * Counts every handled result and is never reset.
     */
    private int retryCount = 0;
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.i("resend msg...");
            startRequest();
            // startRequest only shows a toast when offline, so this adds the failure callback for
            // a retry that cannot run.
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler handler;
    private RefCodeTask task;
    private String appKey;
    private String sessionId;
    private String phone;
    private String channelId;
    private String deviceId;
    private SuccessListener successListener;
    private FailureListener failureListener;

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface FailureListener {
        void onFailure(String msg);
    }

    public RefCodeRequest(String appKey, String sessionId, String phone, String channelId, String deviceId) {
        this.appKey = appKey;
        this.sessionId = sessionId;
        this.phone = phone;
        this.channelId = channelId;
        this.deviceId = deviceId;
        // The Handler binds to the constructing thread's Looper, so construct this on a thread
        // that has one; delayed retries run there.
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
            task = new RefCodeTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Only the latest task is cancelled; a retry already posted on handler stays queued.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class RefCodeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestInBackground(Void... params) {
            return pushService.getRefCode(appKey, sessionId, phone, channelId, deviceId);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.w(logTag, "GetRefCodeAsync jsonString=" + result);
            // Example: on a fresh object, error replies raise retryCount to 1 through 5, and each
            // posts a retry after 1000 ms. The sixth, at 6, reports "sendError".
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
                // code holds the top-level "action" field. Success needs "get_ref_code" together
                // with a nested "code" of "200", and the listener gets the whole "return" value.
                String code = JsonHelper.getString2(result, "action");
                String content = JsonHelper.getString2(result, "return");
                Logger.logMessage(logTag, "return=" + content);
                if (code.equals("get_ref_code")) {
                    String reCode = JsonHelper.getString2(content, "code");
                    if ("200".equals(reCode)) {
                        if (successListener != null) {
                            successListener.onSuccess(content);
                        }
                        // Returning here skips the failure handling below.
                        return;
                    }
                }
                if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                    handler.postDelayed(retryRunnable, 100);
                } else if (failureListener != null) {
                    // Other replies, including an empty one, report the "return" value as the
                    // failure message.
                    failureListener.onFailure(content);
                }
            }
        }
    }
}
