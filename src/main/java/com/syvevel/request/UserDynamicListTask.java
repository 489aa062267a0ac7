/*
 * Requests one page from the server through ApiClient.getUserDynamicList on a background thread,
 * with the page index and size passed as strings, and reports the result to optional listeners on
 * the main thread. execute starts a RequestTask whose reply goes to handleResult. Replies
 * containing SEND_MSG_ERROR are resent one second later through resendRunnable on the Handler,
 * until the retry count passes five. Other replies succeed only when action is
 * get_user_dynamic_list and the return part holds code 200.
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
 * 获取用户动态列表
 */
public class UserDynamicListTask {
    private String tag = "GetUserDynamiceListAsync";
    private ApiClient pushService;
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;
    private Handler handler;
    /**
     * Counts each result handleResult sees, starting at 0. Nothing here resets it, so the
     * five-resend limit covers all execute calls on this instance together.
     */
    private int retryCount = 0;
    /**
     * Keeps only the newest RequestTask, and cancel reaches that one alone.
     */
    private RequestTask requestTask;

    private String userId;
    private String token;
    private String appKey;
    /**
     * Page index and size travel as strings and reach ApiClient unchanged. They are set only in
     * the constructor, so another page needs a new instance.
     */
    private String pageIndex;
    private String pageSize;
    private String deviceId;

    public UserDynamicListTask(String userId, String token, String appKey, String pageIndex, String pageSize, String deviceId) {
        this.userId = userId;
        this.token = token;
        this.appKey = appKey;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.deviceId = deviceId;
        pushService = YjbApplication.getInstance().getBaiduPush();
        // Binds to the constructing thread's Looper, where resends run.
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
     * Builds a new RequestTask per call, since an AsyncTask runs only once. When offline, only a
     * toast is shown and no listener is called.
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
            // A cancelled AsyncTask skips onPostExecute; a resend already queued on the handler is
            // not removed by this.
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
            String jsonString = pushService.getUserDynamicList(userId, token, appKey, pageIndex, pageSize, deviceId);
            return jsonString;
        }

        protected void handleResult(String jsonText) {
            super.onPostExecute(jsonText);

            LogUtils.warnTagged(tag, "AddDynamiceAsync jsonString=" + jsonText);
            // Starting from 0, the sixth error result sets this to 6, above 5, giving up with
            // "sendError" after one try and five resends.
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
                String action = JsonHelper.getString2(jsonText, "action");
                String jsonStr = JsonHelper.getString2(jsonText, "return");
                Logger.log(tag, "return=" + jsonStr);
                // Only a reply to get_user_dynamic_list counts; listeners receive the return part,
                // not the full reply.
                if (action.equals("get_user_dynamic_list")) {
                    String code = JsonHelper.getString2(jsonStr, "code");
                    // Example: code "200" sends the return text to onSuccess, while "500" or a
                    // missing code sends it to onFailure.
                    if ("200".equals(code)) {
                        if (successListener != null) {
                            successListener.onSuccess(jsonStr);
                        }
                    }else{
                        if (jsonText.contains("SEND_MSG_ERROR")) {
                            handler.postDelayed(resendRunnable, 100);
                        } else {
                            if (failureListener != null) {
                                failureListener.onFailure(jsonStr);
                            }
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
            execute();
            // execute only toasts when offline, so this check is where the failure listener learns
            // of a lost network.
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
}
