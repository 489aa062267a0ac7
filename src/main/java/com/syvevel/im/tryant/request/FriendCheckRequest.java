/*
 * Sends a friend check for a user and friend pair to a server URL in the background and reports
 * the decoded reply to a success or error listener. sendRequest starts a CheckTask when the
 * network is up. The task's background step builds the JSON body and calls
 * ProtocolUtil.requestAndDecode, and its main-thread step classifies the reply. Replies that look
 * like transport or server failures are sent again through the handler after one second, up to a
 * limit counted in retryCount. cancelRequest stops the running task and any queued resend.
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
 * @description 好友检测接口
 */

public class FriendCheckRequest {

    private static final String TAG = FriendCheckRequest.class.getSimpleName();
    private static final String ACTION_NAME = "check_friend";

    private CheckTask checkTask;
    private String userId;
    private String friendId;
    private String userInfo;
    private String phoneInfo;
    private String url;
    private Handler handler;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    /**
     * Counts the responses this instance has handled, across the first attempt and every resend;
     * handleResponse compares it with 5 to decide when to stop resending.
     */
    public int retryCount;

    /**
     * Posted on handler with a one second delay after a failed reply. It calls sendRequest again,
     * so each resend builds a new CheckTask and checks the network again; a resend while offline
     * ends in onError("noNetwork").
     */
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            sendRequest();
        }
    };

    public FriendCheckRequest(String userId, String friendId, String userInfo, String phoneInfo, String url) {
        this.userId = userId;
        this.friendId = friendId;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // Handler() binds to the Looper of the constructing thread, so the request must be created
        // on a thread that has one; resends run on that thread.
        handler = new Handler();
    }

    public interface SuccessListener {
        void onSuccess(String responseString);
    }

    public interface ErrorListener {
        void onError(String errorString);
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void sendRequest() {
        // With no network no task starts and retryCount is unchanged; the error listener, if set,
        // receives "noNetwork" at once.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            checkTask = new CheckTask();
            checkTask.execute();
        } else {
            if (errorListener != null) {
                SoftReference<ErrorListener> errorListenerSoftReference = new SoftReference<>(errorListener);
                errorListenerSoftReference.get().onError("noNetwork");// 网络不可用
            }
        }
    }

    public void cancelRequest() {
        if (null != checkTask) {
            // Under AsyncTask rules a cancelled task does not deliver onPostExecute, so
            // handleResponse is not reached for it.
            checkTask.cancel(true);
        }

        if (null != handler) {
            // Drops any resend that handleResponse has already queued, then releases the handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 生成并发送好友检测接口数据，返回服务器响应
     *
     * @param userId 用户id
     * @param friendId 好友id
     * @param userInfo 用户信息
     * @param phoneInfo 手机设备信息
     * @param url       请求接口地址
     */
    private String buildCheckMessage(String userId, String friendId, String userInfo, String phoneInfo, String url) {
        String result;
        JSONObject infoJson = new JSONObject();
        try {
            infoJson.put("user_id", userId);
            infoJson.put("friend_id", friendId);
            infoJson.put("user_info", userInfo);
            infoJson.put("phone_info", phoneInfo);
            // md5_key is derived by ProtocolUtil.md5Of3 from userInfo, phoneInfo and a fixed
            // string, so it is tied to the two fields sent beside it.
            infoJson.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_KEY_SALT_PLACEHOLDER"));

            JSONObject json = new JSONObject();
            json.put("action", ACTION_NAME);
            json.put("lorlario", infoJson);
            Logger.log(TAG, ACTION_NAME + " String=" + json.toString());
            Logger.log(TAG, ACTION_NAME + " url=" + url);
            result = ProtocolUtil.requestAndDecode(json.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION_NAME + " msg Exception" + e.getMessage());
            // Any exception while building or sending becomes this marker string, which
            // handleResponse counts as a reason to resend.
            result = "Send Message Error!";
        }
        return result;
    }

    class CheckTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return performRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String performRequest(Void... params) {
            return buildCheckMessage(userId, friendId, userInfo, phoneInfo, url);
        }

        /**
         * Runs on the main thread after each attempt. A non-empty reply that matches any resend
         * test is sent again after 1000 ms until retryCount passes 5. Any other reply is judged by
         * its action and return code and passed to the success or error listener.
         */
        protected void handleResponse(String returnString) {
            super.onPostExecute(returnString);
            retryCount += 1;

            if (!TextUtils.isEmpty(returnString)) {
                int code = JsonHelper.getNestedInt(returnString, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                boolean needResend = code == -1
                        || returnString.equals("No address associated with hostname") || returnString.contains("MySQL")
                        || !returnString.contains("action") || returnString.contains("Send Message Error!");
                // Example: the first reply sets retryCount to 1, and failing replies 1 to 5 each
                // queue a resend. The sixth failing reply lands here, so there is one original try
                // plus five resends before "sendError".
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (null != handler) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> errorListenerSoftReference =
                                new SoftReference<>(errorListener);
                        errorListenerSoftReference.get().onError("sendError");
                    }
                    return;
                }
                // 发送失败 --code = -1
                if (code == -1) {
                    // This check and the three after it repeat the parts of needResend one at a
                    // time; each queues the same resendTask, so a match on any one is enough.
                    handler.postDelayed(resendTask, 1000L);
                    return;
                }

                if (returnString.equals("No address associated with hostname") || returnString.contains("MySQL")) {
                    // 服务器连接异常
                    handler.postDelayed(resendTask, 1000L);
                    return;
                }

                if (!returnString.contains("action")) {
                    // 发送失败
                    handler.postDelayed(resendTask, 1000L);
                    return;
                }

                if (returnString.contains("Send Message Error!")) {
                    // 发送失败
                    handler.postDelayed(resendTask, 1000L);
                    return;
                }

            }
            // An empty reply skips the resend checks and comes straight here.
            String action = JsonHelper.getStringField(returnString, "action");
            String returnContent = JsonHelper.getStringField(returnString, "return");
            Logger.log(TAG, "return=" + returnContent);
            // Success needs the top-level action to echo check_friend and the code inside the
            // return object to read "200". Any other reply, for example code 500, goes to the
            // error listener with the return content.
            boolean success = action.equals(ACTION_NAME) && "200".equals(JsonHelper.getStringField(returnContent, "code"));
            if (success) {
                // 发送成功
                if (successListener != null) {
                    if (null != handler) {
                        // Clearing the handler first keeps a queued resend from firing after the
                        // caller has been told the outcome.
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> successListenerSoftReference = new SoftReference<>(successListener);
                    successListenerSoftReference.get().onSuccess(returnContent);
                }
            } else {
                if (errorListener != null) {
                    if (null != handler) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> errorListenerSoftReference = new SoftReference<>(errorListener);
                    errorListenerSoftReference.get().onError(returnContent);
                }
            }
        }
    }
}
