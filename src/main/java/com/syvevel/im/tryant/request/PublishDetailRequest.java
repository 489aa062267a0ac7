/*
 * Sends the get_publish_detail action for one id and reports the reply to a success or an error
 * listener. sendRequest tests the network and starts a Task, which posts the signed JSON via
 * postRequest in the background and then calls handleResult on the main thread. handleResult
 * either reports success, reports an error, or posts retryRunnable for one second later, which
 * calls sendRequest again. All attempts share this instance, so retryCount and both listeners
 * persist between them, and cancel ends the chain.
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
 * 获取发布详情
 */

public class PublishDetailRequest {
    /**
     * Placed in the request body, and the reply's action must equal it for success.
     */
    private static final String ACTION = "get_publish_detail";

    private static final String TAG = PublishDetailRequest.class.getSimpleName();

    private SuccessListener successListener;

    public interface SuccessListener {
        void onSuccess(String result);
    }

    private ErrorListener errorListener;


    public interface ErrorListener {
        void onError(String error);
    }

    private Task task;
    /**
     * Holds scheduled resends; nulled when a final callback fires or cancel runs.
     */
    private Handler handler;

    private String id;
    private String userInfo;
    private String phoneInfo;
    private String url;

    public PublishDetailRequest(String id,String userInfo, String phoneInfo, String url) {
        this.id=id;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.url = url;
        // A Handler made with no arguments uses the current thread's Looper, so create this
        // request on a thread that has one.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Every attempt, retries included, starts with a connectivity check. Offline, onError is
     * called with "noNetwork" right away and the retry chain stops.
     */
    public void sendRequest() {
        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable((YjbApplication.getInstance()));
        if (isNetWorkAvailable) {
            // An AsyncTask runs only once, so each attempt needs its own Task.
            task = new Task();
            task.execute();
        } else {
            if (errorListener != null) {
                SoftReference<ErrorListener> goldInfoEntryRef = new SoftReference<ErrorListener>(errorListener);
                ErrorListener goldInfoEntry = goldInfoEntryRef.get();
                goldInfoEntry.onError("noNetwork");
            }
        }
    }

    /**
     * Interrupts the current Task and clears all callbacks queued on the handler, including
     * pending resends.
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
     * Background step: postRequest. Main-thread step: handleResult with the string postRequest
     * returned.
     */
    class Task extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return runRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String runRequest(Void... params) {
            return postRequest(id, userInfo, phoneInfo, url);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Counted per response, never per call, and never reset in this class, so the limit
            // spans the instance's whole life. The first send plus five retries gives six
            // responses. On the sixth, retryCount reaches 6, 5 < 6 holds, and "sendError" is
            // reported if that response would be resent. Empty results are counted but skip this
            // check.
            retryCount++;
            String code;
            if (!TextUtils.isEmpty(result)) {
                // The nested return.code int becomes text; a reply with return.code -1 therefore
                // yields "-1" and, under the limit, a retry.
                code = JsonHelper.getNestedInt(result, "return", "code") + "";
                Logger.log(TAG, "code=" + String.valueOf(code));
                // Covers code "-1", the hostname error text, any reply mentioning MySQL, a reply
                // without the word action, and the "Send Message Error!" marker postRequest
                // returns on an exception.
                boolean needResend = "-1".equals(code)
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // Give up after too many attempts; otherwise retry on server or network errors
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> goldInfoEntryRef = new SoftReference<ErrorListener>(errorListener);
                        ErrorListener goldInfoEntry = goldInfoEntryRef.get();
                        goldInfoEntry.onError("sendError");
                    }
                    return;
                } else {
                    // Rechecks the needResend cases in order; below the limit one of them matches,
                    // posts retryRunnable with a 1000 ms delay and returns without calling a
                    // listener.
                    if ("-1".equals(code)) {
                        handler.postDelayed(retryRunnable, 1000L);
                        return;
                    } else {
                        if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                            handler.postDelayed(retryRunnable, 1000L);
                            return;
                        } else {
                            if (!result.contains("action")) {
                                handler.postDelayed(retryRunnable, 1000L);
                                return;
                            } else {
                                if (result.contains("Send Message Error!")) {
                                    handler.postDelayed(retryRunnable, 1000L);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // Reached when no resend is needed, or when the reply is null or empty, since that
            // case skips the checks above.
            String action = JsonHelper.getStringField(result, "action");
            String returnInfo = JsonHelper.getStringField(result, "return");
            Logger.log(TAG, "return=" + returnInfo);
            // Success only when action equals ACTION and return.code reads as the string "200";
            // any other reply sends the return object's text to onError.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnInfo, "code"))) {
                if (successListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    // onSuccess receives only the return object's text, not the full reply.
                    SoftReference<SuccessListener> goldInfoEntryRef = new SoftReference<SuccessListener>(successListener);
                    SuccessListener goldInfoEntry = goldInfoEntryRef.get();
                    goldInfoEntry.onSuccess(returnInfo);
                }
            } else {
                if (errorListener != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> goldInfoEntryRef = new SoftReference<ErrorListener>(errorListener);
                    ErrorListener goldInfoEntry = goldInfoEntryRef.get();
                    goldInfoEntry.onError(returnInfo);
                }
            }
        }
    }

    /**
     * Public and carried through every retry, since retries reuse the same instance.
     */
    public int retryCount;

    /**
     * Runs on the background thread. The body is {"action": ACTION, "lorlario": {adv_id,
     * user_info, phone_info, md5_key}}.
     */
    private String postRequest(String id, String userInfo, String phoneInfo, String url) {
        String data = null;
        JSONObject sendInfo = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // md5_key comes from userInfo and phoneInfo with a fixed third argument; the id is not
            // included.
            String md5Key = ProtocolUtil.md5Of3(userInfo, phoneInfo, "YOUR_MD5_SALT");
            sendInfo.put("adv_id", id);
            sendInfo.put("user_info", userInfo);
            sendInfo.put("phone_info", phoneInfo);
            sendInfo.put("md5_key", md5Key);
            jsonObject.put("action", ACTION);
            jsonObject.put("lorlario", sendInfo);
            Logger.log(TAG, ACTION + " String=" + jsonObject.toString());
            Logger.log(TAG, ACTION + " url=" + url);
            data = ProtocolUtil.requestAndDecode(jsonObject.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception  " + e.getMessage());
            // An exception anywhere above yields this marker, which handleResult treats as a
            // reason to resend.
            return "Send Message Error!";
        }
        return data;
    }

    /**
     * Queued by handleResult; its run calls sendRequest, so the network check repeats on each
     * resend.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            sendRequest();
        }
    };
}
