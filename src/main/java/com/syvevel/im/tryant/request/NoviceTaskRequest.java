/*
 * Sends a get_novice_task request for a username on a background thread and reports the outcome to
 * an optional success or error listener. sendRequest checks the network and starts a new SendTask.
 * buildNoviceTaskMessage runs in the background, and handleResponse on the main thread either
 * posts retryRunnable through handler after one second or makes a final callback. Each instance
 * keeps one retryCount and one handler across attempts: the count rises with every reply and is
 * checked against MAX_RETRY_COUNT, and handler is nulled when a result is delivered or on cancel.
 * Listeners belong before sendRequest, and cancel ends the running task and any queued resend.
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

public class NoviceTaskRequest {
    private static final String TAG = NoviceTaskRequest.class.getSimpleName();
    private static final String ACTION = "get_novice_task";
    /**
     * Resends stop once retryCount exceeds this value: with 5, replies one to five can be resent,
     * and the sixth that needs a resend reports "sendError".
     */
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * Receives the reply's "return" text when its code is "200".
     */
    public interface SuccessListener {
        public void onSuccess(String result);
    }
    /**
     * Receives "noNetwork", "sendError", or the "return" text of a rejected or mismatched reply.
     */
    public interface ErrorListener {
        public void onError(String error);
    }

    /**
     * Fixed at construction; every resend sends the same values.
     */
    private String username;
    private String userInfo;
    private String phoneInfo;
    private String serverUrl;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    /**
     * Replaced on each sendRequest, so cancel only reaches the latest attempt.
     */
    private SendTask sendTask;
    /**
     * Incremented once per reply and not reset by this class.
     */
    public int retryCount;
    /**
     * Created on the constructing thread and cleared to null after a final result or cancel.
     */
    private Handler handler;
    /**
     * Goes back through sendRequest, so the network check runs again and a new task is created,
     * since an AsyncTask runs only once.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG,"resend msg...");
            sendRequest();
        }
    };

    /**
     * Needs a thread with a Looper because of new Handler().
     */
    public NoviceTaskRequest(String username, String userInfo, String phoneInfo, String serverUrl){
        this.username = username;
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
     * No network means an immediate "noNetwork" to the error listener and no scheduled retry.
     */
    public void sendRequest(){
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            sendTask = new SendTask();
            sendTask.execute();
        }else{
            if(errorListener!=null){
                // Because the field still holds the listener strongly, get() returns it.
                final SoftReference<ErrorListener> err = new SoftReference(this.errorListener);
                err.get().onError("noNetwork");
            }
        }
    }

    /**
     * A task cancelled with cancel(true) gets onCancelled instead of onPostExecute, and removing
     * callbacks drops any waiting resend.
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
     {"action":"get_novice_task",
     "lorlario":{
     "username":用户名,
     }}
     **/
    private String buildNoviceTaskMessage(String username, String userInfo , String phoneInfo, String serverUrl){

        /*根据参数构建转发消息*/
        String msg;
        // userInfo and phoneInfo are sent both as fields and as inputs to md5_key; username is
        // sent only as a field.
        JSONObject lorlario = new JSONObject();
        try {
            lorlario.put("username",username);
            lorlario.put("user_info",userInfo);
            lorlario.put("phone_info",phoneInfo);

            // Its inputs never change, so every attempt sends the same key.
            String key = ProtocolUtil.md5Of3(userInfo,phoneInfo,"YOUR_MD5_SALT");
            lorlario.put("md5_key",key);

            JSONObject json = new JSONObject();
            json.put("action",ACTION);
            json.put("lorlario",lorlario);
            Logger.debug(TAG,ACTION+" String="+json.toString());
            Logger.debug(TAG,ACTION+" url="+serverUrl);
            // Blocking request to serverUrl, called only from doInBackground.
            msg = ProtocolUtil.requestAndDecode(json.toString(),serverUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG,ACTION+" msg Exception"+e.getMessage());
            msg = "Send Message Error!";
        }

        return msg;
    }




    /**
     * Splits each attempt into a background request and a main-thread decision on its reply.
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
            final String msgStr = buildNoviceTaskMessage(NoviceTaskRequest.this.username,NoviceTaskRequest.this.userInfo, NoviceTaskRequest.this.phoneInfo, NoviceTaskRequest.this.serverUrl);
            return msgStr;
        }
        protected void handleResponse(String result) {
            super.onPostExecute(result);

            // Counts successes and server errors too, not just replies that lead to a resend.
            retryCount++;

            // An empty or null reply skips the resend logic entirely and falls through to parsing.
            if(!TextUtils.isEmpty(result)) {
                // Parsed as an int from the raw reply; -1 triggers a resend.
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // Past the limit, a response that would be resent yields "sendError".
                if (MAX_RETRY_COUNT < retryCount && (code == -1 || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!"))) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    // Without an error listener nothing is reported, yet the return still ends the
                    // retries.
                    if (NoviceTaskRequest.this.errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        final SoftReference<ErrorListener> err = new SoftReference(NoviceTaskRequest.this.errorListener);
                        err.get().onError("sendError");
                    }
                    return;
                }

                // All four checks post the same one-second resend and return.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                // A substring test on the raw text, so any reply lacking "action" anywhere is
                // resent.
                if (!result.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                // The marker buildNoviceTaskMessage returns on an exception.
                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;

                }
            }

            // Reached by a reply that passed all checks, or by an empty one.
            String action = JsonHelper.getStringField(result, "action");
            String returnStr = JsonHelper.getStringField(result, "return");
            Logger.debug(TAG, "return=" + returnStr);
            // Calling equals on the constant means a null action falls to the else branch and is
            // reported as an error.
            if (ACTION.equals(action)){
                // Compared as text; anything but "200" is passed to onError with the return text.
                String isSuccess = JsonHelper.getStringField(returnStr, "code");
                if("200".equals(isSuccess)){
                    if(NoviceTaskRequest.this.successListener!=null){
                        // Clearing the handler first means no queued resend fires after the final
                        // callback.
                        if(handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        final SoftReference<SuccessListener> suc = new SoftReference(NoviceTaskRequest.this.successListener);
                        suc.get().onSuccess(returnStr);
                    }
                }else{
                    if(NoviceTaskRequest.this.errorListener!=null){
                        if(handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        final SoftReference<ErrorListener> err = new SoftReference(NoviceTaskRequest.this.errorListener);
                        err.get().onError(returnStr);
                    }
                }
            }else{
                // A reply naming another action is reported through onError in the same way.
                if(NoviceTaskRequest.this.errorListener!=null){
                    if(handler!=null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    final SoftReference<ErrorListener> err = new SoftReference(NoviceTaskRequest.this.errorListener);
                    err.get().onError(returnStr);
                }
            }

        }


    }


}
