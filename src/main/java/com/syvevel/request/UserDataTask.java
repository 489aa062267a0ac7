/*
 * Sends the user id, token, app key, device id, nickname and avatar URL to the server through
 * ApiClient.getUserData2 on a background thread, and reports the reply to optional listeners on
 * the main thread. execute starts a RequestTask whose result goes to handleResult. Replies
 * containing SEND_MSG_ERROR are resent one second later through resendRunnable until the retry
 * count passes five. Other replies succeed only when action is get_user_data and the return part's
 * code is 200. Before handleResult gives a listener a final result, it clears every pending
 * message on the Handler and sets the Handler to null, so the null check then skips any later
 * resend.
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

import java.lang.ref.SoftReference;

/**
 * 获取用户数据
 */
public class UserDataTask {
    private String tag = "GetUserDataAsync";
    private ApiClient pushService;
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;
    /**
     * Bound to the constructing thread's Looper. It becomes null once handleResult has handed a
     * final result to a listener, and the null checks below rely on that.
     */
    private Handler handler;
    /**
     * Public count of the results handleResult has seen on this instance, successes included;
     * nothing here resets it.
     */
    public int retryCount;
    private RequestTask requestTask;

    private String userId;
    private String token;
    private String appKey;
    private String deviceId;
    private String nickname;
    private String avatarUrl;

    public UserDataTask(String userId, String token, String appKey, String deviceId, String nickname, String avatarUrl) {
        this.userId = userId;
        this.token = token;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;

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
     * Builds a new RequestTask on each call, because an AsyncTask runs only once. When offline,
     * only a toast appears and no listener is called.
     */
    public void execute() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            requestTask = new RequestTask();
            requestTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancels the latest RequestTask and removes a resend already on the handler.
     */
    public void cancel() {
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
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
            // Runs on the background thread. nickname and avatarUrl are sent as given, and the
            // reply text goes to handleResult unchanged.
            String jsonString = pushService.getUserData2(userId, token, appKey, deviceId, nickname, avatarUrl);
            return jsonString;
        }

        protected void handleResult(String jsonText) {
            super.onPostExecute(jsonText);

            retryCount++;

            if (!TextUtils.isEmpty(jsonText) && jsonText.contains("SEND_MSG_ERROR")) {
                // Starting from 0, the sixth error result makes this 6, above 5: one first try and
                // five resends, then "sendError".
                if (retryCount > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        if (handler != null) {
                            // Clears every pending post, including a queued resend, so nothing
                            // fires after the failure is reported.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        new SoftReference<OnFailureListener>(failureListener).get().onFailure("sendError");
                    }
                } else {
                    // Skipped once an earlier final result has released the handler, so no resend
                    // is queued after that.
                    if (handler != null) {
                        handler.postDelayed(resendRunnable, 1000);
                    }
                }
            } else {//先判断请求动作
                String action = JsonHelper.getString2(jsonText, "action");
                String jsonStr = JsonHelper.getString2(jsonText, "return");
                // Listeners receive the return part, and action must be get_user_data for the
                // reply to count as this task's.
                if (action.equals("get_user_data")) {
                    String code = JsonHelper.getString2(jsonStr, "code");
                    // Example: get_user_data with code "200" calls onSuccess with the return text.
                    // Code "401", or any other action, goes to onFailure with that text.
                    if ("200".equals(code)) {
                        if (successListener != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            new SoftReference<OnSuccessListener>(successListener).get().onSuccess(jsonStr);
                        }
                    } else {
                        if (failureListener != null) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            new SoftReference<OnFailureListener>(failureListener).get().onFailure(jsonStr);
                        }
                    }
                } else {
                    if (failureListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        new SoftReference<OnFailureListener>(failureListener).get().onFailure(jsonStr);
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
     * Receives "sendError" or the return part of a reply that did not succeed.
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
            // execute only toasts when offline, so this check reports "sendError" in that case;
            // unlike handleResult, it leaves the handler in place.
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
}
