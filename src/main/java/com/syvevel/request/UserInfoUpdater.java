/*
 * Pushes a user's id, nickname, sex, birthday, region, signature, avatar and phone through the
 * ApiClient on an AsyncTask and routes the reply on the main thread. send() checks the network
 * before building a new task. handleResult counts replies in retryCount and reposts resendRunnable
 * on the handler one second after an error reply. The success listener gets the whole reply
 * string, since nothing here parses it as JSON.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

/**
 * Sends the user's profile fields to the server in the background. A "SEND_MSG_ERROR" reply is
 * resent, an empty reply goes to the error listener, and any other reply goes to the success
 * listener.
 */
public class UserInfoUpdater {
    private String tag = "IMYJBCreateUserInfoAsynckTask";
    /**
     * 重发次数
     */
    private int retryCount = 0;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private ApiClient server;
    private UpdateUserInfoTask task;
    private String userId;
    private String nickname;
    private String sex;
    private String birthday;
    private String region;
    private String signature;
    private String avatar;
    private String phone;

    /**
     * Posted by handleResult. Because send() rechecks the network, an offline resend ends with the
     * toast and the "sendError" call below.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run () {
            LogUtils.info("resend msg...");
            send();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };
    /**
     * Bound to the Looper of the constructor's thread. It is never cleared, and cancel() leaves
     * posted resends in place.
     */
    private Handler handler;

    public UserInfoUpdater(String userId,
                           String nickname,
                           String sex,
                           String birthday,
                           String region,
                           String signature,
                           String avatar,
                           String phone) {
        // The ApiClient is taken from the application singleton when the object is built.
        this.server = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.nickname = nickname;
        this.sex = sex;
        this.birthday = birthday;
        this.region = region;
        this.signature = signature;
        this.avatar = avatar;
        this.phone = phone;
        this.handler = new Handler();
    }


    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }


    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * With no network, no request starts and a long toast is shown instead, with no listener
     * called. A resend that finds no network reports "sendError".
     */
    public void send () {
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            task = new UpdateUserInfoTask();
            task.execute();
        }else{
            ToastUtils.showLongToast(YjbApplication.getInstance(),R.string.net_error_tip);
        }
    }

    /**
     * Cancels the newest task only; task keeps that reference afterwards.
     */
    public void cancel () {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Each instance runs once, which is why send() builds a new one every time.
     */
    class UpdateUserInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground (Void... params) {

            return requestUpdate(params);
        }

        @Override
        protected void onPostExecute (String result) {
            handleResult(result);
        }

        protected String requestUpdate (Void... params) {
            return server.setUserInfo(userId,nickname,sex,birthday,region,signature,avatar,phone);
        }

        /**
         * retryCount rises on every reply and is not reset. Example: error replies one to five
         * each post a resend, and the sixth makes it 6 and reports "sendError".
         */
        protected void handleResult (String result) {
            super.onPostExecute(result);
            LogUtils.info(" im_wssetUserInfo result:" + result);
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1 * 1000);
                }
            } else if (TextUtils.isEmpty(result)) {
                if (errorListener != null) {
                    errorListener.onError("sendError");
                }
            } else if (successListener != null) {
                // The reply is passed on unparsed, with no check of its content.
                successListener.onSuccess(result);
            }
        }
    }

    /**
     * onError receives only "sendError": for the resend limit, an empty reply or an offline
     * resend.
     */
    public interface ErrorListener {
        void onError(String error);
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }
}
