package com.syvevel.task.openapp;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * Sends the "open_app" action and retries transport failures with a one-second delay on the
 * handler. The outcome is reported to exactly one of the two listeners.
 */
public class OpenAppRequest {

    private final String userId;
    private final String machineLabel;
    private final String userInfo;
    private final String encryptKey;
    private OpenAppTask task;
    private String phoneInfo;
    private Handler handler;
    private String tag = "CheckLoginAsync";
    private SuccessCallback successListener;
    private FailureCallback failureListener;
    private ApiClient pushClient = YjbApplication.getInstance().getBaiduPush();
    public int retryCount;
    Runnable retryRunnable = new Runnable() {
        public void run() {
            LogUtils.info("resend msg...");
            OpenAppRequest.this.start();
        }
    };

    /**
     * new Handler() binds to the Looper of the calling thread, so this must be constructed on a
     * thread that has one, normally the main thread. Retries run on that thread.
     */
    public OpenAppRequest(String userId, String machineLabel, String userInfo, String phoneInfo, String encryptKey) {
        this.userId = userId;
        this.machineLabel = machineLabel;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.encryptKey = encryptKey;
        handler = new Handler();
    }

    public void setSuccessListener(SuccessCallback listener) {
        this.successListener = listener;
    }

    public void setFailureListener(FailureCallback listener) {
        this.failureListener = listener;
    }

    /**
     * With no network the user only sees a toast: no callback fires and no retry is scheduled.
     * THREAD_POOL_EXECUTOR runs this task in parallel instead of queuing it behind other
     * AsyncTasks on the serial default executor.
     */
    public void start() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new OpenAppTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Sends {"lorlario": {...}, "action": "open_app"}. Both phone_info and the md5 input come from
     * SpUtil, so the phoneInfo argument does not enter the body.
     */
    private String buildRequestBody(String userId, String machineLabel, String userInfo, String phoneInfo, String encryptKey) {
        String infoRtn;
        try {
            JSONObject param = new JSONObject();
            param.put("user_id", userId);
            param.put("machine_label", machineLabel);
            param.put("user_info", userInfo);
            param.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // The digest covers userInfo, the stored phone info and a fixed salt. Unlike the mall
            // requests, no req_time is included.
            String md5Key = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER");
            param.put("md5_key", md5Key);
            JSONObject object = new JSONObject();
            object.put("lorlario", param);
            object.put("action", "open_app");
            Logger.log(tag, "open_app=" + object.toString());
            infoRtn = PostRequestUtils.postRelative(object.toString(), encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, "open_app Exception:" + e.getMessage());
            infoRtn = "SEND_MSG_ERROR";
        }
        return infoRtn;
    }

    class OpenAppTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String sendRequest(Void... params) {
            return OpenAppRequest.this.buildRequestBody(OpenAppRequest.this.userId, machineLabel, userInfo, phoneInfo, encryptKey);
        }

        /**
         * Runs on the main thread after each attempt.
         */
        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            // Counts every attempt, successful or not, and is never reset. A reused instance
            // therefore has fewer retries left. Fresh instance: errors at counts 1 to 5 each post
            // a retry, and the error at count 6 gives up, so there are at most 6 attempts.
            retryCount++;
            Logger.log(tag, " jsonString=" + jsonString);
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                // resend after a second, give up after more than five attempts
                if (retryCount > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        if (handler != null) {
                            // Dropping the handler removes any pending retry. The retry branch
                            // checks for null, so no further attempt is posted afterwards. If
                            // failureListener is null at this point, the handler is kept and
                            // nothing is reported.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        new SoftReference<>(failureListener).get().onFailure("sendError");
                    }
                } else {
                    if (handler != null) {
                        handler.postDelayed(retryRunnable, 1000);
                    }
                }
            } else {
                String msgStatus = JsonHelper.getString2(jsonString, "action");
                String msg = JsonHelper.getString2(jsonString, "return");
                Logger.log(tag, "return=" + msg);
                // The reply must echo the "open_app" action. Any other action is reported as a
                // failure carrying the "return" text.
                if (msgStatus.equals("open_app")) {
                    if ("200".equals(JsonHelper.getString2(msg, "code"))) {
                        if (successListener != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            new SoftReference<>(successListener).get().onSuccess(msg);
                        }
                    } else {
                        if (failureListener != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            new SoftReference<>(failureListener).get().onFailure(msg);
                        }
                    }
                } else {
                    if (failureListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        new SoftReference<>(failureListener).get().onFailure(msg);
                    }
                }
            }
        }
    }

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface FailureCallback {
        void onFailure(String error);
    }
}
