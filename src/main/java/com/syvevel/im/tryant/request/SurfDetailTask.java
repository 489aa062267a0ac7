/*
 * Fetches the details of one surf task under the action get_surf_one and reports the outcome
 * through the success and error listeners. start() checks the network, then runs a new RequestTask
 * that calls buildRequest in the background and sorts the reply in onPostExecute on the main
 * thread. A bad reply schedules resendRunnable one second later on the Handler, which calls
 * start() again, and retryCount, shared by all attempts, stops the loop with "sendError". Before
 * any listener is called the Handler is cleared, and cancel() stops the running request and any
 * queued resend.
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
 * Requests the details of one surf task, resending on failure.
 */
public class SurfDetailTask{

    private static final String TAG = SurfDetailTask.class.getSimpleName();
    private static final String ACTION = "get_surf_one";
    /**
     * Only the newest attempt is kept; start() creates a new one because an AsyncTask instance can
     * be executed just once.
     */
    private RequestTask requestTask;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    /**
     * Made by the constructor on the calling thread's Looper, so construction needs a thread with
     * one; it queues the resends and is set to null after an outcome or cancel().
     */
    private Handler handler;
    private String taskId;
    private String userInfo;
    private String phoneInfo;
    private String url;
    /**
     * Counts finished attempts and is never reset in this class, so it decides when resending
     * ends.
     */
    public int retryCount;

    /**
     * Re-running start() repeats the network check and sends a newly built request.
     */
    Runnable resendRunnable = new Runnable() {

        public void run() {
            Log.i(TAG, "resend msg...");
            start();
        }
    };

    public SurfDetailTask(String taskId, String userInfo, String phoneInfo, String url) {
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
     * No network sends "noNetwork" to the error listener right away and queues nothing, so a
     * resend that meets a dead network ends the loop there.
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
     * A cancelled AsyncTask does not run onPostExecute, so no listener fires for that attempt;
     * removing callbacks drops any resend waiting on the Handler.
     */
    public void cancel() {
        if (requestTask!=null) requestTask.cancel(true);
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * The body is {"action": ACTION, "lorlario": {task_id, user_info, phone_info, md5_key}}. Any
     * exception yields the "Send Message Error!" marker, so a failed send is resent like a bad
     * reply.
     */
    private String buildRequest(String taskId, String userInfo,
                                String phoneInfo, String url) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("task_id", taskId);
            obj.put("user_info", userInfo);
            obj.put("phone_info", phoneInfo);
            // The key is produced by ProtocolUtil.md5Of3 from user_info, phone_info and a fixed
            // third string, in that order.
            obj.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", ACTION);
            jsonObject.put("lorlario", obj);

            Logger.log(TAG, ACTION+" String="+jsonObject.toString());
            Logger.log(TAG, ACTION+" url="+url);

            // The reply text returned here reaches onPostExecute as its result without change.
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

            // Counted before any check, so the sixth failing reply sees 6, the first count above
            // 5.
            retryCount++;

            if (!TextUtils.isEmpty(result)) {
                // Taken as an int only to detect a -1 code; the success test reads the same field
                // again as text.
                int code = JsonHelper.getNestedInt(result,"return", "code");
                Logger.log(TAG, "code="+String.valueOf(code));

                boolean needResend = code == -1 || result.equals("No address associated with hostname")
                        || result.contains("MySQL") || !result.contains("action")
                        || result.contains("Send Message Error!");
                // For example, six replies that mention MySQL give counts 1 to 6: the first five
                // each queue a resend one second later, and the sixth reports "sendError".
                if (5 < retryCount && needResend) {
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (errorListener != null) {
                        // Clearing callbacks first keeps a queued resend from firing after the
                        // failure is reported.
                        if (handler!=null){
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

                // Each check below posts one delayed resend and returns, so one failing reply
                // queues exactly one resend.
                if (code == -1) {
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }

                // Only a reply equal to this whole text matches, whereas the MySQL and action
                // tests look anywhere in the reply.
                if(result.equals("No address associated with hostname")){
                    handler.postDelayed(resendRunnable, 1000);
                    return;
                }

                if(result.contains("MySQL")){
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

            // Reached by a reply that passed every check, or by a null or empty one, which
            // bypasses them.
            String action = JsonHelper.getStringField(result,
                    "action");

            String strReturn = JsonHelper.getStringField(result,
                    "return");

            Logger.log(TAG, "return="+strReturn);

            // A reply for another action goes to the error listener, as does a matching one whose
            // code is not "200"; both receive the return field text.
            if (action.equals(ACTION)) {
                String code = JsonHelper.getStringField(strReturn, "code");
                // The code is compared as text, and the listener gets the whole return field, not
                // a part of it.
                if ("200".equals(code)) {

                    if (successListener != null) {
                        // Dropping the Handler before the callback stops a still-queued resend
                        // from running a finished request again.
                        if (handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The field still holds the listener strongly, so get() on this
                        // SoftReference returns it.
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
     * Receives the return field text of a reply whose code is "200".
     */
    public interface SuccessListener {
        void onSuccess(String data);
    }

    /**
     * Receives "noNetwork", "sendError", or the return field text of a reply with another code or
     * action.
     */
    public interface ErrorListener {
        void onError(String msg);
    }

}
