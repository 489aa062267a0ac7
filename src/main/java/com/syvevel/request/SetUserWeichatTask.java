/*
 * Sends a user's binding data to the server through ApiClient.setUserWechat on an AsyncTask and
 * passes the outcome to optional success and failure listeners. sendRequest runs a worker only
 * when a network is available and otherwise shows a toast. A SEND_MSG_ERROR reply schedules
 * resendRunnable on the Handler after one second to call sendRequest again. After the sixth such
 * reply, counted by the shared retryCount, the failure listener gets "sendError". Other replies
 * are read as JSON and routed to success or failure by their action and return fields.
 */
package com.syvevel.request;

import android.os.AsyncTask;

import com.syvevel.im.server.ApiClient;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class SetUserWeichatTask {

    /**
     * Used as the log tag for every message this class writes.
     */
    private String tag = "SetUserWeiboAsync";
    private AsyncWorker worker;
    private com.syvevel.im.server.ApiClient pushServer;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private String userId;
    private String weichatOpenId;
    private String accessToken;
    private String nickName;
    private String avatarUrl;
    private String extraInfo;
    private Handler handler;
    /**
     * Never reset, so it counts every handled result over the object's life. With "> 5", error
     * replies 1 to 5 each trigger a resend and reply 6 stops.
     */
    private int retryCount = 0;


    public SetUserWeichatTask(String userId, String weichatOpenId, String accessToken,
                              String nickName, String avatarUrl, String extraInfo) {
        // One client instance is captured here and reused by every attempt.
        pushServer = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.weichatOpenId = weichatOpenId;
        this.accessToken = accessToken;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.extraInfo = extraInfo;

        // Uses the Looper of the thread that runs the constructor, and that is where delayed
        // resends execute; create this object on a thread that has one.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener listener) {
        successListener = listener;
    }

    public void setFailureListener(FailureListener listener) {
        failureListener = listener;
    }

    public void sendRequest() {
        // When offline, only a toast is shown; neither listener fires.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            worker = new AsyncWorker();
            worker.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }

    }

    /**
     * Affects only the current worker; a resend queued on the handler still runs.
     */
    public void cancel() {
        if (worker != null) {
            worker.cancel(true);
        }
    }

    /**
     * 重发信息
     */
    Runnable resendRunnable = new Runnable() {
        public void run() {
            LogUtils.info("resend msg...");
            sendRequest();
            // Covers a resend made while offline: sendRequest only toasted, so the caller is told
            // "sendError" here.
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && failureListener != null) {
                failureListener.onFailure("sendError");
            }
        }
    };

    class AsyncWorker extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Executes on a background thread, so the blocking call below stays off the UI thread.
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Not invoked if the task was cancelled; AsyncTask routes that case to onCancelled.
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            String result;

            result = pushServer.setUserWechat(userId, weichatOpenId, accessToken,
                    nickName, avatarUrl, extraInfo);

            return result;
        }

        protected void handleResult(String response) {
            super.onPostExecute(response);

            LogUtils.warnTagged(tag, "SetUserWeichatAsync jsonString=" + response);

            // Incremented before the test, so the first reply is counted as 1.
            retryCount++;

            // A null or empty reply does not match here and is parsed in the else branch.
            if (!TextUtils.isEmpty(response) && response.contains("SEND_MSG_ERROR")) { //发送失败
                if (retryCount > 5) { //重发完用户没有信息传给后台
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else { //先重发信息
                    // A 1000 ms pause before retrying; the handler runs the resend on its own
                    // thread.
                    handler.postDelayed(resendRunnable, 1 * 1000);  //延时1s
                }
            } else { //发送成功
                String response_ret = JsonHelper.getString2(response, "action");
                String response_ret2 = JsonHelper.getString2(response, "return");
                Logger.log(tag, "return=" + response_ret2);
                // Requires action "set_user_wechat" and a "code" of "200" in the nested return
                // JSON. Only the return object's text is passed on.
                if (response_ret.equals("set_user_wechat") && ("200".equals(JsonHelper.getString2(response_ret2, "code")))) {
                    if (successListener != null) {
                        successListener.onSuccess(response_ret2);
                    }
                } else if (response != null && response.contains("SEND_MSG_ERROR")) {
                    handler.postDelayed(resendRunnable, 100);
                } else if (failureListener != null) {
                    // Hands the return field, not the raw reply, to the failure listener.
                    failureListener.onFailure(response_ret2);
                }
            }
        }
    }


    public interface SuccessListener {
        public void onSuccess(String response);
    }

    public interface FailureListener {
        public void onFailure(String response);
    }
}
