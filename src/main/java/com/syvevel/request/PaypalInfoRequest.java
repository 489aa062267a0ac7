/*
 * Builds a JSON request with a digest from the caller's strings, posts it with a token on a
 * background thread and reports the reply to optional listeners. startRequest runs a new
 * PaypalInfoTask with no connectivity check, and its worker step calls buildEncryptedRequest,
 * which turns any exception into the marker SEND_MSG_ERROR. handleResult reports that marker as
 * "sendError" at once, without a resend. Any other reply is sorted into success or failure by its
 * "action" and nested "code". Before calling a present listener, handleResult clears retryHandler,
 * and the field then stays null for this instance.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.json.JsonHelper;
import com.log.Logger;

import org.json.JSONObject;

public class PaypalInfoRequest {

    private PaypalInfoTask task;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private String logTag = "GetPaypalInfoAsync";
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler retryHandler;
    /**
     * Raised once per handled result; it is public, so callers can read how many results this
     * instance has processed.
     */
    public int retryCount;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            startRequest();
        }
    };

    public PaypalInfoRequest(String arg1, String arg2,String arg3,String arg4) {
        requestArg1 = arg1;
        requestArg2 = arg2;
        requestArg3 = arg3;
        requestArg4 = arg4;
        // Bound to the constructing thread's Looper, so construction needs a thread that has one.
        retryHandler = new Handler();
    }

    class PaypalInfoTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            String jsonString = runInBackground(params);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String runInBackground(Void... params) {
            // The four fields map in order to userId, userInfo, deviceCode and token in
            // buildEncryptedRequest.
            String jsonString = buildEncryptedRequest(requestArg1, requestArg2, requestArg3, requestArg4);
            return jsonString;
        }

        protected void handleResult(String result) {
            // Invokes AsyncTask's own onPostExecute, not this class's override, so there is no
            // recursion.
            super.onPostExecute(result);
            retryCount++;
            Logger.info(logTag, " jsonString=" + result);
            // An error reply is final here. No resend is posted, and the failure listener gets
            // "sendError" instead of the reply text.
            if (!TextUtils.isEmpty(result) && result.contains("SEND_MSG_ERROR")) {
                Logger.info(logTag, "发送失败......提示用户信息发送失败");
                if (failureListener != null) {
                    // Pending callbacks and messages are removed and the field is nulled only when
                    // a listener exists; with no listener the handler is left untouched.
                    if (retryHandler != null) {
                        retryHandler.removeCallbacksAndMessages(null);
                        retryHandler = null;
                    }
                    failureListener.onFailure("sendError");
                }
            } else {
                String action = JsonHelper.getString2(result, "action");
                String retString = JsonHelper.getString2(result, "return");
                Logger.info(logTag, "return=" + retString);
                // Success needs the reply's action to match the one sent in the body and the
                // "code" inside "return" to be "200"; onSuccess gets only the "return" string.
                if (action.equals("get_paypal_info") && "200".equals(JsonHelper.getString2(retString, "code"))) {
                    if (successListener != null) {
                        if (retryHandler != null) {
                            retryHandler.removeCallbacksAndMessages(null);
                            retryHandler = null;
                        }
                        successListener.onSuccess(retString);
                    }
                } else {
                    if (failureListener != null) {
                        if (retryHandler != null) {
                            retryHandler.removeCallbacksAndMessages(null);
                            retryHandler = null;
                        }
                        failureListener.onFailure(retString);
                    }
                }
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String response);
    }

    public interface FailureListener {
        void onFailure(String response);
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    private String requestArg1;
    private String requestArg2;
    private String requestArg3;
    private String requestArg4;

    public void startRequest() {
                // The task always runs, even offline, and any exception while building or posting
                // the body becomes the error marker and so "sendError".
                task = new PaypalInfoTask();
                task.execute();


    }

    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
            // With the reference cleared, a second cancelRequest does nothing until a new task is
            // started.
            task = null;
        }
    }

    //构建带 md5 校验的 json 请求并发送，出错时返回 SEND_MSG_ERROR
    private String buildEncryptedRequest(String userId, String userInfo, String deviceCode, String token) {
        String backResult;
        try {
            // Body shape: {"lorlario": {user_id, user_info, phone_info, md5_key}, "action":
            // "get_paypal_info"}.
            JSONObject jobLorlaRio = new JSONObject();
            jobLorlaRio.put("user_id", userId);
            jobLorlaRio.put("user_info", userInfo);
            jobLorlaRio.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // The digest input is user_info, the stored phone info and a constant key string;
            // user_id and the action are not part of it.
            String md5Key = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_KEY_PLACEHOLDER");
            jobLorlaRio.put("md5_key", md5Key);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("lorlario", jobLorlaRio);
            jsonObj.put("action", "get_paypal_info");
            String jsonStr = jsonObj.toString();
            Logger.info(logTag, "jsonString=" + jsonStr);
            Logger.info("get_paypal_info", "jsonStr=" + jsonStr);
            // The token travels as a separate argument to postRelative rather than inside the
            // body, and whatever postRelative returns becomes the task's result.
            backResult = PostRequestUtils.postRelative(jsonStr, token);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(logTag, "get_paypal_info Exception:" + e.getMessage());
            // This exact marker is what handleResult tests for with contains, so exceptions end up
            // on the "sendError" path.
            backResult = "SEND_MSG_ERROR";
        }
        return backResult;
    }

}
