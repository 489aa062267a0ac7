/*
 * Sends an exit-group request for a group and operator, with a token, session id and extra value,
 * and reports the reply to two listener interfaces. send() checks the network and then runs an
 * ExitGroupTask. The task calls the ApiClient off the main thread and passes the reply to
 * handleResult in onPostExecute. A SEND_MSG_ERROR reply schedules resendRunnable on the handler
 * after one second, counted by retryCount; any other reply is parsed as JSON to choose a listener.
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

public class GroupExiter {
    private String tag = "IMYJBExitGroupAsynckTask";
    /**
     * 重发次数
     */
    private int retryCount = 0;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private ApiClient server;
    private String groupId;
    private String operatorId;
    private String token;
    private String sessionId;
    private String extra;
    private ExitGroupTask task;
    /**
     * Bound to the Looper of the thread that runs the constructor; it stays set for the life of
     * the object.
     */
    private Handler handler;

    /**
     * Posted to the handler for a resend. It calls send(), which checks the network again and
     * starts a new task; offline, it reports "sendError".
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

    public GroupExiter(String groupId,
                       String operatorId,
                       String token,
                       String sessionId,
                       String extra) {
        this.server = YjbApplication.getInstance().getBaiduPush();
        this.groupId = groupId;
        this.operatorId = operatorId;
        this.token = token;
        this.sessionId = sessionId;
        this.extra = extra;
        this.handler = new Handler();
    }


    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }


    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Offline, a long toast is the only result and neither listener hears of it. A resend in this
     * state reports "sendError" from resendRunnable instead.
     */
    public void send () {
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            task = new ExitGroupTask();
            task.execute();
        }else{
            ToastUtils.showLongToast(YjbApplication.getInstance(),R.string.net_error_tip);
        }
    }

    /**
     * Cancels the newest task only; resends already on the handler are left in place.
     */
    public void cancel () {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Has no onPreExecute override. The reply reaches handleResult through onPostExecute on the
     * main thread.
     */
    class ExitGroupTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground (Void... params) {
            return requestExit(params);
        }

        @Override
        protected void onPostExecute (String requsestResult) {
            handleResult(requsestResult);
        }


        protected String requestExit (Void... params) {
            return server.exitGroup(groupId, operatorId, token, sessionId, extra);
        }

        /**
         * The limit allows five resends. retryCount becomes 1 on the first reply, resends are
         * posted while it is 5 or less, and the sixth error reply reports "sendError". Successful
         * replies also increase it.
         */
        protected void handleResult (String result) {
            super.onPostExecute(result);

            LogUtils.info(" IMYJBExitGroupAsynckTask result:" + result);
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
            }else {
                String action = JsonHelper.getString2(result, "action");
                String values = JsonHelper.getString2(result, "return");
                String code = JsonHelper.getString2(values, "code");
                Logger.log(tag, "return=" + values);
                Logger.log(tag, "return2=" + code);
                // Success requires action exit_group and code 200 inside the "return" object,
                // whose value is passed to the listener.
                if (!TextUtils.isEmpty(action) && action.equals("exit_group") &&
                        code.equals("200")) {
                    if (successListener != null) {
                        successListener.onSuccess(values);
                    }
                } else {
                    if (result != null && result.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(resendRunnable, 100 * 1);
                    } else {
                        if (errorListener != null) {
                            errorListener.onError(values);
                        }
                    }
                }
            }
        }
    }

    /**
     * onError receives "sendError" or, for any other failed reply, the reply's "return" value.
     */
    public interface ErrorListener {
        void onError(String error);
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }
}
