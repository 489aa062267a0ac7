/*
 * Fetches the get_marquee_task data using only the user and phone info strings and reports the
 * reply's "return" part to a success or error listener. send starts a new SendTask when a network
 * is available; requestData builds and posts the body in the background, and handleResult, back on
 * the main thread, retries, delivers or gives up. Retries wait one second on the handler and then
 * call send again, sharing retryCount, so the sixth result that still needs a resend ends with
 * "sendError". cancel stops the task, drops it, and clears any pending retry.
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
 * 描述:获取跑马灯任务
 */
public class MarqueeTaskRequest {
    private static final String TAG = MarqueeTaskRequest.class.getSimpleName();
    private static final String ACTION = "get_marquee_task";
    private SendTask task;
    /**
     * No username is sent; these three values are the whole input and are reused by every retry.
     */
    private String userInfo, phoneInfo, url;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    public int retryCount;
    /**
     * Bound to the Looper of the thread that ran the constructor; set to null by cancel or when a
     * listener receives a final answer.
     */
    private Handler handler;

    public MarqueeTaskRequest(String userInfo, String phoneInfo, String url) {
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        handler = new Handler();
    }
    public void setSuccessListener(SuccessListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * A fresh SendTask per call, since one AsyncTask instance cannot be executed twice.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new SendTask();
            task.execute();
        } else if (errorListener != null){
            SoftReference<ErrorListener> listenerRef = new SoftReference<ErrorListener>(errorListener);
            listenerRef.get().onError("noNetwork");
        }
    }

    /**
     * Unlike the other requests here, the task reference is also cleared, so a second cancel skips
     * the task step.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private String requestData(String userInfo, String phoneInfo, String url) {
        JSONObject lorlaRioObj = new JSONObject();
        String back;
        try {
            lorlaRioObj.put("user_info", userInfo);
            lorlaRioObj.put("phone_info", phoneInfo);
            // md5_key is derived by ProtocolUtil from user_info, phone_info and a fixed string, in
            // that order.
            lorlaRioObj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_KEY_PLACEHOLDER"));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", ACTION);
            jsonObject.put("lorlario", lorlaRioObj);

            Logger.log(TAG, ACTION + " String=" + jsonObject.toString());
            Logger.log(TAG, ACTION + " url=" + url);

            // Exceptions from building or sending are caught below and turned into the "Send
            // Message Error!" text.
            back = ProtocolUtil.requestAndDecode(jsonObject.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
            back = "Send Message Error!";
        }
        return back;
    }

    class SendTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            return doRequest(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String doRequest(Void... arg0) {
            return requestData(userInfo, phoneInfo, url);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Counted before any check, so the first result makes retryCount 1 and the cap is
            // passed only on the sixth.
            retryCount += 1;
            // An empty result is outside this block and never triggers a resend.
            if (!TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + String.valueOf(code));
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // Example: five failed results post five retries at one-second gaps; the sixth
                // failure reports "sendError" and clears the handler.
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> listenerRef = new SoftReference<ErrorListener>(errorListener);
                        listenerRef.get().onError("sendError");
                    }
                    return;
                }
                // Every branch returns right after posting, so a retried result never reaches the
                // listeners.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                } else if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                } else if (!result.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                } else if (result.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
            }

            String action = JsonHelper.getStringField(result, "action");
            String resultStr = JsonHelper.getStringField(result, "return");
            Logger.log(TAG, "return=" + resultStr);

            // Only an echoed get_marquee_task action with return.code "200" counts as success; the
            // listener gets the "return" text.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(resultStr, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> listenerRef = new SoftReference<SuccessListener>(successListener);
                    listenerRef.get().onSuccess(resultStr);
                }
            } else {
                // All other replies are final errors carrying the "return" text; no retry is
                // scheduled for them.
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> listenerRef = new SoftReference<ErrorListener>(errorListener);
                    listenerRef.get().onError(resultStr);
                }
            }
        }
    }

    /**
     * Goes back through send, so each retry re-checks the network and builds a new task.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    public interface SuccessListener {
        void onSuccess(String response);
    }

    public interface ErrorListener {
        void onError(String errorMsg);
    }
}
