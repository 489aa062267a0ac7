/*
 * Fetches the publish-link list for one session over the network, retries when the reply carries a
 * server error marker, and reports the parsed outcome to optional listeners. startRequest checks
 * connectivity, then runs a PublishLinkTask. The task's background step calls pushService, and its
 * main-thread step, handleResult, chooses success, failure or a delayed retry. Retries go through
 * retryRunnable on the handler, which calls startRequest again, and every attempt shares
 * retryCount on this object.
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

public class PublishLinkRequest2 {
    private String logTag = "GetPulishLinkListAsynckTask";
    /**
     * Counts every handled result, not only errors, and is never reset, so the retry limit applies
     * over the object's whole life.
     */
    private int retryCount = 0;
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.i("resend msg...");
            startRequest();
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler handler;
    private PublishLinkTask task;
    private String phone;
    private String appKey;
    private String sessionId;
    private String channelId;
    private String deviceId;
    private SuccessListener successListener;
    private FailureListener failureListener;

    /**
     * These callbacks are package-private, so only code in com.syvevel.request can implement them.
     * Both are invoked from onPostExecute, on the main thread.
     */
    interface SuccessListener {
        void onSuccess(String result);
    }

    interface FailureListener {
        void onFailure(String msg);
    }

    public PublishLinkRequest2(String phone, String appKey, String sessionId, String channelId, String deviceId) {
        this.phone = phone;
        this.appKey = appKey;
        this.sessionId = sessionId;
        this.channelId = channelId;
        this.deviceId = deviceId;
        // new Handler() binds to the constructing thread's Looper, so the object must be built on
        // a thread that has one, normally the main thread. Delayed retries then run on that
        // thread.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    /**
     * With no network, only a toast is shown and neither listener is called, so a caller waiting
     * on a callback gets none.
     */
    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new PublishLinkTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancels only the most recent task. A retryRunnable already posted on handler stays queued
     * and will call startRequest again.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class PublishLinkTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestInBackground(Void... params) {
            return pushService.getPublishLinksList(phone, sessionId, channelId, deviceId);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.i(" PushLinkAsynckTask result:" + result);
            // Worked example: on a fresh object, error replies raise retryCount to 1 through 5,
            // and each schedules a retry one second later. The sixth error reply makes it 6, which
            // exceeds 5, so "sendError" is reported.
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
                // "return" is itself a JSON string whose "code" field carries the status. Success
                // needs action "get_all_link" and code "200", and the listener receives the whole
                // "return" value.
                String action = JsonHelper.getString2(result, "action");
                String content2 = JsonHelper.getString2(result, "return");
                String code = JsonHelper.getString2(content2, "code");
                Logger.logMessage(logTag, ("return=" + content2));
                Logger.logMessage(logTag, ("return2=" + code));
                if (!TextUtils.isEmpty(action) && action.equals("get_all_link") && code.equals("200")) {
                    if (successListener != null) {
                        successListener.onSuccess(content2);
                    }
                } else {
                    if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(retryRunnable, 100);
                    } else {
                        // Any other reply, including an empty one, ends here, with the "return"
                        // value as extracted.
                        if (failureListener != null) {
                            failureListener.onFailure(content2);
                        }
                    }
                }
            }
        }
    }
}
