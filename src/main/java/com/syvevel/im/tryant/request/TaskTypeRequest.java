/*
 * Requests the get_tasktype_option list from serverUrl, sending only the user and phone info and
 * an md5_key. The reply goes to a success or failure listener. send() starts a TaskTypeTask when a
 * network is present. The task posts the body in the background and lets handleResult decide on
 * the main thread whether to finish or to have the handler re-run send() after a second. Attempts
 * share count and the handler, and the listeners must be set before send() to receive anything.
 */
package com.syvevel.im.tryant.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.YjbApplication;

import java.lang.ref.SoftReference;

import com.log.Logger;

import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import org.json.JSONObject;

public class TaskTypeRequest {
    private static final String ACTION = "get_tasktype_option";
    private static final String TAG = TaskTypeRequest.class.getSimpleName();

    private String userInfo;

    private String phoneInfo;

    private String serverUrl;
    /**
     * Incremented once per handled reply and compared with 5 to end the retries. This class never
     * resets it.
     */
    public int count;


    private TaskTypeTask task;

    private SuccessListener successListener;

    private FailureListener failureListener;

    private Handler handler;

    public interface SuccessListener {
        void onSuccess(String message);
    }

    public interface FailureListener {
        void onFailure(String message);
    }

    public TaskTypeRequest(String userInfo, String phoneInfo, String serverUrl) {
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.serverUrl = serverUrl;
        handler = new Handler();

    }

    public void setSuccessListener(SuccessListener listener) {
        this.successListener = listener;
    }

    public void setFailureListener(FailureListener listener) {
        this.failureListener = listener;
    }



    /**
     * Fails straight away with "noNetwork" when there is no network, without starting a task or
     * touching count.
     */
    public void send() {
        Context context = YjbApplication.getInstance();
        if (NetworkUtils.isNetworkAvailable(context)) {
            task = new TaskTypeTask();
            task.execute();
        } else {
            if (failureListener != null) {
                SoftReference<FailureListener> mainActivity = new SoftReference<>(failureListener);
                mainActivity.get().onFailure("noNetwork");
            }
        }
    }


    /**
     * Cancelling the task prevents onPostExecute, so handleResult does not run for it. Removing
     * the handler's messages drops a pending retry.
     */
    public void cancel(){
        if ( task != null ){
            task.cancel(true);
        }
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            send();
        }
    };

    class TaskTypeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String doRequest(Void... params) {
            return buildRequest(userInfo,phoneInfo,serverUrl);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // Example: replies at counts 1 to 5 that match a retry check are retried after 1000
            // ms. A matching reply at count 6 makes 5 < count true and yields "sendError".
            count++;

            if ( !TextUtils.isEmpty(result)) {
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.log(TAG, "code=" + code);


                // Give up after more than five attempts
                if (5 < count && (code == -1 || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!"))){
                    Logger.log(TAG, "重发失败.......提示用户信息发送失败");
                    if (failureListener != null) {
                        if (handler != null){
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<FailureListener> failureListenerWeakRef = new SoftReference<>(failureListener);
                        failureListenerWeakRef.get().onFailure("sendError");
                    }
                    return;
                }

                // A return.code of -1 means retry while count is still 5 or less.
                if (code == -1){
                    handler.postDelayed(retryRunnable,1000);
                    return;
                }

                if( result.equals("No address associated with hostname") || result.contains("MySQL")){
                    handler.postDelayed(retryRunnable,1000);
                    return;
                }

                // Also catches this class's own "sendError" fallback from buildRequest, which
                // contains no "action". A failed send is therefore retried here rather than
                // reported straight away.
                if (!result.contains("action")){
                    handler.postDelayed(retryRunnable,1000);
                    return;
                }

                if (result.contains("Send Message Error!")){
                    handler.postDelayed(retryRunnable,1000);
                    return;
                }
            }

            String action = JsonHelper.getStringField(result, "action");

            String return_ = JsonHelper.getStringField(result, "return");
            Logger.log(TAG, "return=" + return_);

            // Succeeds only when action is "get_tasktype_option" and the nested code string is
            // "200". Every other reply goes to onFailure with the return text.
            if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(return_, "code"))) {
                if (successListener != null) {
                    if (handler != null){
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<SuccessListener> successListenerWeakRef = new SoftReference<>(successListener);
                    successListenerWeakRef.get().onSuccess(return_);
                }
            } else {
                if (failureListener != null) {
                    if (handler != null){
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    SoftReference<FailureListener> failureListenerWeakRef = new SoftReference<>(failureListener);
                    failureListenerWeakRef.get().onFailure(return_);
                }
            }
        }
    }

    /**
     * Runs in doInBackground and always returns a string, either the decoded reply or "sendError".
     */
    private String buildRequest(String userInfo, String phoneInfo, String serverUrl) {
        JSONObject jsonObject = new JSONObject();
        String result = "";
        try {
            jsonObject.put("user_info", userInfo);
            jsonObject.put("phone_info", phoneInfo);
            jsonObject.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));
            JSONObject request = new JSONObject();
            // The body is
            // {"action":"get_tasktype_option","lorlario":{"user_info":…,"phone_info":…,"md5_key":…}}.
            request.put("action", ACTION);
            request.put("lorlario", jsonObject);

            Logger.log(TAG, ACTION + " String=" + request.toString());
            Logger.log(TAG, ACTION + " url=" + serverUrl);

            result = ProtocolUtil.requestAndDecode(request.toString(), serverUrl);
        } catch (Exception e) {

            e.printStackTrace();
            Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
            // On any exception this returns "sendError". handleResult retries it because it lacks
            // "action", and after the sixth attempt the failure listener gets "sendError" from the
            // give-up branch.
            result = "sendError";
        }

        return result;

    }
}
