/*
 * Sends a get_master_info request carrying masterName on a background thread and reports the
 * result through optional success and error listeners. sendRequest gates on network availability
 * and launches a new SendTask. That task's background step calls buildMasterInfoMessage, and its
 * main-thread step, handleResponse, either queues retryRunnable on handler for one second later or
 * delivers a final answer. All attempts of one instance share retryCount and handler; the count
 * only grows, and handler is nulled when a result is delivered or cancel is called. Set the
 * listeners before calling sendRequest, and call cancel to stop the task in flight and any resend
 * waiting on the handler.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import com.log.Logger;

import org.json.JSONObject;

public class MasterInfoRequest {
    private static final String TAG = MasterInfoRequest.class.getSimpleName();
    /**
     * Sent as "action" and required to match the reply's "action" before onSuccess can run.
     */
    private static final String ACTION = "get_master_info";

    /**
     * Gets the text of the reply's "return" object when its code is "200".
     */
    public interface SuccessListener {
        public void onSuccess(String result);
    }
    /**
     * Gets "noNetwork", "sendError", or the reply's "return" text for the other final outcomes.
     */
    public interface ErrorListener {
        public void onError(String error);
    }

    /**
     * Goes into the request as "mastername"; all four strings stay fixed for every resend.
     */
    private String masterName;
    private String userInfo;
    private String phoneInfo;
    private String serverUrl;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    /**
     * Only the most recent task is kept, which is the one cancel interrupts.
     */
    private SendTask sendTask;
    /**
     * Public and only ever incremented here; an instance reused after a finished request starts
     * its limit check from the old count.
     */
    public int retryCount;
    /**
     * Tied to the looper of the thread that built this object.
     */
    private Handler handler;
    /**
     * Runs on the handler's thread and goes back through sendRequest, so the network check is
     * repeated and a fresh task is made each time.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG,"resend msg...");
            sendRequest();
        }
    };

    /**
     * Call on a thread with a Looper, as new Handler() binds to it.
     */
    public MasterInfoRequest(String masterName, String userInfo, String phoneInfo, String serverUrl){
        this.masterName = masterName;
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.serverUrl = serverUrl;
        handler = new Handler();
    }


    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Offline, "noNetwork" goes straight to the error listener and no retry is scheduled.
     */
    public void sendRequest(){
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            sendTask = new SendTask();
            sendTask.execute();
        }else{
            if(errorListener!=null){
                // get() cannot return null here, since the field still strongly references the
                // listener.
                final SoftReference<ErrorListener> err = new SoftReference(this.errorListener);
                err.get().onError("noNetwork");
            }
        }
    }

    /**
     * After cancel(true), AsyncTask calls onCancelled rather than onPostExecute, and clearing the
     * handler removes a queued retry.
     */
    public void cancel(){
        if(sendTask!=null){
            sendTask.cancel(true);
        }
        if(handler!=null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }




    /**
     {"action":"get_master_info",
     "lorlario":{
     "mastername":用户名,
     }}
     **/
    private String buildMasterInfoMessage(String masterName, String userInfo , String phoneInfo, String serverUrl){

        /*根据参数构建转发消息*/
        String msg;
        // Unlike userInfo and phoneInfo, masterName does not enter the md5_key computation.
        JSONObject lorlario = new JSONObject();
        try {
            lorlario.put("mastername",masterName);
            lorlario.put("user_info",userInfo);
            lorlario.put("phone_info",phoneInfo);

            // The key is the same on every attempt, because its three inputs never change.
            String key = ProtocolUtil.md5Of3(userInfo,phoneInfo,"YOUR_MD5_SALT");
            lorlario.put("md5_key",key);

            JSONObject json = new JSONObject();
            json.put("action",ACTION);
            json.put("lorlario",lorlario);
            Logger.debug(TAG,ACTION+" String="+json.toString());
            Logger.debug(TAG,ACTION+" url="+serverUrl);
            // Sends the JSON text to serverUrl and blocks until the call returns, so it runs only
            // inside doInBackground.
            msg = ProtocolUtil.requestAndDecode(json.toString(),serverUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG,ACTION+" msg Exception"+e.getMessage());
            msg = "Send Message Error!";
        }

        return msg;
    }




    /**
     * doInBackground produces the reply text off the main thread; onPostExecute hands it to
     * handleResponse on the main thread.
     */
    class SendTask extends AsyncTask<Void,Void,String> {

        @Override
        protected String doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }
        protected String runInBackground(Void... params) {
            final String msgStr = buildMasterInfoMessage(MasterInfoRequest.this.masterName,MasterInfoRequest.this.userInfo, MasterInfoRequest.this.phoneInfo, MasterInfoRequest.this.serverUrl);
            return msgStr;
        }
        protected void handleResponse(String result) {
            super.onPostExecute(result);

            // Raised on every reply, including ones that end in success or a server error, not
            // only on resends.
            retryCount++;

            // A null or empty reply bypasses all resend logic and goes directly to field parsing.
            if(!TextUtils.isEmpty(result)) {
                // An int read of return.code; -1 counts as a resend trigger alongside the text
                // checks.
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // Checked first, so responses 1 to 5 may trigger resends; after five attempts a
                // response that would be resent ends in "sendError".
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    // If no error listener is set, the method still returns, so retries stop
                    // silently.
                    if (MasterInfoRequest.this.errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        final SoftReference<ErrorListener> err = new SoftReference(MasterInfoRequest.this.errorListener);
                        err.get().onError("sendError");
                    }
                    return;
                }

                // These four checks all end in the same one-second postDelayed and return.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                // An exact match on the first text and a substring match on "MySQL".
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                // Any reply without the substring "action" anywhere in it is retried.
                if (!result.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                // The marker buildMasterInfoMessage returns on an exception.
                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;

                }
            }

            // Only a non-empty reply that passed every check, or an empty one, gets here.
            String action = JsonHelper.getStringField(result, "action");
            String returnStr = JsonHelper.getStringField(result, "return");
            Logger.debug(TAG, "return=" + returnStr);
            if (action.equals(ACTION)){
                // Success is decided by string comparison with "200"; other codes go to onError
                // with the return text.
                String isSuccess = JsonHelper.getStringField(returnStr, "code");
                if("200".equals(isSuccess)){
                    if(MasterInfoRequest.this.successListener!=null){
                        // Removing callbacks before notifying means no pending retry can fire
                        // after the final result.
                        if(handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        final SoftReference<SuccessListener> suc = new SoftReference(MasterInfoRequest.this.successListener);
                        suc.get().onSuccess(returnStr);
                    }
                }else{
                    if(MasterInfoRequest.this.errorListener!=null){
                        if(handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        final SoftReference<ErrorListener> err = new SoftReference(MasterInfoRequest.this.errorListener);
                        err.get().onError(returnStr);
                    }
                }
            }else{
                // A reply naming another action is also reported through onError with its return
                // text.
                if(MasterInfoRequest.this.errorListener!=null){
                    if(handler!=null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    final SoftReference<ErrorListener> err = new SoftReference(MasterInfoRequest.this.errorListener);
                    err.get().onError(returnStr);
                }
            }

        }


    }

}
