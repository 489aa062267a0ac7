/*
 * Fetches one published task's details from the server under the action get_mypublish_one and
 * reports the outcome through the two listener interfaces declared at the end. start() checks
 * connectivity, then runs a fresh RequestTask: its doInBackground calls buildRequest off the main
 * thread, and its onPostExecute sorts the reply on the main thread. A bad reply is retried by
 * posting resendRunnable to the Handler one second later, which calls start() again; retryCount is
 * shared across these attempts and caps the loop. Before a listener is called the Handler is
 * cleared and dropped, and cancel() stops both the running request and any resend still queued.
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
 * Requests the details of one published task, resending on failure.
 */
public class MyPublishDetailTask {

    private static final String TAG = "GetMyPublishDetailHtAsy";
    private static final String ACTION = "get_mypublish_one";
    /**
     * Holds only the latest attempt; start() replaces it each time because an AsyncTask instance
     * can be executed only once.
     */
    private RequestTask requestTask;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    /**
     * Bound to the Looper of the thread that runs the constructor, so the object must be built on
     * a thread that has one; it carries the delayed resends and is set to null once an outcome is
     * delivered or cancel() runs.
     */
    private Handler handler;
    private String taskId;
    private String userInfo;
    private String phoneInfo;
    private String url;
    /**
     * Raised once per finished attempt and never reset in this class, so it alone decides when
     * resending stops.
     */
    public int retryCount;

    /**
     * Posted with a 1000 ms delay after a bad reply; running it repeats the whole start() path,
     * including the network check.
     */
    Runnable resendRunnable = new Runnable() {

        public void run() {
            Log.i(TAG, "resend msg...");
            start();
        }
    };

    public MyPublishDetailTask(String taskId, String userInfo, String phoneInfo, String url) {
        this.taskId = taskId;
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
     * With no network the error listener gets "noNetwork" at once and nothing is rescheduled, so a
     * resend that finds the network down ends the loop without changing retryCount.
     */
    public void start() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            requestTask = (RequestTask) new RequestTask();
            requestTask.execute();
        } else if (errorListener != null) {
            SoftReference<ErrorListener> softRefListener = new SoftReference<ErrorListener>(errorListener);
            ErrorListener ref = softRefListener.get();
            ref.onError("noNetwork");
        }
    }

    /**
     * Interrupting the running AsyncTask means its onPostExecute is not called, so no listener
     * fires for that attempt, and removing callbacks drops any resend still waiting.
     */
    public void cancel() {
        if (requestTask!=null) requestTask.cancel(true);
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Runs on the background thread. The body is {"action": ACTION, "lorlario": {task_id,
     * user_info, phone_info, md5_key}}. Any exception returns the "Send Message Error!" marker,
     * which the result handler resends.
     */
    private String buildRequest(String taskId, String userInfo,
                                String phoneInfo, String url) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("task_id", taskId);
            obj.put("user_info", userInfo);
            obj.put("phone_info", phoneInfo);
            // The key is computed by ProtocolUtil.md5Of3 from user_info, phone_info and a fixed
            // third string, in that order.
            obj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", ACTION);
            jsonObject.put("lorlario", obj);

            Logger.log(TAG, ACTION+" String="+jsonObject.toString());
            Logger.log(TAG, ACTION+" url="+url);

            // Whatever ProtocolUtil.requestAndDecode returns becomes the reply that onPostExecute
            // receives unchanged.
            return ProtocolUtil.requestAndDecode(jsonObject.toString(), url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
        }
        return "Send Message Error!";
    }

    class RequestTask extends AsyncTask<Void, Integer, String> {

        protected String doInBackground(Void... params) {
            return buildRequest(taskId, userInfo, phoneInfo, url);
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Counted before any check, so the first failing reply sees 1 and the sixth sees 6,
            // the first value above 5.
            retryCount++;

            if (!TextUtils.isEmpty(result)) {
                // Read as a number here only to catch a -1 code; the success test below reads the
                // same field again as text and compares it with "200".
                int code = JsonHelper.getNestedInt(result,"return", "code");
                Logger.log(TAG, "code="+String.valueOf(code));

                // For example, five replies carrying the buildRequest marker are each resent after
                // one second, and the sixth reports "sendError" instead of queuing another resend.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // After five attempts, a non-empty result that would be resent reports "sendError".
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        if (handler!=null){
                            // Clearing callbacks first keeps a queued resend from restarting the
                            // request after the failure has been reported.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> softRefListener = new SoftReference<ErrorListener>(
                                errorListener);
                        ErrorListener ref = softRefListener.get();
                        ref.onError("sendError");
                    }
                    return;
                }

                // Each failing case posts one delayed resend and returns, so one failing reply
                // queues exactly one resend; their order only picks which branch posts it.
                if (code == -1) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }

                // The host-lookup text must match the whole reply, while MySQL may appear anywhere
                // in it.
                if(result.equals("No address associated with hostname") || result.contains("MySQL")){
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }

                if(!result.contains("action")){
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }

                if(result.contains("Send Message Error!")){
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }
            }

            // Reached by a reply that passed every check above, or by a null or empty one, which
            // skips them entirely.
            String action = JsonHelper.getStringField(result,
                    "action");

            String strReturn = JsonHelper.getStringField(result,
                    "return");

            Logger.log(TAG, "return="+strReturn);

            // A reply naming another action goes to the error listener, as does a matching action
            // whose code is not "200"; both receive the raw return text.
            if (action.equals(ACTION)) {
                String code = JsonHelper.getStringField(strReturn, "code");
                // Only a code whose text is exactly "200" counts as success, and the listener
                // receives the whole return field rather than a part of it.
                if ("200".equals(code)) {

                    if (successListener != null) {
                        // Dropping the Handler before the callback keeps a still-queued resend
                        // from running a finished request again.
                        if (handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The SoftReference is made from a field that still holds the listener
                        // strongly, so get() yields that same listener.
                        SoftReference<SuccessListener> softRefListener = new SoftReference<SuccessListener>(
                                successListener);

                        SuccessListener ref = softRefListener.get();
                        ref.onSuccess(strReturn);
                    }

                } else {
                    if (errorListener != null) {
                        if (handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<ErrorListener> softRefListener = new SoftReference<ErrorListener>(
                                errorListener);

                        ErrorListener ref = softRefListener.get();
                        ref.onError(strReturn);
                    }
                }
            } else {
                if (errorListener != null) {
                    if (handler!=null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<ErrorListener> softRefListener = new SoftReference<ErrorListener>(
                            errorListener);

                    ErrorListener ref = softRefListener.get();
                    ref.onError(strReturn);
                }
            }
        }
    }


    /**
     * Receives the text of the reply's return field when its code is "200".
     */
    public interface SuccessListener {
        void onSuccess(String data);
    }

    /**
     * Receives "noNetwork", "sendError", or the return field text when the server answered with
     * another code or another action.
     */
    public interface ErrorListener {
        void onError(String msg);
    }

}
