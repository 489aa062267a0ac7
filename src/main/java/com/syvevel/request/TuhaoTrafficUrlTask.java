/*
 * Requests a URL from the server through ApiClient.getTuhaoTraffUrl on a background thread, using
 * the user id, token, app key and device id, and passes the result to optional listeners on the
 * main thread. execute builds a RequestTask whose result reaches handleResult. Replies containing
 * SEND_MSG_ERROR are resent one second later through resendRunnable on the Handler, until the
 * retry count passes five. Other replies succeed only when action is get_tuhao_traff_url and the
 * code in the return part is 200.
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

/**
 * 获取土豪流量链接
 */
public class TuhaoTrafficUrlTask {
    private String tag = "GetTuhaoTraffUrlAsync";
    private ApiClient pushService;
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;
    private Handler handler;
    /**
     * Counts every result handleResult receives on this instance, across resends and repeated
     * execute calls. It is public, and nothing here resets it.
     */
    public int retryCount;
    /**
     * Only the latest RequestTask is kept, so cancel stops just the newest request.
     */
    private RequestTask requestTask;

    private String userId;
    private String token;
    private String appKey;
    private String deviceId;

    public TuhaoTrafficUrlTask(String userId, String token, String appKey, String deviceId) {
        this.userId = userId;
        this.token = token;
        this.appKey = appKey;
        this.deviceId = deviceId;
        pushService = YjbApplication.getInstance().getBaiduPush();
        // Binds to the constructing thread's Looper, so construct this on a thread that has one;
        // resends run there.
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

    /**
     * 设置 获取失败后 调用接口
     *
     * @param l
     */
    public void setOnFailureListener(OnFailureListener l) {
        failureListener = l;
    }

    /**
     * A new RequestTask per call, because an AsyncTask instance runs only once. When offline, only
     * a toast is shown and no listener is called; a resend that finds no network reports
     * "sendError".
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
        if (requestTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so its result and the listeners
            // are skipped. A resend already posted on the handler still fires.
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
            // Runs on the AsyncTask's background thread, and the returned text goes straight to
            // handleResult on the main thread.
            String jsonString = pushService.getTuhaoTraffUrl(userId, token, appKey, deviceId);
            return jsonString;
        }

        protected void handleResult(String jsonText) {
            super.onPostExecute(jsonText);
            Logger.log(tag, " jsonString=" + jsonText);
            // Raised before the checks, so with a fresh count the sixth error result gives 6,
            // exceeds 5 and reports "sendError": one try plus five resends.
            retryCount++;

            if (!TextUtils.isEmpty(jsonText) && jsonText.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
            } else {//先判断请求动作
                // action tells which request the server answered; listeners get the return part,
                // not the whole reply.
                String action = JsonHelper.getString2(jsonText, "action");
                String jsonStr = JsonHelper.getString2(jsonText, "return");
                Logger.log(tag, "return=" + jsonStr);
                if (action.equals("get_tuhao_traff_url")) {
                    String code = JsonHelper.getString2(jsonStr, "code");
                    // Example: action get_tuhao_traff_url with code "200" calls onSuccess with the
                    // return text. Code "500" sends that text to onFailure, as does any other
                    // action.
                    if ("200".equals(code)) {
                        if (successListener != null) {
                            successListener.onSuccess(jsonStr);
                        }
                    } else {
                        if (failureListener != null) {
                            failureListener.onFailure(jsonStr);
                        }
                    }
                } else {
                    if (failureListener != null) {
                        failureListener.onFailure(jsonStr);
                    }

                }
            }
        }
    }

    /**
     * Receives the return part of a reply with code 200.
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
     * Receives "sendError" or the return part of any reply that did not succeed.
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
            // When offline, execute only toasts, so this check is what reports "sendError" after
            // the network is lost.
            execute();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
}
