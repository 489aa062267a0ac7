/*
 * Sends an add-bank-info call to the server on a background thread and reports the result to
 * optional success and error listeners. It resends when the reply contains SEND_MSG_ERROR. send()
 * checks connectivity and starts a new LoadTask, whose background step passes the eleven stored
 * strings in order to ApiClient.addBankInfo. onPostExecute runs on the main thread and either
 * passes the reply's return field to a listener or posts resendTask, which calls send() again. One
 * retryCount per object is shared by every attempt and limits the resends.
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

public class BankInfoRequest {

    private LoadTask loadTask;
    private Handler handler;
    /**
     * Counts every reply that reaches onPostExecute, not only errors, and is never reset. Earlier
     * replies on the same object therefore use up resends.
     */
    public int retryCount;
    private String arg1;
    private String arg2;
    private String arg3;
    private String arg4;
    private String arg5;
    private String arg6;
    private String arg7;
    private String arg8;
    private String arg9;
    private String arg10;
    private String arg11;
    private String tag = "AddBankInfoAsync";
    private SuccessListener successListener;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    private ErrorListener errorListener;

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private ApiClient server;

    public BankInfoRequest(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9, String arg10,String arg11) {
        server = YjbApplication.getInstance().getBaiduPush();
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        this.arg7 = arg7;
        this.arg8 = arg8;
        this.arg9 = arg9;
        this.arg10 = arg10;
        this.arg11 = arg11;
        // Bound to the Looper of the constructing thread, so construct on a thread that has one,
        // normally the main thread; resends run on that thread.
        handler = new Handler();
    }


    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
            // When offline, send() only shows a toast, so this line reports the failed resend to
            // the error listener as "sendError".
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };

    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // A new task is made on each call because an AsyncTask instance can run only once.
            loadTask = new LoadTask();
            loadTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }


    public void cancel() {
        if (loadTask != null) {
            // After cancel(true), AsyncTask skips onPostExecute, so neither listener hears about
            // this attempt.
            loadTask.cancel(true);
        }
    }

    class LoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "AddBankInfoAsync jsonString=" + jsonString);
            retryCount++;
            // A null or empty reply takes this parse path, not the retry path; only a reply
            // containing SEND_MSG_ERROR is retried.
            if (TextUtils.isEmpty(jsonString) || !jsonString.contains("SEND_MSG_ERROR")) {
                String action = JsonHelper.getString2(jsonString, "action");
                String json = JsonHelper.getString2(jsonString, "return");
                Logger.info(tag, "return=" + json);
                // Success needs the action add_bank_info and a return object whose code is the
                // string "200". With the right action but code "500", the return string goes to
                // onError instead.
                if ((action.equals("add_bank_info")) &&
                        ("200".equals(JsonHelper.getString2(json, "code")))) {
                    if (successListener != null) {
                        successListener.onSuccess(json);
                    }
                } else {
                    if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(resendTask, 100);
                    } else {
                        if (errorListener != null) {
                            errorListener.onError(json);
                        }
                    }
                }
            } else {
                // With a fresh object, the first SEND_MSG_ERROR reply makes retryCount 1 and
                // schedules a resend after 1000 ms. Five such replies in a row give five resends,
                // and the sixth makes the count 6 and reports "sendError".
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
            String s = server.addBankInfo(arg1, arg2,arg3,arg4,arg5,arg6,arg7,arg8,arg9,arg10,arg11);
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
