/*
 * Sends a get_hotmaster_list request to serverUrl on a background thread and hands each outcome to
 * whichever of the two listeners is set. sendRequest checks connectivity and starts a fresh
 * SendTask. Its background step calls buildHotMasterMessage, and handleResponse on the main thread
 * either posts retryRunnable one second later or delivers a final result. retryCount and handler
 * are shared by every attempt of one instance, so the count keeps growing across resends, and
 * handler becomes null once a result is delivered or cancel runs. Listeners should be set before
 * sendRequest, and cancel stops both the running task and any queued resend.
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

public class HotMasterRequest {
    private static final String TAG = HotMasterRequest.class.getSimpleName();
    /**
     * Written as the message's "action" and compared with the reply's "action" field before any
     * listener is told of success.
     */
    private static final String ACTION = "get_hotmaster_list";

    /**
     * Receives the text of the reply's "return" object when its code is "200".
     */
    public interface SuccessListener {
        public void onSuccess(String result);
    }
    /**
     * Receives "noNetwork", "sendError", or the server's "return" text for every other non-success
     * outcome.
     */
    public interface ErrorListener {
        public void onError(String error);
    }

    /**
     * Set once in the constructor and reused unchanged for every resend.
     */
    private String username;
    private String userInfo;
    private String phoneInfo;
    private String serverUrl;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    /**
     * Holds only the latest task, so cancel reaches just the attempt now running.
     */
    private SendTask sendTask;
    /**
     * Incremented once per handled response and never reset by this class, so reusing an instance
     * carries earlier attempts into the limit check.
     */
    public int retryCount;
    /**
     * Bound to the constructing thread's looper; null after a final result or cancel.
     */
    private Handler handler;
    /**
     * Each run builds a new SendTask through sendRequest, because one AsyncTask instance can
     * execute only once.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG,"resend msg...");
            sendRequest();
        }
    };

    /**
     * new Handler() needs a thread with a Looper, so this must be constructed on such a thread.
     */
    public HotMasterRequest(String username, String userInfo, String phoneInfo, String serverUrl){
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
     * Without a network the error listener gets "noNetwork" immediately and nothing is retried;
     * with one, a new task runs the blocking request off the main thread.
     */
    public void sendRequest(){
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            sendTask = new SendTask();
            sendTask.execute();
        }else{
            if(errorListener!=null){
                // The field still holds a strong reference, so get() returns the listener here.
                final SoftReference<ErrorListener> err = new SoftReference(this.errorListener);
                err.get().onError("noNetwork");
            }
        }
    }

    /**
     * cancel(true) interrupts the running task, and AsyncTask then skips onPostExecute; clearing
     * the handler drops any resend already queued.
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
     {"action":"get_hotmaster_list",
     "lorlario":{
     "username":用户名,
     }}
     **/
    private String buildHotMasterMessage(String username, String userInfo , String phoneInfo, String serverUrl){

        /*根据参数构建转发消息*/
        String msg;
        // Only the username is specific to this request; userInfo and phoneInfo are sent as fields
        // and also feed md5_key.
        JSONObject lorlario = new JSONObject();
        try {
            lorlario.put("username",username);
            lorlario.put("user_info",userInfo);
            lorlario.put("phone_info",phoneInfo);

            // The key depends on userInfo, phoneInfo and a fixed third argument, so every resend
            // carries the same value.
            String key = ProtocolUtil.md5Of3(userInfo,phoneInfo,"YOUR_MD5_SALT");
            lorlario.put("md5_key",key);

            JSONObject json = new JSONObject();
            json.put("action",ACTION);
            json.put("lorlario",lorlario);
            Logger.debug(TAG,ACTION+" String="+json.toString());
            Logger.debug(TAG,ACTION+" url="+serverUrl);
            // Blocking network call, made only from doInBackground.
            msg = ProtocolUtil.requestAndDecode(json.toString(),serverUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG,ACTION+" msg Exception"+e.getMessage());
            msg = "Send Message Error!";
        }

        return msg;
    }




    /**
     * The background half returns the raw reply text; the main-thread half decides between
     * resending and a final callback.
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
            final String msgStr = buildHotMasterMessage(HotMasterRequest.this.username, HotMasterRequest.this.userInfo, HotMasterRequest.this.phoneInfo, HotMasterRequest.this.serverUrl);
            return msgStr;
        }
        protected void handleResponse(String result) {
            super.onPostExecute(result);

            // Counted before the limit test: with retryCount starting at 0, the sixth reply that
            // needs a resend makes it 6 and ends the retries.
            retryCount++;

            // An empty or null reply skips every resend test and goes straight to parsing.
            if(!TextUtils.isEmpty(result)) {
                // Reads return.code as an int from the raw text; -1 is one of the resend triggers.
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // Combines the conditions tested one by one below, so the limit test sees them
                // together.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // Precedes the content checks: after five attempts, a response that would be resent
                // reports "sendError".
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    // With no error listener nothing is reported, but the return below still stops
                    // further resends.
                    if (HotMasterRequest.this.errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        final SoftReference<ErrorListener> err = new SoftReference(HotMasterRequest.this.errorListener);
                        err.get().onError("sendError");
                    }
                    return;
                }

                // Each of these four branches posts the same one-second resend and returns, so
                // their order only affects which one matches.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                // A plain substring test on the whole reply, not a JSON field lookup.
                if (!result.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                // Matches the text buildHotMasterMessage returns when it throws.
                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;

                }
            }

            // Reached by a reply that passed every resend test, or by an empty one.
            String action = JsonHelper.getStringField(result, "action");
            String returnStr = JsonHelper.getStringField(result, "return");
            Logger.debug(TAG, "return=" + returnStr);
            if (action.equals(ACTION)){
                // Compared as a string: success needs the return object's code to read as "200";
                // every other value goes to onError with the full return text.
                String isSuccess = JsonHelper.getStringField(returnStr, "code");
                if("200".equals(isSuccess)){
                    if(HotMasterRequest.this.successListener!=null){
                        // Clearing the handler first removes any queued resend, so nothing fires
                        // after this callback.
                        if(handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        final SoftReference<SuccessListener> suc = new SoftReference(HotMasterRequest.this.successListener);
                        suc.get().onSuccess(returnStr);
                    }
                }else{
                    if(HotMasterRequest.this.errorListener!=null){
                        if(handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        final SoftReference<ErrorListener> err = new SoftReference(HotMasterRequest.this.errorListener);
                        err.get().onError(returnStr);
                    }
                }
            }else{
                // A reply whose action is not ACTION also ends here and is reported through
                // onError with its return text.
                if(HotMasterRequest.this.errorListener!=null){
                    if(handler!=null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    final SoftReference<ErrorListener> err = new SoftReference(HotMasterRequest.this.errorListener);
                    err.get().onError(returnStr);
                }
            }

        }


    }


}
