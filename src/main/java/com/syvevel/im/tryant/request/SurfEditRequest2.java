/*
 * Sends a set_surf_edit request carrying a task id, username, site name, URL and icon value to
 * serverUrl on a background thread, then reports the outcome through an optional success or error
 * listener. sendRequest checks connectivity and starts a fresh SendTask. Its background step calls
 * buildSurfEditMessage, and handleResponse on the main thread either posts retryRunnable through
 * handler one second later or makes a final callback. One retryCount and one handler serve every
 * attempt of an instance: the count grows with each reply, and handler is nulled once a result is
 * delivered or cancel runs. Set listeners before sendRequest; cancel halts the running task and
 * any resend still queued.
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

public class SurfEditRequest2 {
    private static final String TAG = SurfEditRequest2.class.getSimpleName();
    /**
     * Placed in the message as "action" and matched against the reply's "action" field before
     * success is reported.
     */
    private static final String ACTION = "set_surf_edit";

    /**
     * Called with the reply's "return" text when its code is "200".
     */
    public interface SuccessListener {
        public void onSuccess(String result);
    }
    /**
     * Called with "noNetwork", "sendError", or the reply's "return" text for any other final
     * outcome.
     */
    public interface ErrorListener {
        public void onError(String error);
    }

    /**
     * These eight strings are fixed by the constructor and sent unchanged on every resend.
     */
    private String username;
    private String siteName;
    private String url;
    private String taskId;
    private String surfIcon;
    private String userInfo;
    private String phoneInfo;
    private String serverUrl;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    /**
     * Only the latest task is held, so cancel reaches just that one.
     */
    private SendTask sendTask;
    /**
     * Incremented per reply and never reset in this class, so a reused instance keeps its old
     * count.
     */
    public int retryCount;
    /**
     * Bound to the constructing thread's looper; null after a final result or cancel.
     */
    private Handler handler;
    /**
     * Re-enters sendRequest, which re-checks the network and creates a new task, since an
     * AsyncTask instance runs only once.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG,"resend msg...");
            sendRequest();
        }
    };

    /**
     * taskId comes first, ahead of username; must run on a thread with a Looper because of new
     * Handler().
     */
    public SurfEditRequest2(String taskId, String username,
                           String siteName, String url, String surfIcon, String userInfo, String phoneInfo, String serverUrl){
        this.username = username;
        this.siteName = siteName;
        this.url = url;
        this.taskId = taskId;
        this.surfIcon = surfIcon;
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
     * Without a network the error listener is told "noNetwork" at once and nothing is retried.
     */
    public void sendRequest(){
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            sendTask = new SendTask();
            sendTask.execute();
        }else{
            if(errorListener!=null){
                // get() returns the listener, since the field still holds it strongly.
                final SoftReference<ErrorListener> err = new SoftReference(this.errorListener);
                err.get().onError("noNetwork");
            }
        }
    }

    /**
     * cancel(true) makes AsyncTask call onCancelled instead of onPostExecute; removing callbacks
     * discards a queued resend.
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
        {"action":"set_surf_edit",
        "lorlario":{
        "task_id":任务id,
        "username":用户名,
        "sitename":网站名称,
        "url":网站网址,
        "surf_icon":头像链接
        }}**/
    private String buildSurfEditMessage(String taskId, String username, String siteName,String url,
                                      String surfIcon, String userInfo, String phoneInfo, String serverUrl){

        /*根据参数构建转发消息*/
        String msg;
        // Five content fields plus userInfo and phoneInfo go into "lorlario"; only the last two
        // feed md5_key, so changing the site data does not change the key.
        JSONObject lorlario = new JSONObject();
        try {
            lorlario.put("task_id",taskId);
            lorlario.put("username",username);
            lorlario.put("sitename",siteName);
            lorlario.put("url",url);
            lorlario.put("surf_icon",surfIcon);
            lorlario.put("user_info",userInfo);
            lorlario.put("phone_info",phoneInfo);

            // The key is the same on every attempt, because its three inputs are fixed.
            String key = ProtocolUtil.md5Of3(userInfo,phoneInfo,"YOUR_MD5_SALT");
            lorlario.put("md5_key",key);

            JSONObject json = new JSONObject();
            json.put("action",ACTION);
            json.put("lorlario",lorlario);
            Logger.debug(TAG,ACTION+" String="+json.toString());
            Logger.debug(TAG,ACTION+" url="+serverUrl);
            // Blocking request to serverUrl, made only from doInBackground.
            msg = ProtocolUtil.requestAndDecode(json.toString(),serverUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG,ACTION+" msg Exception"+e.getMessage());
            msg = "Send Message Error!";
        }

        return msg;
    }

    /**
     * Each attempt runs the request in the background and decides on its reply on the main thread.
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
        /**
         * Reads the outer instance's fields when the task runs, so each resend sends the values
         * stored at construction.
         */
        protected String runInBackground(Void... params) {
            final String msgStr = buildSurfEditMessage(SurfEditRequest2.this.taskId,SurfEditRequest2.this.username,
                    SurfEditRequest2.this.siteName,SurfEditRequest2.this.url, SurfEditRequest2.this.surfIcon,
                    SurfEditRequest2.this.userInfo,SurfEditRequest2.this.phoneInfo,SurfEditRequest2.this.serverUrl);
            return msgStr;
        }
        protected void handleResponse(String result) {
            super.onPostExecute(result);

            // Counts every reply, including successes and server errors, not only those that
            // trigger a resend; the sixth reply needing a resend brings it to 6 and stops
            // retrying.
            retryCount++;

            // An empty or null reply skips all resend tests and goes straight to parsing.
            if(!TextUtils.isEmpty(result)) {
                // return.code is read as an int from the raw text; -1 is a resend trigger.
                int code = JsonHelper.getNestedInt(result, "return", "code");
                Logger.debug(TAG, "code=" + String.valueOf(code));
                // Gathers the individual conditions below into one flag for the limit test.
                boolean needResend = code == -1
                        || result.equals("No address associated with hostname") || result.contains("MySQL")
                        || !result.contains("action") || result.contains("Send Message Error!");
                // After five attempts (one send plus five resends), a response that would be resent
                // ends with "sendError".
                if (5 < retryCount && needResend) {
                    Logger.debug(TAG, "重发失败.......提示用户信息发送失败");
                    // Without an error listener nothing is reported, but the return still ends the
                    // retries.
                    if (SurfEditRequest2.this.errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        final SoftReference<ErrorListener> err = new SoftReference(SurfEditRequest2.this.errorListener);
                        err.get().onError("sendError");
                    }
                    return;
                }

                // Each of the four checks posts the same one-second resend and returns.
                if (code == -1) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                // An exact match on the first text and a substring match on "MySQL".
                if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                // A substring test on the whole reply text, so any reply without "action" anywhere
                // is resent.
                if (!result.contains("action")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;
                }
                // The text buildSurfEditMessage returns when it throws.
                if (result.contains("Send Message Error!")) {
                    handler.postDelayed(retryRunnable, 1000);
                    return;

                }
            }

            // Reached by a reply that passed every check, or by an empty one.
            String action = JsonHelper.getStringField(result, "action");
            String returnStr = JsonHelper.getStringField(result, "return");
            Logger.debug(TAG, "return=" + returnStr);
            if (action.equals(ACTION)){
                // Compared as text: only "200" counts as success, and any other value is sent to
                // onError with the return text.
                String isSuccess = JsonHelper.getStringField(returnStr, "code");
                if("200".equals(isSuccess)){
                    if(SurfEditRequest2.this.successListener!=null){
                        // Clearing the handler first stops any queued resend from firing after the
                        // final callback.
                        if(handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        final SoftReference<SuccessListener> suc = new SoftReference(SurfEditRequest2.this.successListener);
                        suc.get().onSuccess(returnStr);
                    }
                }else{
                    if(SurfEditRequest2.this.errorListener!=null){
                        if(handler!=null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        final SoftReference<ErrorListener> err = new SoftReference(SurfEditRequest2.this.errorListener);
                        err.get().onError(returnStr);
                    }
                }
            }else{
                // A reply naming another action is also reported through onError with its return
                // text.
                if(SurfEditRequest2.this.errorListener!=null){
                    if(handler!=null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    final SoftReference<ErrorListener> err = new SoftReference(SurfEditRequest2.this.errorListener);
                    err.get().onError(returnStr);
                }
            }
        }
    }

}
