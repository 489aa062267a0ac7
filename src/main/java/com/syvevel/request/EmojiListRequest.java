/*
 * Loads an emoji list from the server on a background thread and passes the reply's return field
 * to optional success or error listeners. send() checks connectivity and starts a new LoadTask,
 * whose background step calls ApiClient.getEmojiList with the five stored strings in order.
 * onPostExecute on the main thread either reports the outcome or, for a SEND_MSG_ERROR reply,
 * posts resendTask to call send() again after 1000 ms. retryCount is kept per object across all
 * attempts.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class EmojiListRequest {

    private LoadTask loadTask;
    private Handler handler;
    /**
     * Starts at 0 and is raised on every reply, not only errors. Nothing here resets it, but being
     * public, a caller can set it back to 0 to restore the five resends.
     */
    public int retryCount;
    private String arg1;
    private String arg2;
    private String arg3;
    private String arg4;
    private String arg5;
    private SuccessListener successListener;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    private ErrorListener errorListener;

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private ApiClient server;
    private static final String tag = "GetEmojiListAsync";

    public EmojiListRequest(String arg1, String arg2, String arg3, String arg4, String arg5) {
        server = YjbApplication.getInstance().getBaiduPush();
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        // Needs a Looper on the constructing thread, normally the main thread, where delayed
        // resends will run.
        handler = new Handler();
    }


    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
            // When offline, send() only shows a toast, so this line tells the error listener
            // "sendError" for the resend that did not start.
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // Each call builds a new task because an AsyncTask can run only once.
            loadTask = new LoadTask();
            loadTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }


    public void cancel() {
        if (loadTask != null) {
            // A cancelled task skips onPostExecute, so neither listener is called for it.
            loadTask.cancel(true);
        }
    }

    class LoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "get_emoji_list jsonString=" + jsonString);
            retryCount++;
            // A null or empty reply is parsed rather than retried; only text containing
            // SEND_MSG_ERROR leads to a resend.
            if (TextUtils.isEmpty(jsonString) || !jsonString.contains("SEND_MSG_ERROR")) {
                String action = JsonHelper.getString2(jsonString, "action");
                String json = JsonHelper.getString2(jsonString, "return");
                Logger.info(tag, "return=" + json);
                // Requires action get_emoji_list and a return object with code "200"; any other
                // reply passes its return string to onError.
                if ((action.equals("get_emoji_list")) &&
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
                // With a fresh object and only error replies, counts 1 to 5 each post a resend and
                // the sixth reply (count 6) reports "sendError".
                if (retryCount > 5) {
                    Logger.info(tag, "重发失败......提示用户信息发送失败");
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
            String s = server.getEmojiList(arg1, arg2,arg3,arg4,arg5);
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
