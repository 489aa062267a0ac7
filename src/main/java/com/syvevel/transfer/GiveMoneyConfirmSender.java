/*
 * Sends a give_money_confirm request for one order id, with the user id and user info, through
 * PostRequestUtils on an Android AsyncTask, and reports the reply to optional listeners. send()
 * starts a new GiveMoneyConfirmTask; its doInBackground calls buildConfirmRequest on a worker
 * thread, and onPostExecute chooses the outcome on the main thread. A reply containing
 * SEND_MSG_ERROR, which is also produced when building or posting throws, fails immediately with
 * sendError. Otherwise success requires action give_money_confirm and return code 200. Before a
 * set listener is called, the Handler's pending posts are removed and the Handler is nulled.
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

public class GiveMoneyConfirmSender {
    private ApiClient pushClient;
    private String logTag = "TransMoneyByPayConfrim";
    private GiveMoneyConfirmSuccessListener successListener;
    private GiveMoneyConfirmFailListener failListener;
    private GiveMoneyConfirmTask task;
    private Handler handler;
    private String userId;
    private String orderId;
    private String extraOne;
    private String extraTwo;
    private String userInfo;
    /**
     * Public tally of results that reached onPostExecute; this class compares it with no limit.
     */
    public int attemptCount;
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.log("resend msg...");
            send();
        }
    };

    public GiveMoneyConfirmSender(String userId, String orderId, String userInfo, String extraOne, String extraTwo) {
        pushClient = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.orderId = orderId;
        this.userInfo = userInfo;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        // The Handler takes the constructing thread's Looper, so construction must happen on a
        // thread that has one, normally the main thread.
        this.handler = new Handler();
    }

    public void setSuccessListener(GiveMoneyConfirmSuccessListener listener) {
        this.successListener = listener;
    }

    public void setFailListener(GiveMoneyConfirmFailListener listener) {
        this.failListener = listener;
    }

    public void send() {
        // Each call needs a fresh task because an android.os.AsyncTask instance runs only once;
        // the field tracks the newest one for cancel().
        task = new GiveMoneyConfirmTask();
        task.execute();
    }

    public void cancel() {
        if (null != task) {
            // Once cancelled before completion, the task's onPostExecute is skipped by the
            // framework, so no listener hears about that attempt.
            task.cancel(true);
            task = null;
        }
    }

    public interface GiveMoneyConfirmSuccessListener {
        void onSuccess(String result);
    }

    public interface GiveMoneyConfirmFailListener {
        void onFailure(String result);
    }

    class GiveMoneyConfirmTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // extraOne and extraTwo are passed through in constructor order; buildConfirmRequest
            // decides which of them reaches the request helper.
            return buildConfirmRequest(userId, orderId, userInfo, extraOne, extraTwo);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            attemptCount++;
            Log.e(logTag, " jsonString=" + result);
            // Both a server-side marker and the catch block's marker land here and end the attempt
            // as a failure; nothing is resent.
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                Log.e(logTag, "发送失败......提示用户信息发送失败");
                if (null != failListener) {
                    if (null != handler) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    // The failure listener gets the fixed text sendError instead of the reply.
                    failListener.onFailure("sendError");
                }
            } else {
                // Every other reply, empty ones included, is read as a final result.
                String action = JsonHelper.getString2(result, "action");
                String returnInfo = JsonHelper.getString2(result, "return");
                Log.e(logTag, "return=" + returnInfo);
                if (action.equals("give_money_confirm")
                        && "200".equals(JsonHelper.getString2(returnInfo, "code"))) {
                    if (null != successListener) {
                        if (null != handler) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // Only the return field of the reply is passed on.
                        successListener.onSuccess(returnInfo);
                    }
                } else {
                    if (null != failListener) {
                        if (null != handler) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // Failures from a parsed reply hand over the return field, so the listener
                        // can tell them apart from the fixed sendError text.
                        failListener.onFailure(returnInfo);
                    }
                }
            }
        }
    }

    // extraOne is not sent; extraTwo is handed to the request helper
    private String buildConfirmRequest(String userId, String orderId, String userInfo, String extraOne, String extraTwo) {
        String jsonString = null;
        // Any exception in this block yields the SEND_MSG_ERROR marker, so the task result is
        // never left as the initial null by an error.
        try {
            JSONObject jsonValue = new JSONObject();
            jsonValue.put("user_id", userId);
            jsonValue.put("order_id", orderId);
            // Unlike the money requests, the body carries an order id and has no money or remark
            // field.
            jsonValue.put("user_info", userInfo);
            jsonValue.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // The digest combines userInfo, the phone info stored just above, and a constant
            // string literal, in that order.
            String key = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER");
            jsonValue.put("md5_key", key);
            JSONObject object = new JSONObject();
            // The request fields are nested under lorlario, with action give_money_confirm at the
            // top level, which is the same value the reply's action is checked against.
            object.put("lorlario", jsonValue);
            object.put("action", "give_money_confirm");
            Logger.log(logTag, "jsonString=" + object.toString());
            Logger.log("give_money", "jsonStr=" + object.toString());
            // The serialized body and extraTwo go to postRelative, and its return value is handed
            // back to the task.
            jsonString = PostRequestUtils.postRelative(object.toString(), extraTwo);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "give_money_confirm Exception:" + e.getMessage());
            jsonString = "SEND_MSG_ERROR";
        }
        return jsonString;
    }
}
