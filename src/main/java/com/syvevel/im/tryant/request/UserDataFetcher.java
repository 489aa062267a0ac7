/*
 * Fetches user data (action "get_user_data", with username, userId and type) from the server on an
 * AsyncTask, and resends after one second while the reply looks unusable, up to a fixed limit.
 * send() checks connectivity and starts a UserDataTask. The task calls requestUserData off the
 * main thread and gives the reply to handleResult. handleResult either schedules resendTask on the
 * shared handler or reports one final outcome through the success or error callback. retryCount
 * and handler span all attempts of one instance. cancel() halts the task and any pending resend.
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
 * 获取用户数据接口
 */
public class UserDataFetcher {
    private static final String TAG = UserDataFetcher.class.getSimpleName();
    private String userInfo;
    private String phoneInfo;
    private String username;
    private String userId;
    private String type;
    private String url;
    private static final String ACTION = "get_user_data";
    /**
     * Bumped once per handled reply and not reset by this class, so the first request and all
     * resends share one count.
     */
    public int retryCount;
    /**
     * Built without a Looper argument, so it uses the constructing thread's Looper and resends run
     * on that thread. It is nulled after an outcome or cancel().
     */
    private Handler handler;
    /**
     * Re-enters send(), which checks the network again; losing the network reports "noNetwork" and
     * ends the retries without changing retryCount.
     */
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };
    /**
     * Keeps only the newest task, so cancel() reaches just the latest attempt.
     */
    private UserDataTask task;
    /**
     * Both callbacks are optional; if one is missing, its outcome is simply not reported.
     */
    private UserDataSuccessCallback successCallback;
    private UserDataErrorCallback errorCallback;

    public UserDataFetcher(String username,String userId,String type, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.userId=userId;
        this.type=type;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessCallback(UserDataSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(UserDataErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Each call needs a fresh task because an AsyncTask can execute only once. Without network,
     * "noNetwork" is delivered synchronously and no request is sent.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new UserDataTask();
            task.execute();
        } else if (errorCallback != null) {
            SoftReference<UserDataErrorCallback> errorCallbackRef = new SoftReference<UserDataErrorCallback>(errorCallback);
            errorCallbackRef.get().onError("noNetwork");

        }
    }

    /**
     * Once cancelled, the task gets onCancelled instead of onPostExecute, so handleResult is
     * skipped. Removing callbacks drops any resend already queued.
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
     * Runs on the background thread. Sends {"action":"get_user_data","lorlario":{username,
     * user_id, type, user_info, phone_info, md5_key}}. Any exception becomes "Send Message
     * Error!", treated as retryable.
     */
    private String requestUserData(String username,String userId,String type, String userInfo, String phoneInfo, String url) {
        String result = "";
        //向服务器请求数据！
        JSONObject lorlario = new JSONObject();
        try {
            lorlario.put("username", username);
            lorlario.put("user_id", userId);
            lorlario.put("type", type);
            lorlario.put("user_info", userInfo);
            lorlario.put("phone_info", phoneInfo);
            // md5_key is recomputed on each attempt from the same userInfo and phoneInfo sent
            // alongside it, plus a fixed string.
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

    class UserDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        protected String doRequest(Void... params) {
            // Reads the outer fields when it executes, so resends repeat the constructor's
            // username, userId and type.
            return requestUserData(username,userId,type, userInfo, phoneInfo, url);

        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);


        }

        /**
         * Example: five replies in a row that need a resend take retryCount to 5, each followed by
         * a resend 1000 ms later. The sixth takes it to 6; since 5 < 6, the error callback gets
         * "sendError", limiting requests to six.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Counted before inspection; after five attempts, a result that would be resent ends as
            // "sendError".
            retryCount++;
            // An empty reply avoids all resend checks and falls through to parsing.
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // needResend duplicates the four resend checks below as one OR. If they diverge,
                // replies past the limit may be resent without end, or reported as "sendError"
                // when they could have been parsed.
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
                        SoftReference<UserDataErrorCallback> errorCallbackRef = new SoftReference<UserDataErrorCallback>(errorCallback);
                        errorCallbackRef.get().onError("sendError");

                    }
                    return;
                }
                //resend msg
                if (code == -1) {
                    // A return.code of -1, read as an int, is retried after 1000 ms.
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                if (result.equals("No address associated with hostname") || result.contains
                        ("MySQL")) {
                    handler.postDelayed(resendTask, 1000);
                    return;
                }
                // Replies that contain no "action" text at all, such as a bare error string, are
                // retried.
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
            // resultReturn is the "return" member as text; it is the payload passed to either
            // callback.
            String resultReturn = JsonHelper.getString(result, "return");
            // Logged with Log.e on every parsed reply, whatever the outcome.
            Log.e(TAG, "return=" + resultReturn);
            if (action.equals(ACTION)) {
                String code = JsonHelper.getString(resultReturn, "code");
                // Success needs return.code to be the string "200"; any other value sends
                // resultReturn to the error callback.
                if ("200".equals(code)) {
                    if (successCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<UserDataSuccessCallback> successCallbackRef = new SoftReference<UserDataSuccessCallback>(successCallback);
                        successCallbackRef.get().onSuccess(resultReturn);
                    }
                } else {
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<UserDataErrorCallback> errorCallbackRef = new SoftReference<UserDataErrorCallback>(errorCallback);
                        errorCallbackRef.get().onError(resultReturn);
                    }
                }
            } else {
                // Action mismatch: the error callback is given that reply's "return" text.
                if (errorCallback != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<UserDataErrorCallback> errorCallbackRef = new SoftReference<UserDataErrorCallback>(errorCallback);
                    errorCallbackRef.get().onError(resultReturn);
                }
            }

        }//handleResult

    }


    public interface UserDataSuccessCallback {
        void onSuccess(String result);
    }

    /**
     * Receives "noNetwork", "sendError", or the "return" text of a rejected or mismatched reply.
     */
    public interface UserDataErrorCallback {
        void onError(String result);
    }

}
