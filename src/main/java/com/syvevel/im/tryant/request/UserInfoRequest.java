/*
 * Requests get_my_userinfo details for a username and retries on transient failures until it
 * reaches a final answer. The caller sets the listeners and calls send(), which starts a
 * UserInfoTask when the network is up. The task posts the body built by sendRequest in the
 * background, then runs handleResult on the main thread. handleResult either reschedules send()
 * through the shared handler one second later or passes the return object's text to a listener.
 * retryCount limits the resends, and cancel() stops the task and any queued retry.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 请求玩家的详细信息<br>
 */
public class UserInfoRequest {

    private static final String ACTION = "get_my_userinfo";
    private static final String TAG = UserInfoRequest.class.getSimpleName();

    /**
     * Held for the life of the request, so every retry resends identical values to the same url.
     */
    private String username, userInfo, phoneInfo, url;
    private UserInfoTask task;

    /**
     * Counts finished attempts across retries; public and never reset here.
     */
    public int retryCount;
    /**
     * Uses the constructing thread's Looper; becomes null after a callback or after cancel().
     */
    private Handler handler;

    private UserInfoSuccessListener successListener;
    private UserInfoErrorListener errorListener;

    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            // Starts a new attempt one second after a resendable reply, repeating the network
            // check in send().
            send();
        }
    };

    public UserInfoRequest(String username, String userInfo, String phoneInfo, String url) {
        this.username = username;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;

        // A no-argument Handler needs a Looper on the current thread, so create this object on the
        // main thread or on another Looper thread.
        handler = new Handler();
    }

    public void setSuccessListener(UserInfoSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(UserInfoErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface UserInfoSuccessListener {
        void onSuccess(String success);
    }

    public interface UserInfoErrorListener {
        void onError(String error);
    }

    /**
     * Each call creates a new UserInfoTask, because an AsyncTask runs once. When offline,
     * "noNetwork" goes straight to the error listener and no attempt is counted.
     */
    public void send() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());
        if (isNetworkAvailable) {
            task = new UserInfoTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<UserInfoErrorListener> reference = new SoftReference<UserInfoErrorListener>(errorListener);
                reference.get().onError("noNetwork");
            }
        }
    }

    /**
     * The cancelled task skips onPostExecute, and removing callbacks clears any retry already
     * waiting on the handler.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
        
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    class UserInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String doRequest(Void... params) {
            String response = sendRequest(username, userInfo, phoneInfo, url);
            return response;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);

            // Increases before any check, so the count covers the reply being handled.
            retryCount++;

            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                LogUtils.log(TAG, "code=" + String.valueOf(code));

                // Resendable cases are return.code -1, a failed host lookup, text with MySQL, a
                // missing action key, or the exception text from sendRequest.
                boolean needResend = -1 == code
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // Example: the sixth resendable reply in a row sets retryCount to 6, so the limit
                // is passed and "sendError" replaces the retry.
                if (5 < retryCount && needResend) {//重发5次后 提示用户信息发送失败
                    LogUtils.log(TAG, "重发失败.......提示用户信息发送失败");

                    if (errorListener != null) {
                        if (null != handler) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        SoftReference<UserInfoErrorListener> reference = new SoftReference<UserInfoErrorListener>(errorListener);
                        reference.get().onError("sendError");

                    }

                    return;
                }

                //进入循环重发列表
                if (-1 == code) {
                    // Each of the four checks below matches one part of needResend and posts a
                    // single retry after 1000 ms.
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }

                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }

                if (!result.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }

                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
            }

            // Reached for empty or non-resendable replies. Success requires action get_my_userinfo
            // and a return code of "200"; otherwise the error listener receives the return text.
            String action = JsonHelper.getStringField(result, "action");
            String return_info = JsonHelper.getStringField(result, "return");
            LogUtils.log(TAG, "return=" + return_info);
            //验证判断 成功
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(return_info, "code"))) {
                //验证成功 移除队列
                //移除重发
                if (successListener != null) {
                    if (null != handler) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    //处理请求
                    SoftReference<UserInfoSuccessListener> reference = new SoftReference<UserInfoSuccessListener>(successListener);
                    reference.get().onSuccess(return_info);

                }
            } else {
                if (errorListener != null) {
                    if (null != handler) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference<UserInfoErrorListener> reference = new SoftReference<UserInfoErrorListener>(errorListener);
                    reference.get().onError(return_info);
                }
            }
        }
    }

    /**
     * Sends username, user_info, phone_info and an md5_key from ProtocolUtil.md5Of3 over userInfo,
     * phoneInfo and a constant, nested under "lorlario" beside "action". The body is posted
     * through ProtocolUtil.requestAndDecode.
     */
    private String sendRequest(String username, String userInfo, String phoneInfo, String url) {
        JSONObject getUserInfo;
        JSONObject postParams;
        String return_info = "";
        try {
            getUserInfo = new JSONObject();
            getUserInfo.put("username", username);
            getUserInfo.put("user_info", userInfo);
            getUserInfo.put("phone_info", phoneInfo);
            getUserInfo.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_SIGN_KEY"));

            postParams = new JSONObject();
            postParams.put("action", ACTION);
            postParams.put("lorlario", getUserInfo);

            LogUtils.log(TAG, "get_my_userinfo String=" + postParams.toString());
            LogUtils.log(TAG, "get_my_userinfo url=" + url);
            return_info = ProtocolUtil.requestAndDecode(postParams.toString(), url);

        } catch (Exception e) {
            e.printStackTrace();
            // This fixed text is treated as resendable in handleResult, so an exception results in
            // another attempt.
            return_info = "Send Message Error!";
            LogUtils.log(TAG, "get_my_userinfo msg Exception" + e.getMessage());
        }

        return return_info;
    }
}
