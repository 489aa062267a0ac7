/*
 * Fetches an emoji URL from the server on a background thread and reports the reply's return field
 * to optional success or error listeners. send() checks connectivity and starts a new LoadTask,
 * whose background step calls ApiClient.getEmojiUrl with the four stored strings in order.
 * onPostExecute runs on the main thread and either settles the result or posts resendTask for a
 * SEND_MSG_ERROR reply. The shared retryCount caps how many resends the object makes.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class EmojiUrlRequest {

    private LoadTask loadTask;
    private Handler handler;
    /**
     * Raised once per reply of any kind and never reset in this class. Because it is public, a
     * caller can read it or set it back to 0.
     */
    public int retryCount;
    private String arg1;
    private String arg2;
    private String arg3;
    private String arg4;
    private SuccessListener successListener;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    private ErrorListener errorListener;

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private ApiClient server;
    private static final String tag = "GetEmojiUrlAsync";

    public EmojiUrlRequest(String arg1, String arg2, String arg3, String arg4) {
        server = YjbApplication.getInstance().getBaiduPush();
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        // Created on the constructing thread's Looper, which that thread must have; resends are
        // delivered there.
        handler = new Handler();
    }


    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
            // When offline, send() only toasts, so the missed resend is reported to the error
            // listener as "sendError".
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadTask = new LoadTask();
            // A new task per call, since an AsyncTask instance executes only once.
            loadTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }


    public void cancel() {
        if (loadTask != null) {
            // cancel(true) may interrupt the background call; onPostExecute is then skipped and no
            // listener fires.
            loadTask.cancel(true);
        }
    }

    class LoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "get_emoji_url jsonString=" + jsonString);
            retryCount++;
            // Null or empty replies are parsed, not resent; only a reply containing SEND_MSG_ERROR
            // is resent.
            if (TextUtils.isEmpty(jsonString) || !jsonString.contains("SEND_MSG_ERROR")) {
                String action = JsonHelper.getString2(jsonString, "action");
                String json = JsonHelper.getString2(jsonString, "return");
                Log.e(tag, "return=" + json);
                // Succeeds only when action equals get_emoji_url and the return object's code is
                // "200"; other replies send the return string to onError.
                if ((action.equals("get_emoji_url")) &&
                        ("200".equals(JsonHelper.getString2(json, "code")))) {
                    if (successListener != null) {
                        successListener.onSuccess(json);
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onError(json);
                    }
                }
            } else {
                // Starting from 0, five SEND_MSG_ERROR replies in a row each resend after 1000 ms;
                // the sixth makes retryCount 6 and reports "sendError".
                if (retryCount > 5) {
                    Log.e(tag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                } else {
                    handler.postDelayed(resendTask, 1000);
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetch(params);
        }

        protected String fetch(Void... params) {
            String s = server.getEmojiUrl(arg1, arg2,arg3,arg4);
            return s;
        }
    }

    public interface SuccessListener {
        void onSuccess(String json);
    }

    public interface ErrorListener {
        void onError(String json);
    }
}
