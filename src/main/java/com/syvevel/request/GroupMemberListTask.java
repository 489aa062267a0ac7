/*
 * Fetches a small group's member list through ApiClient.getSmallGroupMemberList on a background
 * thread, keeps the raw reply in the app's SpUtil store, and reports to optional listeners on the
 * main thread. execute starts a RequestTask, and its result flows into handleResult. There,
 * replies containing SEND_MSG_ERROR are resent one second later through resendRunnable until the
 * retry count passes five. Other replies succeed only when action is get_small_group_member_list
 * and the code in the return part is 200. Before handleResult gives a listener a final result, it
 * clears every pending message on the Handler and drops the Handler, so no queued resend fires
 * afterwards.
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
 * 获取小群成员列表
 */
public class GroupMemberListTask {
    private String tag = "GetSmallGroupMemberList";
    private ApiClient pushService;
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;
    /**
     * Bound to the constructing thread's Looper; handleResult sets it to null once a listener has
     * been given a final result.
     */
    private Handler handler;
    private RequestTask requestTask;
    /**
     * Counts each result handleResult gets on this instance, successes included. It starts at 0
     * and nothing here resets it.
     */
    private int retryCount = 0;
    private String userId;
    private String groupId;
    private String appKey;
    private String deviceId;
    private String sessionKey;
    public GroupMemberListTask(String userId, String groupId, String sessionKey, String appKey, String deviceId) {
        this.userId = userId;
        this.groupId = groupId;
        this.sessionKey = sessionKey;
        this.appKey = appKey;
        this.deviceId = deviceId;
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
     * Builds a new RequestTask on each call because an AsyncTask instance runs only once. When
     * offline, only a toast is shown and no listener is called; an offline resend also reports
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

    /**
     * Unlike execute, this also removes a pending resendRunnable, so a cancelled lookup is not
     * restarted by a resend already queued.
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetch(Void... params) {
            String jsonText = pushService.getSmallGroupMemberList(userId, groupId, sessionKey, appKey, deviceId);
            // Runs on the background thread and stores the raw reply under the userId key whatever
            // its content. The saved value is therefore the latest reply for that user, whichever
            // group was asked for.
            YjbApplication.getInstance().getSpUtil().saveString(userId, jsonText);
            return jsonText;
        }

        protected void handleResult(String jsonText) {
            super.onPostExecute(jsonText);

            retryCount++;

            if (!TextUtils.isEmpty(jsonText) && jsonText.contains("SEND_MSG_ERROR")) {
                // Starting from 0, the sixth error result makes retryCount 6, which passes 5: one
                // first try plus five resends, each one second apart.
                if (retryCount > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        if (handler != null) {
                            // removeCallbacksAndMessages(null) clears every pending post,
                            // including a queued resend, before the failure is reported.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        new SoftReference<OnFailureListener>(failureListener).get().onFailure("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
            } else {//先判断请求动作
                String action = JsonHelper.getString2(jsonText, "action");
                String jsonStr = JsonHelper.getString2(jsonText, "return");
                // code comes from the return part, which is also what the listeners receive; only
                // action and return are read from the raw reply.
                String code = JsonHelper.getString2(jsonStr, "code");
                Logger.log(tag, "return=" + jsonStr);
                Logger.log(tag, "return2=" + code);
                // Example: action get_small_group_member_list with code "200" succeeds. The same
                // action with code "403", or any other action, falls to the failure branch with
                // the return text.
                if (!TextUtils.isEmpty(action) && (action.equals("get_small_group_member_list") && code.equals("200"))) {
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
            }
        }
    }

    /**
     * Receives the return part of a successful reply.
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
     * Receives the literal "sendError" or the return part of an unsuccessful reply.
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
            // execute itself only toasts when offline, so this check is what reports "sendError"
            // to the failure listener when the network is lost.
            execute();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };
}
