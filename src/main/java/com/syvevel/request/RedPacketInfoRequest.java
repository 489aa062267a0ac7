/*
 * Fetches red-packet info for a session, retries on a server error marker, and delivers the
 * "return" payload to optional listeners. startRequest checks connectivity and runs a
 * RedPacketInfoTask. The background step calls pushService.getRedPacketInfo, and handleResult
 * chooses success, failure or a one-second delayed retry through retryRunnable. Once a listener
 * receives a final success or failure, handleResult clears and nulls handler, which stops every
 * later retry on this object.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.lang.ref.SoftReference;

public class RedPacketInfoRequest {
    /**
     * Public and never reset here. It counts every handled result, not only errors.
     */
    public int retryCount;
    private String logTag = "GetRedPacketInfoAsynckT";
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.i("resend msg...");
            startRequest();
            // startRequest only shows a toast when offline, so a retry that finds no network also
            // reports "sendError".
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler handler;
    private RedPacketInfoTask task;
    private String sessionId;
    private String phone;
    private String appKey;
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

    public RedPacketInfoRequest(String sessionId, String phone, String appKey, String channelId, String deviceId) {
        this.sessionId = sessionId;
        this.phone = phone;
        this.appKey = appKey;
        this.channelId = channelId;
        this.deviceId = deviceId;
        // The Handler binds to the constructing thread's Looper, so build the object on the main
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
            task = new RedPacketInfoTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancels the latest task and removes a retryRunnable already posted on handler.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
        // After a final callback, handler is null and this removal is skipped.
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
        }
    }

    class RedPacketInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestInBackground(Void... params) {
            return pushService.getRedPacketInfo(sessionId, phone, appKey, channelId, deviceId);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            LogUtils.w(logTag, "get_hongbao jsonString=" + result);
            // Example: on a fresh object, error replies move retryCount from 1 to 5, and each
            // posts a retry 1000 ms later. The sixth, at 6, ends with "sendError".
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Log.e(logTag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        if (handler != null) {
                            // Clearing every callback and message before nulling handler drops any
                            // queued retry, so no new task starts after the final callback.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        // The SoftReference wraps a field that still holds the listener strongly,
                        // so get() returns it here.
                        SoftReference<FailureListener> reference = new SoftReference<>(failureListener);
                        reference.get().onFailure("sendError");
                    }
                } else {
                    // Retries are only posted while handler is set; after a final callback the
                    // object no longer retries.
                    if (handler != null) {
                        handler.postDelayed(retryRunnable, 1000);
                    }
                }
            } else {
                // code holds the top-level "action" field. Success needs "get_hongbao_info"
                // together with a nested "code" of "200".
                String code = JsonHelper.getString2(result, "action");
                String content = JsonHelper.getString2(result, "return");
                Log.e(logTag, "return=" + content);
                if (code.equals("get_hongbao_info")) {
                    String reCode = JsonHelper.getString2(content, "code");
                    if ("200".equals(reCode)) {
                        if (successListener != null) {
                            // handler is cleared only when a listener exists; with no listener,
                            // any queued retry stays.
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }

                            SoftReference<SuccessListener> reference = new SoftReference<>(successListener);
                            reference.get().onSuccess(content);
                        }
                        return;
                    }
                }
                // Any other reply, including an empty one, is a failure with the "return" value as
                // its message.
                if (failureListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<FailureListener> reference = new SoftReference<>(failureListener);
                    reference.get().onFailure(content);
                }
            }
        }
    }
}
