/*
 * Deletes one dynamic by sending a JSON request to the server, retrying failed replies and
 * reporting the final outcome to optional listeners. send() checks connectivity and runs a new
 * DeleteDynamicTask: buildRequest posts the body in the background, and handleResult then decides
 * on the main thread whether to retry through resendRunnable and the handler or to finish. Retries
 * are spaced one second apart and capped by retryCount, which every attempt shares. cancel() stops
 * the current task and all queued resends.
 */
package com.syvevel.im.module.yjq.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.syvevel.im.utils.NetworkUtils;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class DeleteDynamicSender {
    private static final String TAG = "DeleteDynamicAsync";
    /**
     * buildRequest returns this on any exception, and handleResult treats a result containing it
     * as retryable.
     */
    private static final String ERROR_MESSAGE = "Send Message Error!";
    private String userId;
    private String dynamicId;
    private String userInfo;
    private String phoneInfo;
    private String url;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    /**
     * Always the latest attempt, because each send() replaces it.
     */
    private DeleteDynamicTask task;
    /**
     * Owns the queued resends; set to null by cancel() and before each final callback.
     */
    private Handler handler;
    /**
     * Shared by all attempts and never reset.
     */
    private int retryCount;

    /**
     * Calls send() after the one-second delay, which checks the network again before starting
     * another task.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "resend msg...");
            send();
        }
    };

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface SuccessListener {
        public void onSuccess(String result);
    }

    public interface ErrorListener {
        public void onError(String error);
    }

    /**
     * Needs a thread with a Looper, because new Handler() binds to the current one; the resends
     * are posted back to that thread.
     */
    public DeleteDynamicSender(String user_id, String dynamic_id, String userinfo, String phoneinfo, String url) {
        this.userId = user_id;
        this.dynamicId = dynamic_id;
        this.userInfo = userinfo;
        this.phoneInfo = phoneinfo;
        this.url = url;
        handler = new Handler();
    }

    /**
     * Each attempt gets a new task since an AsyncTask runs only once. Without a network,
     * "noNetwork" is reported synchronously and no attempt is counted.
     */
    public void send() {
        //若网络不可用，则返回错误
        if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            if (errorListener != null) {
                SoftReference<ErrorListener> softReference = new SoftReference<ErrorListener>(errorListener);
                softReference.get().onError("noNetwork");
            }
            return;
        }
        task = new DeleteDynamicTask();
        task.execute();
    }


    /**
     * removeCallbacksAndMessages(null) clears every pending resend, not only the next one.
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

    //建立请求放于异步对列中执行
    public String buildRequest(String user_id, String dynamic_id, String userinfo, String phoneinfo, String url) {
        // Does the full request and returns the decoded reply from requestAndDecode, so it must
        // stay off the main thread. The body is {"lorlario": {...}, "action": "del_dynamic"}, with
        // md5_key from ProtocolUtil.md5Of3 over userinfo, phoneinfo and a fixed string.
        String ret;
        try {
            JSONObject lorlario = new JSONObject();
            lorlario.put("user_id", user_id);
            lorlario.put("dynamic_id", dynamic_id);
            lorlario.put("user_info", userinfo);
            lorlario.put("phone_info", phoneinfo);
            lorlario.put("md5_key",  ProtocolUtil.md5Of3(userinfo,phoneinfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject json = new JSONObject();

            json.put("lorlario", lorlario);
            // The same action name is checked in handleResult; if it changed here only, no reply
            // would count as success.
            json.put("action", "del_dynamic");

            Logger.debug(TAG, "del_dynamic String=" + json.toString());
            Logger.debug(TAG, "del_dynamic url=" + url);
            ret = ProtocolUtil.requestAndDecode(json.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "del_dynamic Exception:" + e.getMessage());
            // Errors become ERROR_MESSAGE so that handleResult retries them.
            ret = ERROR_MESSAGE;
        }
        return ret;
    }

    /**
     * doInBackground runs the request off the main thread; onPostExecute passes the reply to
     * handleResult on the main thread.
     */
    class DeleteDynamicTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        //执行网络请求操作，外部调用方法应为异步执行
        protected String sendRequest(Void... params) {
            return buildRequest(userId, dynamicId, userInfo, phoneInfo, url);
        }

        //结果处理在异步对列中进行
        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Counts this attempt before anything else, so the first result sets it to 1.
            retryCount++;

            // A null or empty reply bypasses the retry logic and is parsed directly.
            if (!TextUtils.isEmpty(result)) {
                // The int "code" inside "return"; -1 triggers a retry.
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // True for any of five triggers: code -1, the exact text "No address associated
                // with hostname", "MySQL" anywhere, no "action" substring, or ERROR_MESSAGE.
                boolean needResend = code == -1 || result.equals("No address associated with hostname")
                        || result.contains("MySQL") || !result.contains("action") || result.contains(ERROR_MESSAGE);
                // With retryCount above 5, a retryable reply reports "sendError". Five retries
                // follow the first failure, so the sixth failing attempt ends the loop.
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Removing the handler's callbacks first means no resend can start after
                        // the final outcome.
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> softReference = new SoftReference<ErrorListener>(errorListener);
                        softReference.get().onError("sendError");
                    }
                    return;
                }
                if (code == -1) {
                    //等待一秒后再次请求一次
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                // The remaining triggers each post the same one-second resend and return, so any
                // one of them is enough.
                if (result.equals("No address associated with hostname")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                if (result.contains("MySQL")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                if (!result.contains("action")) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
                if (result.contains(ERROR_MESSAGE)) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
            }
            // Reached for an empty reply or one with no retry trigger. Success needs action
            // "del_dynamic" and return code "200".
            String action = JsonHelper.getString2(result, "action");
            String resultStr = JsonHelper.getString2(result, "return");
            Logger.debug(TAG, "return=" + resultStr);
            if (action.equals("del_dynamic") && "200".equals(JsonHelper.getString2(resultStr, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> softReference = new SoftReference<SuccessListener>(successListener);
                    // The listener gets the "return" part, not the full reply.
                    softReference.get().onSuccess(resultStr);
                }
            } else {
                // Any other code is final: no retry, and the "return" part is passed as the error.
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> softReference = new SoftReference<ErrorListener>(errorListener);
                    softReference.get().onError(resultStr);
                }
            }
        }
    }


}
