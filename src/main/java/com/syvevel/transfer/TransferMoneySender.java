/*
 * Sends a transfer_money request with sender, receiver, amount, remark, sys_type, user info and a
 * request time through PostRequestUtils on an Android AsyncTask, and reports the parsed reply to
 * optional listeners. send() starts a new TransferMoneyTask; its doInBackground builds and posts
 * the request on a worker thread, and onPostExecute decides the outcome on the main thread. A
 * reply containing SEND_MSG_ERROR, also produced when any step throws, fails at once with
 * sendError. Otherwise success needs action transfer_money and return code 200. A set listener is
 * called only after the Handler's posts are removed and the Handler is nulled.
 */
package com.syvevel.transfer;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import org.json.JSONObject;

public class TransferMoneySender {
    private ApiClient pushClient;
    private String logTag = "TransMoneyAsync";
    private TransferSuccessListener successListener;
    private TransferFailListener failListener;
    private TransferMoneyTask task;
    private Handler handler;
    private String userId;
    private String recvId;
    private String amount;
    private String remark;
    private String sysType;
    private String encryptKey;
    private String userInfo;
    private String extra;
    /**
     * Public count of results seen by onPostExecute; no limit is compared against it in this
     * class.
     */
    public int attemptCount;
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.log("resend msg...");
            send();
        }
    };

    public TransferMoneySender(String userId, String recvId, String amount, String remark, String sysType, String userInfo, String extra, String encryptKey) {
        pushClient = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.recvId = recvId;
        this.amount = amount;
        this.remark = remark;
        this.sysType = sysType;
        this.userInfo = userInfo;
        this.extra = extra;
        this.encryptKey = encryptKey;
        // The no-argument Handler takes the constructing thread's Looper, so this constructor must
        // run on a thread that has one.
        this.handler = new Handler();
    }

    public void setSuccessListener(TransferSuccessListener listener) {
        this.successListener = listener;
    }

    public void setFailListener(TransferFailListener listener) {
        this.failListener = listener;
    }

    public void send() {
        task = new TransferMoneyTask();
        // android.os.AsyncTask allows only one execute() per instance, so every send() creates a
        // new task, and the field remembers the newest one for cancel().
        task.execute();
    }

    public void cancel() {
        if (null != task) {
            task.cancel(true);
            // A task cancelled before it finishes gets onCancelled instead of onPostExecute from
            // the framework, so no listener is notified for it.
            task = null;
        }
    }

    public interface TransferSuccessListener {
        void onSuccess(String result);
    }

    public interface TransferFailListener {
        void onFailure(String result);
    }

    class TransferMoneyTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // The constructor order is reshuffled here: recvId and amount lead, userId becomes
            // senderId, and encryptKey is passed last.
            return buildTransferRequest(recvId, amount, userId, remark, sysType, userInfo, extra, encryptKey);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            attemptCount++;
            Logger.log(logTag, " jsonString=" + result);
            // A marker from the server and one from the catch block are handled alike here:
            // immediate failure, no resend.
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                Logger.log(logTag, "发送失败......提示用户信息发送失败");
                if (null != failListener) {
                    if (null != handler) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    // The listener receives the fixed text sendError rather than the reply.
                    failListener.onFailure("sendError");
                }
            } else {
                // Every other reply, empty ones included, is parsed as a final result.
                String action = JsonHelper.getString2(result, "action");
                String returnInfo = JsonHelper.getString2(result, "return");
                Logger.log(logTag, "return=" + returnInfo);
                // Comparing from the "200" literal keeps an absent code from throwing, and such a
                // reply counts as failure.
                if (action.equals("transfer_money")
                        && "200".equals(JsonHelper.getString2(returnInfo, "code"))) {
                    if (null != successListener) {
                        if (null != handler) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // Only the return field of the reply reaches the listener.
                        successListener.onSuccess(returnInfo);
                    }
                } else {
                    if (null != failListener) {
                        if (null != handler) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // Parsed failures hand over the return field, so callers can tell them
                        // apart from the fixed sendError.
                        failListener.onFailure(returnInfo);
                    }
                }
            }
        }
    }

    // extra is not sent; encryptKey is handed to the request helper
    private String buildTransferRequest(String recvId, String money, String senderId, String remark, String sysType, String userInfo, String extra, String encryptKey) {
        String jsonString = null;
        // Any exception while building, digesting or posting becomes the SEND_MSG_ERROR marker, so
        // the task always returns a non-null string.
        try {
            JSONObject jsonValue = new JSONObject();
            jsonValue.put("user_id", senderId);
            jsonValue.put("recv_id", recvId);
            jsonValue.put("money", money);
            jsonValue.put("remark", remark);
            // Unlike the get and give requests, this body carries sys_type and a req_time field.
            jsonValue.put("sys_type", sysType);
            jsonValue.put("user_info", userInfo);
            jsonValue.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // req_time is the current epoch time in milliseconds as a decimal string, so two
            // requests built at different moments get different values.
            String req_time = String.valueOf(System.currentTimeMillis());
            jsonValue.put("req_time", req_time);
            // The digest adds req_time as a fourth input after userInfo, phone info and a constant
            // string literal, so it changes with every request; the same req_time string is sent
            // alongside it in the body.
            String key = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER", req_time);
            jsonValue.put("md5_key", key);
            JSONObject object = new JSONObject();
            // The request fields are nested under lorlario, and the top-level action
            // transfer_money is the same value the reply's action is checked against.
            object.put("lorlario", jsonValue);
            object.put("action", "transfer_money");
            Logger.log(logTag, "jsonString=" + object.toString());
            Logger.log("transfer_money", "jsonStr=" + object.toString());
            // The serialized body and encryptKey go to postRelative, and its return value becomes
            // the result that onPostExecute parses.
            jsonString = PostRequestUtils.postRelative(object.toString(), encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "transfer_money Exception:" + e.getMessage());
            jsonString = "SEND_MSG_ERROR";
        }
        return jsonString;
    }
}
