/*
 * Sends a cash-out request with action "alipay_get_cash" on a background AsyncTask and hands the
 * server's reply to a success or failure listener on the handler's thread. execute() checks
 * connectivity and starts a fresh AlipayCashTask, whose background step calls buildRequest;
 * onPostExecute then passes the reply to handleResult. A reply carrying the send-error marker
 * makes handleResult post resendRunnable, which calls execute() again a second later, until
 * retryCount exceeds five. Listeners should be set before execute(), and cancel() drops both the
 * running task and any queued resend.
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

public class AlipayCashRequester {

    private static final String TAG = AlipayCashRequester.class.getSimpleName();
    /**
     * buildRequest returns this for any exception, and handleResult checks each reply for it with
     * contains() to choose the resend path.
     */
    private static final String SEND_ERROR_MESSAGE = "Send Message Error!";

    private String userName;
    private String outMoney;
    private String sysType;
    private String type;
    private String userInfo;
    private String phoneInfo;
    /**
     * Kept unchanged so that every resend rebuilds the same payload from these values.
     */
    private String serverUrl;

    private SuccessListener successListener;
    private FailureListener failureListener;
    private AlipayCashTask requestTask;
    /**
     * Created in the constructor, so the constructor must run on a thread with a Looper. It is set
     * to null once a final outcome is delivered or cancel() runs, and clearing it also drops any
     * queued resends.
     */
    private Handler handler;

    /**
     * Counts finished attempts and goes up at the start of each handleResult. With five as the
     * limit, six failed sends in a row end with "resendFailed".
     */
    public int retryCount;

    /**
     * Each resend goes through execute(), which builds a new task because an AsyncTask instance
     * can be executed only once.
     */
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.debug(TAG, "resend msg...");
            execute();
        }
    };

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    public AlipayCashRequester(String userName, String outMoney, String sysType, String type, String userInfo, String phoneInfo, String serverUrl) {
        this.userName = userName;
        this.outMoney = outMoney;
        this.sysType = sysType;
        this.type = type;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.serverUrl = serverUrl;
        handler = new Handler();
    }

    public interface SuccessListener {
        public void onSuccess(String data);
    }

    public interface FailureListener {
        public void onFailure(String errorMsg);
    }

    /**
     * Without network this reports "noNetwork" at once, schedules nothing and leaves retryCount
     * unchanged.
     */
    public void execute() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            requestTask = new AlipayCashTask();
            requestTask.execute();
        } else if (failureListener != null) {
            SoftReference<FailureListener> listenerRef = new SoftReference<FailureListener>(failureListener);
            listenerRef.get().onFailure("noNetwork");
        }
    }

    public void cancel() {
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Wraps the fields in a "lorlario" object, signs it with md5_key (a ProtocolUtil.md5Of3 hash
     * over userInfo, phoneInfo and a fixed salt), then nests it next to the action. This runs on
     * the background thread. A failure anywhere, the network call included, becomes
     * SEND_ERROR_MESSAGE, so it leads to a resend rather than a direct failure callback.
     */
    private String buildRequest(String userName, String outMoney, String sysType, String type, String userInfo, String phoneInfo, String serverUrl) {
        String return_string;
        try {
            JSONObject lorlario = new JSONObject();
            lorlario.put("user_name", userName);
            lorlario.put("out_money", outMoney);
            lorlario.put("sys_type", sysType);
            lorlario.put("type", type);
            lorlario.put("user_info", userInfo);
            lorlario.put("phone_info", phoneInfo);
            lorlario.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "SIGN_SALT_PLACEHOLDER"));

            JSONObject json = new JSONObject();
            json.put("action", "alipay_get_cash");
            json.put("lorlario", lorlario);
            Logger.debug(TAG, "alipay_get_cash String=" + json.toString());
            Logger.debug(TAG, "alipay_get_cash url=" + serverUrl);
            return_string = ProtocolUtil.requestAndDecode(json.toString(), serverUrl);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "alipay_get_cash msg Exception" + e.getMessage());
            return_string = SEND_ERROR_MESSAGE;
        }
        return return_string;
    }

    class AlipayCashTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String sendRequest(Void... params) {
            return buildRequest(userName, outMoney, sysType, type, userInfo, phoneInfo, serverUrl);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // The count rises before the check, so the first failed reply gives 1. Resends follow
            // replies 1 to 5, and reply 6 gives up.
            retryCount++;
            if (!TextUtils.isEmpty(result) && result.contains(SEND_ERROR_MESSAGE)) {
                // give up once more than five attempts have failed, otherwise resend after a second
                if (5 < retryCount) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (failureListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<FailureListener> failureListener1 = new SoftReference<FailureListener>(failureListener);
                        failureListener1.get().onFailure("resendFailed");
                    }
                } else {
                    handler.postDelayed(resendRunnable, 1000);
                }
            } else {
                // The reply is JSON whose "return" value is parsed again for "code". An empty
                // result lands here too, not in the resend branch.
                String action = JsonHelper.getStringField(result, "action");
                String return_string = JsonHelper.getStringField(result, "return");
                Logger.debug(TAG, "return=" + return_string);
                // Success needs both the echoed action and a code of "200". Any other reply passes
                // the whole "return" text to the failure listener.
                if (action.equals("alipay_get_cash") && "200".equals(JsonHelper.getStringField(return_string, "code"))) {
                    if (successListener != null) {
                        // Queued messages are removed before reporting, so no resend follows a
                        // final outcome.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<SuccessListener> successListenerRef = new SoftReference<SuccessListener>(successListener);
                        successListenerRef.get().onSuccess(return_string);

                    }
                } else {
                    if (failureListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<FailureListener> failureListener1 = new SoftReference<FailureListener>(failureListener);
                        failureListener1.get().onFailure(return_string);
                    }
                }
            }
        }
    }
}
