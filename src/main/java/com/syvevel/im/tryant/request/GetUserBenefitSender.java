/*
 * Fetches a user's benefit value from a server URL on a background AsyncTask and delivers the
 * reply to optional success and error listeners. send() requires a network connection before it
 * starts a task. The task posts a JSON envelope carrying the action name and the user fields, and
 * the reply is evaluated on the main thread. Retryable replies are resent one second later through
 * the Handler until the attempt limit is exceeded. A matching action with code "200" is reported
 * as success, and anything else as an error. cancel() halts the task and removes queued retries.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import com.log.Logger;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class GetUserBenefitSender {
    private static final String TAG = GetUserBenefitSender.class.getSimpleName();

    /**
     * Sent as the envelope's action and required to equal the reply's action for success.
     */
    private static final String ACTION = "get_userbenefe_val";
    private String username;
    private String userInfo;
    private String phoneInfo;
    private String url;

    private Handler handler;
    private GetUserBenefitTask task;
    /**
     * Never reset, so it counts results across every send of this instance and caps retries over
     * its lifetime.
     */
    public int retryCount;

    /**
     *
     * @param username un
     * @param userInfo ui
     * @param phoneInfo phone_info
     * @param url post url
     */
    public GetUserBenefitSender(String username, String userInfo, String phoneInfo, String url ) {

        this.username = username;
            this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // Tied to the constructing thread's Looper, so construction needs a Looper thread; retries
        // run there.
        handler = new Handler();
    }

    public interface GetUserBenefitSuccessListener {
        void onSuccess(String result);
    }

    private GetUserBenefitSuccessListener successListener;

    public void setSuccessListener(GetUserBenefitSuccessListener successListener) {
        this.successListener = successListener;
    }

    public interface GetUserBenefitErrorListener {
        void onError(String result);
    }

    private GetUserBenefitErrorListener errorListener;

    public void setErrorListener(GetUserBenefitErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * With no network the error listener, if present, receives "noNetwork", and nothing is sent or
     * scheduled.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new GetUserBenefitTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<GetUserBenefitSender.GetUserBenefitErrorListener> view = new SoftReference<>(errorListener);
                view.get().onError("noNetwork");
            }
        }
    }

    /**
     * Cancelling the task prevents its onPostExecute, and clearing the Handler removes a retry
     * that is waiting to run.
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
     * Runs one second after a retryable reply and calls send(), which re-checks the network and
     * creates a new task, since each AsyncTask runs once.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log(TAG, "resend msg...");
            send();
        }
    };

    /**
     * The blocking request runs in doInBackground; the reply is handled in onPostExecute on the
     * main thread.
     */
    class GetUserBenefitTask extends AsyncTask<Void, Void, String> {

        protected String request(Void... params) {
            return postGetUserBenefit(username, userInfo, phoneInfo, url);
        }

        @Override
        protected String doInBackground(Void... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Counting happens before the checks, so the sixth result handled sees retryCount
            // equal to 6.
            retryCount++;

            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                // A reply is retryable if any of these holds. "Send Message Error!" is also what
                // postGetUserBenefit returns on an exception, so local failures retry too.
                boolean needResend = code == -1 || result.equals("No address associated with hostname")
                        || result.contains("MySQL") || !result.contains("action")
                        || result.contains("Send Message Error!");
                // give up after more than 5 attempts
                if (5 < retryCount && needResend) {
                    // Example: five retryable results each queue a resend; on the sixth, 5 < 6 is
                    // true and "sendError" is reported instead.
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Removing callbacks before reporting stops any further resend once the
                        // final error has been delivered.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<GetUserBenefitSender.GetUserBenefitErrorListener> view = new SoftReference<>(errorListener);
                        view.get().onError("sendError");
                    }
                    return;
                }

                // Each of these checks repeats one condition of needResend and schedules the same
                // one-second resend.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }

                if (result.equals("No address associated with hostname")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }

                if (result.contains("MySQL")) {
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

                // Only empty results or non-retryable replies reach this point; the action and the
                // nested return are extracted as strings.
                String action = JsonHelper.getStringField(result, "action");
                String jsonReturn = JsonHelper.getStringField(result, "return");
                Logger.log(TAG, "return=" + jsonReturn);

                // Success needs the action name to match and the code inside return to be the
                // string "200"; other replies pass the return text to onError.
                if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(jsonReturn, "code"))) {
                    if (successListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<GetUserBenefitSender.GetUserBenefitSuccessListener> view = new SoftReference<>(successListener);
                        view.get().onSuccess(jsonReturn);
                    }
                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<GetUserBenefitSender.GetUserBenefitErrorListener> view = new SoftReference<>(errorListener);
                        view.get().onError(jsonReturn);
                    }
                }

        }
    }

    /**
     * Assembles the user fields; md5_key is ProtocolUtil.md5Of3 of userInfo, phoneInfo and a fixed
     * string.
     */
    private String postGetUserBenefit(String username, String userInfo, String phoneInfo, String url) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("username", username);
            msg.put("user_info", userInfo);
            msg.put("phone_info", phoneInfo);
            msg.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            // The outer envelope pairs the action name with the field object under lorlario.
            JSONObject strJson = new JSONObject();
            strJson.put("action", ACTION);
            strJson.put("lorlario", msg);
            Logger.log(TAG, "get_userbenefe_val String=" + strJson.toString());
            Logger.log(TAG, "get_userbenefe_val url=" + url);
            // The string from ProtocolUtil.requestAndDecode for this envelope and url becomes the
            // task's result.
            return ProtocolUtil.requestAndDecode(strJson.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "get_userbenefe_val msg Exception" + e.getMessage());
            // On any exception this marker is returned, and handleResult treats it as retryable.
            return "Send Message Error!";
        }
    }

}
