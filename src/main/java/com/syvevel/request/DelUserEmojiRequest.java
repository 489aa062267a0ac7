/*
 * Sends a delete-user-emoji call, with a list of strings plus four strings, through the
 * application's ApiClient on a background AsyncTask, and reports to a success or error listener on
 * the UI thread. handleResponse sorts each reply. A reply containing SEND_MSG_ERROR is resent
 * after one second. Other non-empty replies are resent after five seconds when the nested return
 * code reads -1, the text mentions a hostname or MySQL error, or it lacks "action". Every resend
 * runs resendRunnable on the handler and shares retryCount, which rises once per reply and once
 * more in the five-second branches. resendRunnable only calls send(), so being offline gives a
 * toast and no listener call.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * @title : 删除自定义表情
 */
public class DelUserEmojiRequest {
    private String tag = "DelCollectionAsync";
    private DelUserEmojiSuccessListener successListener;
    private DelUserEmojiErrorListener errorListener;
    private DelUserEmojiTask task;
    /**
     * Starts at Java's default 0 and is never reset.
     */
    private int retryCount;
    /**
     * Runs on the handler's thread. Nothing here calls a listener, so an offline resend ends with
     * only the toast from send().
     */
    Runnable resendRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
        }
    };
    private ApiClient serverApi;
    /**
     * Stored by reference and passed as-is to ApiClient.delUserEmoji when the task runs.
     */
    private ArrayList<String> info1;
    private String info2;
    private String info3;
    private String info4;
    private String info5;
    private  Handler handler;

    public DelUserEmojiRequest(ArrayList<String> info1,String info2,String info3,String info4,String info5){
        serverApi = YjbApplication.getInstance().getBaiduPush();
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;
        this.info5 = info5;

        // Bound to the constructing thread's Looper. It is set to null after a final "sendError"
        // with a listener set.
        handler = new Handler();
    }
    public void setSuccessListener(DelUserEmojiSuccessListener successListener){
      this.successListener = successListener;
    }

    public void setErrorListener(DelUserEmojiErrorListener errorListener){
            this.errorListener = errorListener;
    }

    /**
     * Makes a new task per call, because an AsyncTask executes once. Offline, no listener is
     * called from here.
     */
    public void send(){
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            task = new DelUserEmojiTask();
            task.execute();
        }else{
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }
    /**
     * The cancelled task gets onCancelled instead of onPostExecute, so handleResponse is skipped;
     * clearing the field makes repeat calls do nothing.
     */
    public void cancel(){
        if(task != null){
            task.cancel(true);
            task = null;
        }
    }
    public interface DelUserEmojiSuccessListener{
        void  onResult(String collectionResponse);
    }
    public interface DelUserEmojiErrorListener{
        void  onResult(String errorResponse);
    }


    class DelUserEmojiTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return requestServer(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String requestServer(Void... params) {
            return serverApi.delUserEmoji(info1,info2,info3,info4,info5);
        }

        /**
         * Runs on the UI thread. The first test handles SEND_MSG_ERROR replies alone with a
         * one-second resend; the block below sorts the other non-empty replies.
         */
        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "del_collection jsonString=" + jsonString);
            retryCount = retryCount+1;
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                // Sixth handled reply: retryCount reaches 6 here and "sendError" is reported.
                if (retryCount > 5) {
                    //重发超过5次仍未成功，提示用户信息发送失败
                    Log.e(tag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onResult("sendError");
                    }
                } else {
                    //1秒后重发
                    handler.postDelayed(resendRunnable, 1 * 1000);
                }
            } else {
                if(!TextUtils.isEmpty(jsonString)){
                    // Reads "code" inside the "return" value. The branches below treat -1 as a
                    // code that could not be read.
                    int code = JsonHelper.getNestedInt(jsonString, "return", "code");
                    Logger.log(tag, "code=" + String.valueOf(code));
                    // True for each reply the branches below would resend, so the cap test that
                    // follows covers all of them.
                    boolean needResend = -1 == code
                            || jsonString.contains("No address associated with hostname") ||jsonString.contains("MySQL")
                            || !jsonString.contains("action") || jsonString.contains("SEND_MSG_ERROR");
                    // After five attempts, a reply that would be resent ends with "sendError".
                    if (retryCount > 5 && needResend) {
                        //重发超过5次仍未成功，提示用户信息发送失败
                        Logger.log(tag, "重发失败.......提示用户信息发送失败");
                        if (errorListener != null) {
                            if (handler != null) {
                                // Clears pending resends before the final error, so no send() runs
                                // after it.
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            // The errorListener field still holds the listener strongly, so get()
                            // returns it.
                            SoftReference<DelUserEmojiErrorListener> errorListenerHardReference = new SoftReference<DelUserEmojiErrorListener>(errorListener);
                            errorListenerHardReference.get().onResult("sendError");
                        }
                        // Returning skips the action and return parsing below.
                        return;
                    } else if (-1 == code) {
                        //解析不到返回码，5秒后重发
                        retryCount++;
                        Logger.log(tag, "json 解码错误，解码不到整形数据.可能的原因：解码的是字符串，如无法解析域名，或SQLite error");
                        // Worked count: replies that keep landing in these five-second branches
                        // raise retryCount by two each (0 to 2, 2 to 4, 4 to 6). The fourth reply
                        // makes it 7, meets the cap test above and ends with "sendError", so there
                        // are at most three resends.
                        handler.postDelayed(resendRunnable, 5000);
                        return;
                    } else if (jsonString.contains("No address associated with hostname") ||jsonString.contains("MySQL"))  {
                        //域名解析或数据库出错，5秒后重发
                        retryCount++;
                        // The same five-second resend is used when the reply text names a
                        // hostname-resolution or MySQL error.
                        handler.postDelayed(resendRunnable, 5000);
                        return;
                    } else if(!jsonString.contains("action")){
                        retryCount++;
                        // A reply without the text "action" is resent after five seconds rather
                        // than parsed.
                        handler.postDelayed(resendRunnable, 5000);
                        return;
                    }else if(jsonString.contains("SEND_MSG_ERROR")){
                        retryCount++;
                        handler.postDelayed(resendRunnable, 1000);
                        return;

                    }
                }
                // Reached by empty replies and by non-empty ones with a readable code, an "action"
                // and none of the error texts above.
                String action = JsonHelper.getJsonValue(jsonString, "action");
                String response = JsonHelper.getJsonValue(jsonString, "return");
                Log.e(tag, "return=" + response);
                // Success needs action "del_user_emoji" and code "200" inside "return". Otherwise
                // the "return" value goes to the error listener.
                if (action.equals("del_user_emoji") && "200".equals(JsonHelper.getJsonValue(response, "code"))) {
                    if (successListener != null) {
                        successListener.onResult(response);
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onResult(response);
                    }
                }
            }
        }

    }




}
