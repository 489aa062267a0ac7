/*
 * Builds a get_money request from the constructor values, sends it through PostRequestUtils on an
 * Android AsyncTask, and reports the parsed reply to optional success and failure listeners.
 * send() starts a new GetMoneyTask; its doInBackground calls buildGetRequest on a worker thread,
 * and onPostExecute picks the outcome on the main thread. A reply containing SEND_MSG_ERROR, which
 * buildGetRequest also returns on any exception, fails at once with the text sendError. Otherwise
 * success needs action get_money and return code 200. When the chosen listener is set, the
 * Handler's posts are cleared and the Handler is nulled before the call.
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

public class GetMoneySender {
    private ApiClient pushClient;
    private String logTag = "TransMoneyByReceiveAsync";
    private GetMoneySuccessListener successListener;
    private GetMoneyFailListener failListener;
    private GetMoneyTask task;
    private Handler handler;
    private String userId;
    private String recvId;
    private String amount;
    private String remark;
    private String extra;
    private String userInfo;
    private String sysType;
    /**
     * Public count of results delivered to onPostExecute; unlike OrderSender, no limit is checked
     * against it here.
     */
    public int attemptCount;
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.log("resend msg...");
            send();
        }
    };

    public GetMoneySender(String userId, String recvId, String amount, String remark, String userInfo, String sysType, String extra) {
        pushClient = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.recvId = recvId;
        this.amount = amount;
        this.remark = remark;
        this.userInfo = userInfo;
        this.sysType = sysType;
        this.extra = extra;
        // The no-argument Handler binds to the constructing thread's Looper, so the sender must be
        // created on a thread that has one.
        this.handler = new Handler();
    }

    public void setSuccessListener(GetMoneySuccessListener listener) {
        this.successListener = listener;
    }

    public void setFailListener(GetMoneyFailListener listener) {
        this.failListener = listener;
    }

    public void send() {
        // An android.os.AsyncTask can be executed only once, so each call builds a new task, and
        // the field holds the latest one for cancel().
        task = new GetMoneyTask();
        task.execute();
    }

    public void cancel() {
        if (null != task) {
            // If cancellation takes effect before the task completes, the framework calls
            // onCancelled instead of onPostExecute, so neither listener is notified for that
            // attempt.
            task.cancel(true);
            task = null;
        }
    }

    public interface GetMoneySuccessListener {
        void onSuccess(String result);
    }

    public interface GetMoneyFailListener {
        void onFailure(String result);
    }

    class GetMoneyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Arguments are reordered relative to the constructor: recvId and amount come first,
            // and userId is passed as senderId.
            return buildGetRequest(recvId, amount, userId, remark, userInfo, sysType, extra);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            attemptCount++;
            Logger.log(logTag, " jsonString=" + result);
            // The marker can come from the server reply or from buildGetRequest's catch block;
            // both fail straight away, with no resend.
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                Logger.log(logTag, "发送失败......提示用户信息发送失败");
                if (null != failListener) {
                    if (null != handler) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    // The failure text is the fixed string sendError, not the reply itself.
                    failListener.onFailure("sendError");
                }
            } else {
                // Any other reply, including an empty one, is parsed here.
                String action = JsonHelper.getString2(result, "action");
                String returnInfo = JsonHelper.getString2(result, "return");
                Logger.log(logTag, "return=" + returnInfo);
                if (action.equals("get_money")
                        && "200".equals(JsonHelper.getString2(returnInfo, "code"))) {
                    if (null != successListener) {
                        if (null != handler) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The listener receives only the return field of the reply.
                        successListener.onSuccess(returnInfo);
                    }
                } else {
                    if (null != failListener) {
                        if (null != handler) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        failListener.onFailure(returnInfo);
                    }
                }
            }
        }
    }

    // sysType is not sent; extra is handed to the request helper
    private String buildGetRequest(String recvId, String money, String senderId, String remark, String userInfo, String sysType, String extra) {
        String jsonString = null;
        // Any exception from building the JSON, computing the digest or posting becomes the
        // SEND_MSG_ERROR marker, so onPostExecute always gets a string to inspect.
        try {
            JSONObject jsonValue = new JSONObject();
            jsonValue.put("user_id", senderId);
            jsonValue.put("recv_id", recvId);
            jsonValue.put("money", money);
            jsonValue.put("remark", remark);
            jsonValue.put("user_info", userInfo);
            jsonValue.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // The md5_key digest takes userInfo, the same phone info that was just stored, and a
            // constant string literal, in that order.
            String key = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER");
            jsonValue.put("md5_key", key);
            JSONObject object = new JSONObject();
            // The request fields are nested under the key lorlario, with action beside them at the
            // top level; onPostExecute checks the reply's action against the same get_money value.
            object.put("lorlario", jsonValue);
            object.put("action", "get_money");
            Logger.log(logTag, "jsonString=" + object.toString());
            Logger.log("get_money", "jsonStr=" + object.toString());
            // Whatever postRelative returns for the serialized body and extra becomes the task
            // result.
            jsonString = PostRequestUtils.postRelative(object.toString(), extra);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "give_money_confirm Exception:" + e.getMessage());
            jsonString = "SEND_MSG_ERROR";
        }
        return jsonString;
    }
}
