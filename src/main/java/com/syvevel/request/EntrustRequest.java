/*
 * Requests entrust data from the server on a background thread and reports the reply's return
 * field to optional success or error listeners. send() checks connectivity and starts a new
 * LoadTask, which calls ApiClient.getEntrust with the four stored strings in order. onPostExecute
 * on the main thread either settles the outcome or posts resendTask to call send() again.
 * retryCount lives on the object and limits resends across all attempts.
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

public class EntrustRequest {

    private LoadTask loadTask;
    private String tag = "GetEntrustAsync";
    /**
     * Raised on every reply, whatever its content, and never reset. Earlier replies on this object
     * therefore leave fewer resends for later ones.
     */
    private int retryCount = 0;
    private Handler handler;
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

    public EntrustRequest(String arg1, String arg2, String arg3, String arg4) {
        server = YjbApplication.getInstance().getBaiduPush();
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        // Tied to the constructing thread's Looper, which must exist; resends run on that thread.
        handler = new Handler();
    }


    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
            // Offline, send() only shows a toast, so here the failed resend reaches the error
            // listener as "sendError".
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // A fresh task each time, because an AsyncTask cannot be executed again.
            loadTask = new LoadTask();
            loadTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }


    public void cancel() {
        if (loadTask != null) {
            loadTask.cancel(true);
            // Cleared so that repeated cancel() calls do nothing; the cancelled task skips
            // onPostExecute, so no listener is told.
            loadTask = null;
        }
    }

    class LoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            Logger.info(tag, "GetEntrustAsync jsonString=" + jsonString);
            retryCount++;
            // A null or empty reply goes to parsing instead of a resend.
            if (TextUtils.isEmpty(jsonString) || !jsonString.contains("SEND_MSG_ERROR")) {
                String action = JsonHelper.getString2(jsonString, "action");
                String json = JsonHelper.getString2(jsonString, "return");
                Logger.info(tag, "return=" + json);
                // Success needs action get_entrust plus a return object with code "200"; anything
                // else passes the return string to onError.
                if ((action.equals("get_entrust")) &&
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
                // On a fresh object, SEND_MSG_ERROR replies 1 to 5 each schedule a resend after
                // 1000 ms, and reply 6 gives count 6 and reports "sendError".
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
            String s = server.getEntrust(arg1, arg2,arg3,arg4);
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
