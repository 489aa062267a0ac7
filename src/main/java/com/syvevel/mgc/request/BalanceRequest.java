/*
 * Asks the server for the user's balance in the background and reports it to optional callbacks.
 * send checks connectivity before starting a BalanceTask. The task posts the "get_user_balance"
 * body, and its main-thread step either reports the result or schedules send again after one
 * second. retryCount both caps the retries and decides whether an offline send reports an error.
 * Once a listener is notified, the handler is emptied and set to null, which also stops further
 * retries from being posted.
 */
package com.syvevel.mgc.request;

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

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class BalanceRequest {
    public interface SuccessListener {
        /**
         * Receives the "return" JSON text when the action is echoed and the code is "200".
         */
        void onSuccess(String jsonString);
    }

    public interface ErrorListener {
        /**
         * Receives "sendError", either from an offline retry or once retries run out, or the
         * server's "return" text otherwise.
         */
        void onError(String errMsg);
    }

    private ApiClient pushService;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    private String userId;
    private String userInfo;
    private String extraInfo;
    private String encryptKey;


    /**
     * Incremented on every handled reply and never reset here.
     */
    public int retryCount;
    private String logTag = "GetUserBalanceAsync";
    private BalanceTask task;

    // 重新发送消息任务
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            // Each retry goes back through send, so connectivity is checked again before a new
            // task is built.
            send();
        }
    };

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void send() {
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            task = new BalanceTask();
            task.execute();
        }else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
            // An offline first call only shows the toast. Example: after one failed post
            // retryCount is 1, and if the retry then finds no network, 1 > 0 so "sendError" is
            // reported and the retry chain ends.
            if (retryCount > 0 && errorListener != null) {
                errorListener.onError("sendError");
            }
        }

    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (handler != null) {
            // Only retryRunnable is removed and the handler is kept, so the instance can be sent
            // again after cancel.
            handler.removeCallbacks(retryRunnable);
        }
    }

    private Handler handler;

    public BalanceRequest(String userId, String userInfo, String extraInfo,String encryptKey) {
        this.pushService = YjbApplication.getInstance().getBaiduPush();
        this.userId = userId;
        this.userInfo = userInfo;
        this.extraInfo = extraInfo;
        this.encryptKey = encryptKey;
        // The no-argument Handler ties retries to the constructing thread's Looper, so that thread
        // needs one.
        this.handler = new Handler();
    }


    /**
     * Builds the "lorlario" fields plus "action" "get_user_balance", signs md5_key over userInfo,
     * phone info and a fixed string, and posts with encryptKey. An exception returns the
     * "SEND_MSG_ERROR" marker instead.
     */
    private String buildBalanceJson(String userId, String userInfo, String extraInfo, String encryptKey) {
        String jsonString = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("user_info", userInfo);
            jsonObject.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            jsonObject.put("md5_key", Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "MD5_SALT_PLACEHOLDER"));
            JSONObject jsonObjectOut = new JSONObject();
            jsonObjectOut.put("lorlario", jsonObject);
            jsonObjectOut.put("action", "get_user_balance");
            Logger.log(logTag, "get_user_balance jsonStr=" + jsonObjectOut.toString());
            jsonString = PostRequestUtils.postRelative(jsonObjectOut.toString(), encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "get_user_balance Exception:" + e.getMessage());
            jsonString = "SEND_MSG_ERROR";
        }

        return jsonString;
    }


    class BalanceTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }


        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            return buildBalanceJson(userId, userInfo, extraInfo, encryptKey);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            retryCount++;

            String jsonString = result;
            Logger.log(logTag, " jsonString=" + jsonString);
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                // Example: the sixth straight failure makes retryCount 6, which exceeds 5, so
                // "sendError" is reported. Failures one to five each schedule another send.
                if (retryCount > 5) {
                    Logger.log(logTag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> errorListenerSoftReference = new SoftReference<ErrorListener>(errorListener);
                        errorListenerSoftReference.get().onError("sendError");
                    }
                } else {
                    // The guard skips the retry when an earlier listener notification has already
                    // set the handler to null.
                    if(handler!=null){
                        handler.postDelayed(retryRunnable, 1000);
                    }

                }

            } else {
                String value = JsonHelper.getString2(jsonString, "action");
                String returnValue = JsonHelper.getString2(jsonString, "return");
                Logger.log(logTag, "return=" + returnValue);
                // Success requires the echoed "get_user_balance" action and code "200" inside
                // "return". Any other reply hands the "return" text to the error listener.
                if (value.equals("get_user_balance") && "200".equals(JsonHelper.getString2(returnValue, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessListener> successListenerSoftReference = new SoftReference<SuccessListener>(successListener);
                        successListenerSoftReference.get().onSuccess(returnValue);
                    }
                } else {

                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> errorListenerSoftReference = new SoftReference<ErrorListener>(errorListener);
                        errorListenerSoftReference.get().onError(returnValue);
                    }

                }
            }
        }

    }
}
