/*
 * Queries the status of one push for a device using a caller-supplied signature. It retries up to
 * a limit when the reply carries a server error marker and reports the "return" payload to
 * optional listeners. startRequest checks connectivity and runs a PushStatusTask. Its background
 * step calls pushService.getPushStatusSigned, and handleResult then chooses success, failure or a
 * one-second delayed retry. retryRunnable re-enters startRequest on the handler and reports
 * "sendError" if the network has dropped. All attempts share retryCount on this object.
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

public class PushStatusRequest {
    private String logTag = "GetPushstatusAsynckTask";
    /**
     * Counts every handled result and is never reset.
     */
    private int retryCount = 0;
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.i("resend msg...");
            startRequest();
            // With no network, startRequest only shows a toast, so this adds a failure callback
            // for a retry that cannot run.
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler handler;
    private PushStatusTask task;
    private String appKey;
    private String channelId;
    private String deviceId;
    private String sessionId;
    private String phone;
    private String pushToken;
    private String pushId;
    private String signature;
    private SuccessListener successListener;
    private FailureListener failureListener;

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface FailureListener {
        void onFailure(String msg);
    }

    public PushStatusRequest(String appKey, String channelId, String deviceId, String pushToken, String pushId, String signature) {
        this.appKey = appKey;
        this.pushToken = pushToken;
        this.pushId = pushId;
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.signature = signature;
        // The Handler binds to the constructing thread's Looper, so construct this on the main
        // thread or another thread that has a Looper.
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
            task = new PushStatusTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Only the latest task is cancelled; a retry already posted on handler remains queued.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class PushStatusTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestInBackground(Void... params) {
            return pushService.getPushStatusSigned(appKey, channelId, deviceId, pushToken, pushId, "YOUR_APP_SECRET", signature);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.i(" GetPushstatusAsynckTask result:" + result);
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
            } else if (result == null) {
                // A null reply reports an empty message instead of being parsed. An empty string
                // skips this branch and goes on to parsing.
                if (failureListener != null) {
                    failureListener.onFailure("");
                }
            } else {
                // code holds the top-level "action" field. Success needs "get_push_status"
                // together with a nested "code" of "200", and the whole "return" value is passed
                // on.
                String code = JsonHelper.getString2(result, "action");
                String content = JsonHelper.getString2(result, "return");
                Logger.logMessage(logTag, "return=" + content);
                if (code.equals("get_push_status")) {
                    String reCode = JsonHelper.getString2(content, "code");
                    if ("200".equals(reCode)) {
                        if (successListener != null) {
                            successListener.onSuccess(content);
                        }
                        // Returning here skips the failure callback below.
                        return;
                    }
                }
                // Any other non-null reply reaching this point reports the "return" value as the
                // failure message.
                if (!result.contains("SEND_MSG_ERROR")) {
                    if (failureListener != null) {
                        failureListener.onFailure(content);
                    }
                }
            }
        }
    }
}
