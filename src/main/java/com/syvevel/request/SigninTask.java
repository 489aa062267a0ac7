/*
 * Sends a user name, password, device id and app key to the server through ApiClient.getCardOnOff
 * on a background thread, and reports the outcome to optional listeners on the main thread.
 * execute builds a RequestTask, and its result goes to handleResult. handleResult resends replies
 * containing SEND_MSG_ERROR through resendRunnable one second later, until the retry count passes
 * five. Any other reply is judged only by the code inside its return part, with no check of the
 * action field. Both listeners receive the whole raw reply rather than the return part.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class SigninTask {
    private String tag = "SigninAsynck";
    private ApiClient pushService;
    /**
     * Counts each result handleResult receives, success or not, starting at 0; no code here resets
     * it.
     */
    private int retryCount = 0;
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;
    /**
     * Bound to the Looper of the constructing thread, where resends run.
     */
    private Handler handler;
    private RequestTask requestTask;

    private String userName;
    private String password;
    private String deviceId;
    private String appKey;

    public SigninTask(String userName, String password, String deviceId, String appKey) {
        this.userName = userName;
        this.password = password;
        this.deviceId = deviceId;
        this.appKey = appKey;
        pushService = YjbApplication.getInstance().getBaiduPush();
        handler = new Handler();
    }

    /**
     * 设置获取 成功后 调用接口
     *
     * @param l
     */
    public void setOnSuccessListener(OnSuccessListener l) {
        successListener = l;
    }

    /***
     * 设置 获取失败后 调用接口
     *
     * @param l
     */
    public void setOnFailureListener(OnFailureListener l) {
        failureListener = l;
    }

    /**
     * Builds a fresh RequestTask per call, since an AsyncTask runs only once. When offline, only a
     * toast is shown and no listener is told.
     */
    public void execute() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            requestTask = new RequestTask();
            requestTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancel() {
        // A cancelled AsyncTask skips onPostExecute, so no listener hears about it. A resend
        // already queued on the handler is not removed here.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
    }

    class RequestTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String fetch(Void... params) {
            // Runs off the main thread; whatever text ApiClient returns is passed on to
            // handleResult unchanged.
            String result = pushService.getCardOnOff(userName, password, deviceId, appKey);
            return result;
        }

        protected void handleResult(String jsonText) {
            super.onPostExecute(jsonText);

            Log.e(tag, "SetTaskProperty result=" + jsonText);
            retryCount++;

            if (!TextUtils.isEmpty(jsonText) && jsonText.contains("SEND_MSG_ERROR")) {
                // Starting from 0, the sixth error result sets the count to 6 and ends retrying
                // with "sendError", after one first try and five resends.
                if (retryCount > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
            } else {
                // Only the return part's code decides success; the action field is not read.
                String jsonStr = JsonHelper.getString2(jsonText, "return");
                String code = JsonHelper.getString2(jsonStr, "code");
                Log.e(tag, "code=" + code);
                // Example: a reply whose return holds code "200" reaches onSuccess as the full
                // reply text, not just the return part. An empty or different code goes down the
                // failure path.
                if (!TextUtils.isEmpty(code) && code.equals("200")) {
                    if (successListener != null) {
                        successListener.onSuccess(jsonText);
                    }
                } else {
                    if (jsonText != null && jsonText.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(resendRunnable, 100);
                    } else {
                        if (failureListener != null) {
                            failureListener.onFailure(jsonText);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the whole raw reply when its code is 200.
     */
    public interface OnSuccessListener {
        /**
         * 成功后回调方法 param name 成功
         *
         * @param jsonString
         */
        void onSuccess(String jsonString);
    }

    /**
     * Receives the literal "sendError" or the whole raw reply.
     */
    public interface OnFailureListener {
        /**
         * 失败后回调方法 param error 错误码
         *
         * @param error
         */
        void onFailure(String error);
    }

    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            execute();
            // execute only toasts when offline, so this is where a lost network reaches the
            // failure listener as "sendError".
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
}
