/*
 * Runs one add-user-emoji call with five string arguments on a background AsyncTask and passes the
 * parsed reply to two optional callbacks. sendRequest starts a task with no connectivity check.
 * When a reply contains SEND_MSG_ERROR, onPostExecute posts resendRunnable on the handler to
 * resend a second later. Before handing a final result to a non-null callback, it drops all
 * pending posts and sets the handler to null.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;

import com.json.JsonHelper;
import com.log.Logger;

import java.lang.ref.SoftReference;

public class AddUserEmojiListRequest {
    /**
     * Public and never reset; each completed task adds one, so it spans resends.
     */
    public int attemptCount;
    private static final String TAG = "AddUserEmojiListAsync";
    private AddUserEmojiListSuccessCallback successCallback;
    private AddUserEmojiListErrorCallback errorCallback;
    private AddUserEmojiListTask task;
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            sendRequest();
        }
    };
    private ApiClient server = YjbApplication.getInstance().getBaiduPush();
    private String requestArg1, requestArg2, requestArg3, requestArg4, requestArg5;
    /**
     * Created on the constructing thread, whose Looper must exist. It is set to null once a final
     * result reaches a callback.
     */
    private Handler handler;

    public void setSuccessCallback(AddUserEmojiListSuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setErrorCallback(AddUserEmojiListErrorCallback callback) {
        this.errorCallback = callback;
    }

    public AddUserEmojiListRequest(String arg1, String arg2, String arg3, String arg4, String arg5) {
        requestArg1 = arg1;
        requestArg2 = arg2;
        requestArg3 = arg3;
        requestArg4 = arg4;
        requestArg5 = arg5;
        handler = new Handler();
    }

    public void sendRequest() {
        // A new task is built each call because an AsyncTask runs only once.
        task = new AddUserEmojiListTask();
        task.execute();
    }

    public void cancel() {
        if (task != null)
            task.cancel(true);
    }

    class  AddUserEmojiListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return server.addUserEmoji(requestArg1,requestArg2,requestArg3, requestArg4, requestArg5);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(TAG, "get_user_emoji jsonString=" + jsonString);
            attemptCount++;
            // An empty or null reply skips the retry branch and is parsed like any other.
            if (TextUtils.isEmpty(jsonString) || !jsonString.contains("SEND_MSG_ERROR")) {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnArgs = JsonHelper.getString2(jsonString, "return");
                Logger.log(TAG, "return=" + returnArgs);
                // Success needs the add_user_emoji action and code 200 inside the return object.
                // Otherwise the raw return string goes to the error callback.
                if (action.equals("add_user_emoji") && "200".equals(JsonHelper.getString2(returnArgs, "code"))) {
                    if (successCallback != null) {
                        if (handler != null) {
                            // Passing null removes every pending post on this handler, including a
                            // queued resendRunnable, so no resend follows the result.
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        // The field still holds the callback strongly, so get() returns it at
                        // once.
                        SoftReference<AddUserEmojiListSuccessCallback> softReference = new SoftReference<AddUserEmojiListSuccessCallback>(successCallback);
                        softReference.get().onSuccess(returnArgs);
                    }
                } else {//其他异常
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<AddUserEmojiListErrorCallback> pointer = new SoftReference<AddUserEmojiListErrorCallback>(errorCallback);
                        pointer.get().onError(returnArgs);
                    }
                }

            } else {
                //服务端异常  Trying to resending
                if (attemptCount > 5) {
                    Logger.log(TAG, "重发失败......提示用户信息发送失败");
                    if (errorCallback != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        SoftReference<AddUserEmojiListErrorCallback> pointer = new SoftReference<AddUserEmojiListErrorCallback>(errorCallback);
                        pointer.get().onError("sendError");  //服务端异常，重发超出限制次数
                    }
                } else {
                    // Worked count: marker replies one to five reach here and resend after 1000
                    // ms. The sixth makes the count 6 and takes the branch above.
                    handler.postDelayed(resendRunnable, 1000);  //隔一秒发送
                }
            }
        }
    }

    public interface AddUserEmojiListSuccessCallback {
        public void onSuccess(String result);
    }

    public interface AddUserEmojiListErrorCallback {
        public void onError(String error);
    }
}
