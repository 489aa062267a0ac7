/*
 * Removes the given member ids from a group on the server, on behalf of an operator with a token,
 * session id and extra value, and reports the reply to two listener interfaces. send() starts a
 * DeleteGroupMemberTask only when the network is up. Its background step calls the ApiClient, and
 * onPostExecute passes the reply to handleResult on the main thread. Error-marked replies are
 * resent through the handler after one second, counted in retryCount across tasks, and other
 * replies are parsed as JSON to choose a listener. Once a listener is called, the handler is
 * cleared.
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
import java.util.ArrayList;

public class GroupMemberDeleter {

    private String tag = "IMYJBDelGroupMemberAsynckTask";
    /**
     * 重发次数
     */
    private int retryCount;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private ApiClient server;
    private DeleteGroupMemberTask task;
    private String groupId;
    private String operatorId;
    private ArrayList<String> memberIds;
    private String token;
    private String sessionId;
    private String extra;
    /**
     * Created on the constructor's thread, which needs a Looper. handleResult drops it once a
     * listener is called, and cancel() checks for that null.
     */
    private Handler handler;

    /**
     * Posted by handleResult. send() checks the network again, and if it is down this also reports
     * "sendError".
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
     * memberIds is kept as passed, not copied here, so changes the caller makes before the request
     * runs are sent too.
     */
    public GroupMemberDeleter(String groupId,
                              String operatorId,
                              ArrayList<String> memberIds,
                              String token,
                              String sessionId,
                              String extra) {
        this.server = YjbApplication.getInstance().getBaiduPush();
        this.groupId = groupId;
        this.operatorId = operatorId;
        this.memberIds = memberIds;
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
     * Offline, only a long toast is shown and no listener runs. Each online call builds a new
     * task, as an AsyncTask executes once.
     */
    public void send () {
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            task = new DeleteGroupMemberTask();
            task.execute();
        }else{
            ToastUtils.showLongToast(YjbApplication.getInstance(),R.string.net_error_tip);
        }
    }

    /**
     * The task reference is kept after cancelling. A resend already posted is removed.
     */
    public void cancel () {
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacks(resendRunnable);
        }
    }

    class DeleteGroupMemberTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground (Void... params) {
            return requestDeleteMember(params);
        }

        @Override
        protected void onPostExecute (String requsestResult) {
            handleResult(requsestResult);
        }


        protected String requestDeleteMember (Void... params) {
            return server.deleteGroupMembers(groupId, operatorId, memberIds, token, sessionId, extra);
        }

        /**
         * retryCount rises on every reply and is not reset. Error replies one to five each post a
         * resend, and the sixth reports "sendError" after clearing the handler.
         */
        protected void handleResult (String result) {
            super.onPostExecute(result);

            LogUtils.info(" IMYJBDelGroupMemberAsynckTask result:" + result);
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) {
                    Logger.log(tag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            // removeCallbacksAndMessages(null) drops every pending resend before
                            // the listener is called.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // Read back at once, the soft reference returns the listener still held by
                        // the field.
                        SoftReference<ErrorListener> ref = new SoftReference<>(errorListener);
                        ref.get().onError("sendError");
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
                // Success needs action del_group_member and a "return" code of 200. The "return"
                // value is what either listener receives.
                if (!TextUtils.isEmpty(action) && action.equals("del_group_member") &&
                        code.equals("200")) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessListener> ref = new SoftReference<>(successListener);
                        ref.get().onSuccess(values);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> ref = new SoftReference<>(errorListener);
                        ref.get().onError(values);
                    }
                }
            }
        }
    }

    /**
     * onError receives "sendError" or the reply's "return" value.
     */
    public interface ErrorListener {
        void onError(String error);
    }

    public interface SuccessListener {
        void onSuccess(String result);
    }
}
