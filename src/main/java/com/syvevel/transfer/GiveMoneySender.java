/*
 * Sends a give_money request carrying sender, receiver, amount, remark and user info through
 * PostRequestUtils on an Android AsyncTask, and reports the parsed reply to optional listeners.
 * send() starts a new GiveMoneyTask; its worker-thread doInBackground calls buildGiveRequest, and
 * onPostExecute chooses an outcome on the main thread. A reply containing SEND_MSG_ERROR, also
 * returned when any step of building or posting throws, fails immediately with sendError.
 * Otherwise success needs action give_money and return code 200. A set listener is called only
 * after the Handler's pending posts are removed and the Handler is nulled.
 */
package com.syvevel.transfer;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import org.json.JSONObject;

public class GiveMoneySender {
    private ApiClient pushClient;
    private String logTag = "TransMoneyByPayAsync";
    private GiveMoneySuccessListener successListener;
    private GiveMoneyFailListener failListener;
    private GiveMoneyTask task;
    private Handler handler;
    private String userId;
    private String recvId;
    private String amount;
    private String remark;
    private String extraA;
    private String extraB;
    private String userInfo;
    /**
     * Public count of results that reached onPostExecute; nothing here compares it with a limit.
     */
    public int attemptCount;
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.log("resend msg...");
            send();
        }
    };

    public GiveMoneySender(String userId, String recvId, String amount, String remark, String userInfo, String extraA, String extraB) {
        pushClient = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.recvId = recvId;
        this.amount = amount;
        this.remark = remark;
        this.userInfo = userInfo;
        this.extraA = extraA;
        this.extraB = extraB;
        // A no-argument Handler uses the current thread's Looper, so the sender has to be created
        // on a thread that has one.
        this.handler = new Handler();
    }

    public void setSuccessListener(GiveMoneySuccessListener listener) {
        this.successListener = listener;
    }

    public void setFailListener(GiveMoneyFailListener listener) {
        this.failListener = listener;
    }

    public void send() {
        // A new task per call is required because an android.os.AsyncTask instance runs only once;
        // cancel() acts on the one stored here.
        task = new GiveMoneyTask();
        task.execute();
    }

    public void cancel() {
        if (null != task) {
            // If cancel(true) lands before completion, onCancelled runs instead of onPostExecute
            // and neither listener is called.
            task.cancel(true);
            task = null;
        }
    }

    public interface GiveMoneySuccessListener {
        void onSuccess(String result);
    }

    public interface GiveMoneyFailListener {
        void onFailure(String result);
    }

    class GiveMoneyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // extraA binds to the parameter named extra and extraB to the one named sysType, so
            // extraB is the value that reaches postRelative.
            return buildGiveRequest(recvId, amount, userId, remark, userInfo, extraA, extraB);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            attemptCount++;
            Log.e(logTag, " jsonString=" + result);
            // This branch covers both the server's marker and the catch block's marker and reports
            // failure without any resend.
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                Log.e(logTag, "发送失败......提示用户信息发送失败");
                if (null != failListener) {
                    if (null != handler) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    // The fixed text sendError is sent instead of the reply.
                    failListener.onFailure("sendError");
                }
            } else {
                // Any other reply, including an empty one, is treated as final and parsed.
                String action = JsonHelper.getString2(result, "action");
                String returnInfo = JsonHelper.getString2(result, "return");
                Log.e(logTag, "return=" + returnInfo);
                // "200".equals(...) makes a missing code an ordinary mismatch, so such a reply
                // goes to the failure listener.
                if (action.equals("give_money")
                        && "200".equals(JsonHelper.getString2(returnInfo, "code"))) {
                    if (null != successListener) {
                        if (null != handler) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The success listener gets the return field only.
                        successListener.onSuccess(returnInfo);
                    }
                } else {
                    if (null != failListener) {
                        if (null != handler) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // Parsed failures pass the return field, unlike the fixed sendError of the
                        // marker path.
                        failListener.onFailure(returnInfo);
                    }
                }
            }
        }
    }

    // extra is not sent; the last parameter is handed to the request helper
    private String buildGiveRequest(String recvId, String money, String senderId, String remark, String userInfo, String extra, String sysType) {
        String jsonString = null;
        // Every exception raised while building, digesting or posting is folded into the
        // SEND_MSG_ERROR marker returned at the end.
        try {
            JSONObject jsonValue = new JSONObject();
            jsonValue.put("user_id", senderId);
            jsonValue.put("recv_id", recvId);
            jsonValue.put("money", money);
            jsonValue.put("remark", remark);
            jsonValue.put("user_info", userInfo);
            jsonValue.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // md5_key is computed from userInfo, the phone info stored above and a constant string
            // literal, in that order.
            String key = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER");
            jsonValue.put("md5_key", key);
            JSONObject object = new JSONObject();
            // The request fields are wrapped under lorlario, with action give_money beside them,
            // which is the same value the reply's action must match.
            object.put("lorlario", jsonValue);
            object.put("action", "give_money");
            Logger.log(logTag, "jsonString=" + object.toString());
            Logger.log("give_money", "jsonStr=" + object.toString());
            // postRelative receives the serialized body and the last parameter, and its return
            // value becomes the task result.
            jsonString = PostRequestUtils.postRelative(object.toString(), sysType);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "give_money Exception:" + e.getMessage());
            jsonString = "SEND_MSG_ERROR";
        }
        return jsonString;
    }
}
