/*
 * Sends an answer check for an ad as a JSON envelope carrying an md5_key, and reports the result
 * through two listener interfaces. send() checks connectivity and starts a fresh AsyncTask. Its
 * worker thread runs buildRequest, and handleResult then runs on the main thread and picks one of
 * three outcomes: retry, success or failure. Retries are posted one second apart on the Handler
 * made in the constructor, re-enter send() and share the retryCount field until the attempt limit
 * is passed. Listeners should be set before send(), because "noNetwork" is reported at once.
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
 * 答题验证
 */
public class AnswerVerifyRequest {

    /**
     * Envelope sent to the server is {"action": ACTION, "lorlario": {fields}}; success requires
     * the response to echo this action.
     */
    private static final String ACTION = "set_check_result";
    private static final String TAG = AnswerVerifyRequest.class.getSimpleName();

    private String advId;
    private String answer;
    private String userInfo;
    private String phoneInfo;
    private String url;

    /**
     * Counts completed attempts, one per response in handleResult. Nothing in this class resets
     * it, so a second send() on the same instance continues from the earlier count.
     */
    public int retryCount;

    /**
     * Used only to post retries. cancel() removes its pending callbacks and sets it to null, and
     * so does each outcome branch that finds a listener.
     */
    private Handler handler;
    private AnswerVerifyTask task;

    private AnswerVerifySuccessListener successListener;
    private AnswerVerifyErrorListener errorListener;

    /**
     * Re-enters send() rather than re-running the old task, because an AsyncTask instance may
     * execute only once; each retry therefore also rechecks connectivity.
     */
    Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be constructed on
     * a thread that has one, normally the main thread.
     */
    public AnswerVerifyRequest(String advId, String answer, String userInfo,
                               String phoneInfo, String url) {
        this.advId = advId;
        this.answer = answer;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }

    public void setSuccessListener(AnswerVerifySuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(AnswerVerifyErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * With no connection, no task starts and retryCount stays unchanged; "noNetwork" goes straight
     * to the error listener if one is set.
     */
    public void send() {
        if (NetworkUtils.isConnected(YjbApplication.getInstance())) {
            task = new AnswerVerifyTask();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<AnswerVerifyErrorListener> reference = new SoftReference<AnswerVerifyErrorListener>(errorListener);
                AnswerVerifyErrorListener listener = reference.get();
                listener.onError("noNetwork");
            }
        }
    }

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
     * 组建请求并发送，返回响应字符串
     */
    private String buildRequest(String advId, String answer, String userInfo, String phoneInfo, String url) {
        // Runs on the worker thread. Any exception while building or sending becomes "Send Message
        // Error!", which handleResult treats as a reason to resend rather than a server reply.
        JSONObject object = new JSONObject();
        String result;
        try {
            object.put("adv_id", advId);
            object.put("answer", answer);
            object.put("user_info", userInfo);
            object.put("phone_info", phoneInfo);
            object.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT"));

            JSONObject string = new JSONObject();
            string.put("action", ACTION);
            string.put("lorlario", object);
            Logger.info(TAG, ACTION + " string=" + string.toString());
            Logger.info(TAG, ACTION + " url=" + url);
            result = ProtocolUtil.requestAndDecode(string.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, ACTION + " Exception " + e.getMessage());
            result = "Send Message Error!";
        }
        return result;
    }

    /**
     * One single-use attempt: doInBackground does the blocking request off the main thread, and
     * onPostExecute passes the response to handleResult on the main thread.
     */
    class AnswerVerifyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String requestInBackground(Void... params) {
            return buildRequest(advId, answer, userInfo, phoneInfo, url);
        }

        /**
         * Example: five replies in a row lacking "action" see retryCount 1 to 5, and each
         * schedules a retry one second later. The sixth sees 6, passes the limit and reports
         * "sendError".
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);

            retryCount++;

            String action;
            String returnObj;

            // A null or empty response skips every retry check and goes straight to the field
            // parsing below.
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.info(TAG, "code=" + String.valueOf(code));
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // After five attempts, a non-empty result that would be resent reports "sendError".
                if (5 < retryCount && needResend) {
                    Logger.info(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<AnswerVerifyErrorListener> reference = new SoftReference<AnswerVerifyErrorListener>(errorListener);
                        AnswerVerifyErrorListener listener = reference.get();
                        listener.onError("sendError");
                    }
                    return;
                }

                // Returning right after scheduling keeps a failed attempt away from the success
                // and error callbacks.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (result.equals("No address associated with hostname")
                        || result.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (!result.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }

                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000L);
                    return;
                }
            }

            action = JsonHelper.getStringField(result, "action");
            returnObj = JsonHelper.getStringField(result, "return");
            Logger.info(TAG, "return=" + returnObj);
            // Success needs both the echoed action and a "200" code; with the literal first, a
            // missing code falls to the error branch.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnObj, "code"))) {
                // 请求成功
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference<AnswerVerifySuccessListener> reference = new SoftReference<AnswerVerifySuccessListener>(successListener);
                    AnswerVerifySuccessListener listener = reference.get();
                    listener.onSuccess(returnObj);
                }
            } else {
                // 请求失败
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    SoftReference<AnswerVerifyErrorListener> reference = new SoftReference<AnswerVerifyErrorListener>(errorListener);
                    AnswerVerifyErrorListener listener = reference.get();
                    listener.onError(returnObj);
                }
            }
        }
    }

    public interface AnswerVerifySuccessListener {
        void onSuccess(String result);
    }

    /**
     * onError receives "noNetwork", "sendError" or the "return" object text of a rejected reply.
     */
    public interface AnswerVerifyErrorListener {
        void onError(String result);
    }
}
