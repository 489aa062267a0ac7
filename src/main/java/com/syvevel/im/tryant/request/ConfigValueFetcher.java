/*
 * Fetches one system configuration value, named by cfgName, from the server (action
 * "get_configure_val") on an AsyncTask, resending after one second while the reply looks unusable.
 * send() checks connectivity and starts a ConfigValueTask. The task calls requestConfigValue off
 * the main thread and gives the reply to handleResult. handleResult either schedules resendTask on
 * the shared handler or reports one final outcome through a callback. retryCount and handler
 * persist across attempts of one instance, and cancel() ends the running task and any queued
 * resend.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 获取系统配置信息接口
 */
public class ConfigValueFetcher {
    private static final String TAG = ConfigValueFetcher.class.getSimpleName();
    private String userInfo;
    private String phoneInfo;
    private String cfgName;
    private String url;
    private static final String ACTION = "get_configure_val";
    /**
     * Counts handled replies across the first attempt and all resends; nothing here resets it, so
     * a reused instance starts with the old count.
     */
    public int retryCount;
    /**
     * Created with no Looper argument, so it uses the constructing thread's Looper, and resends
     * run there. It is nulled after a final outcome or cancel().
     */
    private Handler handler;
    /**
     * Calls send() again, which re-checks the network; if the network is gone, the loop ends with
     * "noNetwork" and retryCount is unchanged.
     */
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };
    /**
     * Only the newest task is kept, so cancel() affects just the latest attempt.
     */
    private ConfigValueTask task;
    /**
     * Callbacks are optional; an outcome with no matching callback is dropped.
     */
    private ConfigValueSuccessCallback successCallback;
    private ConfigValueErrorCallback errorCallback;

    public ConfigValueFetcher(String cfgName,String userInfo, String phoneInfo,  String url) {
        this.cfgName=cfgName;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessCallback(ConfigValueSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(ConfigValueErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Each call builds a fresh task because an AsyncTask runs only once. When offline, "noNetwork"
     * is reported synchronously and nothing is sent.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new ConfigValueTask();
            task.execute();
        } else if (errorCallback != null) {
            SoftReference<ConfigValueErrorCallback> errorCallbackRef = new SoftReference<ConfigValueErrorCallback>(errorCallback);
            errorCallbackRef.get().onError("noNetwork");

        }
    }

    /**
     * After cancel(true), AsyncTask calls onCancelled rather than onPostExecute, so handleResult
     * does not run for that task. Removing callbacks drops any resend waiting on the handler.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Runs off the main thread. Request body is
     * {"action":"get_configure_val","lorlario":{cfg_name, user_info, phone_info, md5_key}}.
     * Exceptions turn into "Send Message Error!", a retryable result.
     */
    private String requestConfigValue(String cfgName,String userInfo, String phoneInfo, String url) {
        String result = "";
        //向服务器请求数据！
        JSONObject lorlario = new JSONObject();
        try {
            lorlario.put("cfg_name",cfgName);
            lorlario.put("user_info", userInfo);
            lorlario.put("phone_info", phoneInfo);
            // md5_key is recomputed on each attempt from the same userInfo and phoneInfo placed in
            // this object, plus a fixed string.
            lorlario.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            JSONObject json = new JSONObject();
            json.put("action", ACTION);
            json.put("lorlario", lorlario);
            Logger.log(TAG, ACTION + " String=" + json.toString());
            Logger.log(TAG, ACTION + " url=" + url);
            result = ProtocolUtil.requestAndDecode(json.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            result = "Send Message Error!";
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
        }
        return result;
    }

    class ConfigValueTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        protected String doRequest(Void... params) {
            // Reads the outer fields when it runs, so every resend sends the constructor's values
            // again.
            return requestConfigValue(cfgName,userInfo, phoneInfo, url);

        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);


        }

        /**
         * Example: replies that need a resend raise retryCount to 1, 2, 3, 4 and 5 and each
         * schedule a resend 1000 ms later. The sixth makes it 6, so 5 < 6 holds and "sendError" is
         * reported, which caps requests at six.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Counts before checking content; after five attempts, a result that would be resent
            // ends as "sendError".
            retryCount++;
            // An empty reply bypasses the resend checks entirely and is parsed below.
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // needResend must stay the OR of the four checks below. Otherwise a reply past the
                // limit might be resent without end, or reported as "sendError" instead of parsed.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                //too many retries: sendError
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ConfigValueErrorCallback> errorCallbackRef = new SoftReference<ConfigValueErrorCallback>(errorCallback);
                        errorCallbackRef.get().onError("sendError");

                    }
                    return;
                }
                //resend msg
                if (code == -1) {
                    // return.code of -1, read as an int, triggers a resend after 1000 ms.
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                if (result.equals("No address associated with hostname") || result.contains
                        ("MySQL")) {
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                // Any reply without the text "action", such as a bare error message, is resent.
                if (!result.contains("action")) {
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(resendTask, 1000);
                    return;
                }

            }
            String action = JsonHelper.getString(result, "action");
            // resultReturn is the "return" member as text, and it is what the callbacks receive.
            String resultReturn = JsonHelper.getString(result, "return");
            Logger.log(TAG, "return=" + resultReturn);
            // A matching action leads to the code check; any other action goes to the else branch
            // and is reported as an error.
            if (action.equals(ACTION)) {
                String code = JsonHelper.getString(resultReturn, "code");
                // Only the string "200" in return.code counts as success; any other code is handed
                // to the error callback with resultReturn.
                if ("200".equals(code)) {
                    if (successCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ConfigValueSuccessCallback> successCallbackRef = new SoftReference<ConfigValueSuccessCallback>(successCallback);
                        successCallbackRef.get().onSuccess(resultReturn);
                    }
                } else {
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ConfigValueErrorCallback> errorCallbackRef = new SoftReference<ConfigValueErrorCallback>(errorCallback);
                        errorCallbackRef.get().onError(resultReturn);
                    }
                }
            } else {
                // Action mismatch: the error callback gets that reply's "return" text.
                if (errorCallback != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ConfigValueErrorCallback> errorCallbackRef = new SoftReference<ConfigValueErrorCallback>(errorCallback);
                    errorCallbackRef.get().onError(resultReturn);
                }
            }

        }//handleResult

    }


    public interface ConfigValueSuccessCallback {
        void onSuccess(String result);
    }

    /**
     * Receives "noNetwork", "sendError", or the "return" text of a rejected or mismatched reply.
     */
    public interface ConfigValueErrorCallback {
        void onError(String result);
    }

}
