/*
 * Renews a traffic task for a number of days by sending the task id, day count and hashed payment
 * password to a server, and reports the reply to a success or error listener. sendRequest starts a
 * RenewTask when the network is up. Its background step builds the body in buildRenewMessage and
 * sends it with ProtocolUtil.requestAndDecode, and its main-thread step classifies the reply.
 * Failure-like replies are resent after one second through the handler, up to a limit counted in
 * retryCount, and cancelRequest stops both the task and any queued resend.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * @description 流量续期接口
 */

public class TrafficRenewRequest {
    private static final String TAG = TrafficRenewRequest.class.getSimpleName();
    private static final String RENEW_ACTION = "set_traff_renew";

    private RenewTask renewTask;
    private String username;
    private String taskId;
    private String dayNum;
    private String payPass;
    private String userInfo;
    private String phoneInfo;
    private String url;
    private Handler handler;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    /**
     * Counts responses across the first attempt and all resends; handleResponse stops resending
     * once it passes 5.
     */
    public int retryCount;

    /**
     * Queued one second after a failed reply. It calls sendRequest, so each resend creates a new
     * RenewTask and checks the network first.
     */
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            Logger.log(TAG, "resend msg...");
            sendRequest();
        }
    };

    public TrafficRenewRequest(String username, String taskId, String dayNum, String payPass, String userInfo,
                               String phoneInfo, String url) {
        this.username = username;
        this.taskId = taskId;
        this.dayNum = dayNum;
        this.payPass = payPass;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // Handler() binds to the constructing thread's Looper, so the request must be created on a
        // thread that has one.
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

        // Offline, no task starts and the error listener, if set, gets "noNetwork" straight away.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            renewTask = new RenewTask();
            renewTask.execute();
        } else {
            if (errorListener != null) {
                SoftReference<ErrorListener> errorListenerSoftReference = new SoftReference<>(errorListener);
                errorListenerSoftReference.get().onError("noNetwork");// 网络不可用
            }
        }
    }

    public void cancelRequest() {
        if (null != renewTask) {
            // A cancelled AsyncTask does not deliver onPostExecute, so handleResponse is skipped
            // for it.
            renewTask.cancel(true);
        }
        if (null != handler) {
            // Removes a queued resend before releasing the handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 生成并发送流量续期接口数据，返回服务器响应
     *
     * @param username  用户名
     * @param taskId    任务id
     * @param dayNum    续期天数
     * @param paypass   支付密码
     * @param userInfo  用户信息
     * @param phoneInfo 手机设备信息
     * @param url       请求接口
     */
    private String buildRenewMessage(String username, String taskId, String dayNum, String paypass, String userInfo,
                                     String phoneInfo, String url) {
        // Returns the decoded server reply, or the "Send Message Error!" marker when building or
        // sending throws.
        String result;
        JSONObject infoJson = new JSONObject();
        try {
            infoJson.put("username", username);
            infoJson.put("task_id", taskId);
            infoJson.put("day_num", dayNum);
            // Only the MD5 of the payment password is sent.
            infoJson.put("paypass", ProtocolUtil.md5(paypass));
            infoJson.put("user_info", userInfo);
            infoJson.put("phone_info", phoneInfo);
            // md5_key is computed by ProtocolUtil.md5Of3 from userInfo, phoneInfo and a fixed
            // string.
            infoJson.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_KEY_SALT_PLACEHOLDER"));

            JSONObject json = new JSONObject();
            json.put("action", RENEW_ACTION);
            json.put("lorlario", infoJson);
            // 日志中不输出交易密码
            JSONObject logJson = new JSONObject(json.toString());
            logJson.getJSONObject("lorlario").remove("paypass");
            Logger.log(TAG, RENEW_ACTION + " String=" + logJson.toString());
            Logger.log(TAG, RENEW_ACTION + " url=" + url);
            result = ProtocolUtil.requestAndDecode(json.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, RENEW_ACTION + " msg Exception" + e.getMessage());
            // handleResponse matches this marker, so an exception here turns into a resend.
            result = "Send Message Error!";
        }
        return result;
    }

    class RenewTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return performRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String performRequest(Void... params) {
            // Uses the fields stored by the constructor, so every resend sends identical values.
            return buildRenewMessage(username, taskId, dayNum, payPass, userInfo, phoneInfo, url);
        }

        /**
         * Runs on the main thread. Non-empty replies that match a resend test are retried after
         * 1000 ms while retryCount is 5 or less. Other replies go to the success listener when the
         * action is set_traff_renew and the return code is "200", and to the error listener
         * otherwise.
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
                // Example: failing replies 1 to 5 each queue a resend, and the sixth failing reply
                // reaches this branch and reports "sendError".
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
                    // This check and the three that follow test the parts of needResend
                    // separately; each queues the same resendTask.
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

            // An empty reply skips the resend checks and is parsed here directly.
            String action = JsonHelper.getStringField(returnString, "action");
            String returnContent = JsonHelper.getStringField(returnString, "return");
            Logger.log(TAG, "return=" + returnContent);
            boolean success = action.equals(RENEW_ACTION) && "200".equals(JsonHelper.getStringField(returnContent, "code"));
            if (success) {
                // 发送成功
                if (successListener != null) {
                    // The handler is cleared before notifying, so no queued resend runs after the
                    // outcome is reported.
                    if (null != handler) {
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
