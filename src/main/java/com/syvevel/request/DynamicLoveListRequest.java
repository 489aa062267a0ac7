/*
 * Fetches the dynamic love list from the server on a background thread and reports the reply's
 * return field to optional success or error listeners. send() checks connectivity and starts a new
 * LoadTask, which passes the seven stored strings in order to ApiClient.getDynamicLoveList.
 * onPostExecute on the main thread either settles the result or posts resendTask. When offline,
 * send() itself reports "noNetwork", so first sends and resends fail the same way.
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

public class DynamicLoveListRequest {

    private LoadTask loadTask;
    /**
     * Same tag text as HotDynamicListRequest's, so filtering logs by tag shows both.
     */
    private String tag = "GetHotDynamicListAsync";
    /**
     * Raised on every reply, successful or not, and never reset, so all attempts on this object
     * share one limit.
     */
    private int retryCount = 0;
    private Handler handler;
    private String arg1;
    private String arg2;
    private String arg3;
    private String arg4;
    private String arg5;
    private String arg6;
    private String arg7;
    private SuccessListener successListener;

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    private ErrorListener errorListener;

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private ApiClient server;

    public DynamicLoveListRequest(String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        server = YjbApplication.getInstance().getBaiduPush();
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        this.arg7 = arg7;
        // Bound to the Looper of the thread running the constructor, which must have one; resends
        // are posted there.
        handler = new Handler();
    }


    /**
     * No separate offline report is needed here, because send() already calls onError("noNetwork")
     * when the network is down.
     */
    Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
        }
    };

    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadTask = new LoadTask();
            loadTask.execute();
        } else {
            // The error listener hears "noNetwork" before the toast appears; no task is started.
            if (errorListener != null) {
                errorListener.onError("noNetwork");
            }
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }


    public void cancel() {
        if (loadTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so neither listener is told about this
            // attempt.
            loadTask.cancel(true);
        }
    }

    class LoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.warnTagged(tag, "GetDynamicLoveListAsync jsonString="+jsonString);
            retryCount++;
            // Null or empty replies go to parsing, not to a resend.
            if (TextUtils.isEmpty(jsonString) || !jsonString.contains("SEND_MSG_ERROR")) {
                String action = JsonHelper.getString2(jsonString, "action");
                String json = JsonHelper.getString2(jsonString, "return");
                Log.e(tag, "return="+json);
                // A reply counts as success only when action is get_dynamic_love_list and the
                // return object's code is the string "200"; otherwise its return string goes to
                // onError.
                if ((action.equals("get_dynamic_love_list")) &&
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
                // From zero, SEND_MSG_ERROR replies 1 to 5 each schedule a resend 1000 ms later,
                // and the sixth reply makes the count 6 and reports "sendError".
                if (retryCount > 5) {
                    Log.e(tag,"重发失败......提示用户信息发送失败");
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
            String s = server.getDynamicLoveList(arg1, arg2, arg3, arg4, arg5,arg6,arg7);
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
