/*
 * Sends one set-sign call to the server on a background thread and reports the parsed outcome to
 * optional success and error listeners. send() checks connectivity, then starts a fresh SendTask
 * whose doInBackground makes the blocking ApiClient call; onPostExecute then passes the raw reply
 * to handleResult on the main thread. A reply containing SEND_MSG_ERROR is resent through
 * retryRunnable on the handler one second later. retryCount is shared across attempts, so one
 * instance tracks a whole send-and-retry sequence. Listeners must be set before the reply arrives
 * for the outcome to reach them.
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

public class SetSignAsynckRequest {
    private String requestArg1;
    private String requestArg2;
    private String requestArg3;
    private String requestArg4;
    private String requestArg5;
    /**
     * Fetched once when the object is built, so every attempt, including each retry, goes through
     * this same client.
     */
    private ApiClient serverApi = YjbApplication.getInstance().getBaiduPush();
    private SendTask sendTask;

    private SuccessCallback successListener;
    private ErrorCallback errorListener;
    /**
     * Counts replies, not failures: it rises on every result, including a success, and nothing
     * resets it, so a second send() on the same object starts from the earlier count.
     */
    private int retryCount = 0;
    private Handler handler;
    private String logTag = "SetSignAsynck";
    /**
     * Runs a resend on the handler's thread. If the network is gone by then, send() only shows the
     * toast, and no listener is told.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
        }
    };

    public SetSignAsynckRequest(String arg1, String arg2, String arg3, String arg4, String arg5) {
        this.requestArg1 = arg1;
        this.requestArg2 = arg2;
        this.requestArg3 = arg3;
        this.requestArg4 = arg4;
        this.requestArg5 = arg5;
        // new Handler() binds to the looper of the thread running the constructor, so the object
        // must be built on a thread with a looper, normally the main thread, where retries will
        // then run.
        this.handler = new Handler();
    }

    public interface SuccessCallback {
        void onSuccess(String jsonString);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    public void setSuccessListener(SuccessCallback listener) {
        this.successListener = listener;
    }

    public void setErrorListener(ErrorCallback listener) {
        this.errorListener = listener;
    }

    /**
     * With no network only a long toast is shown and neither listener runs. A new SendTask is made
     * each time because an AsyncTask instance can execute only once.
     */
    public void send() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            sendTask = new SendTask();
            sendTask.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Stops only the task started by the latest send(). A cancelled AsyncTask skips onPostExecute,
     * so neither listener hears of it. A retry already waiting on the handler is not removed here.
     */
    public void cancel() {
        if (sendTask != null) {
            sendTask.cancel(true);
        }
    }


    class SendTask extends AsyncTask<Void, Double, String> {

        @Override
        protected String doInBackground(Void... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            handleResult(jsonString);
        }

        protected String doRequest(Void... params) {
            // The server call takes this constant as its fifth argument, between requestArg4 and
            // requestArg5.
            String fixedParam = "YOUR_SIGN_KEY";
            return serverApi.setSignWithKey(requestArg1, requestArg2, requestArg3, requestArg4, fixedParam, requestArg5);
        }

        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            LogUtils.info(" setSignAsynck result:" + jsonString);
            retryCount++;
            // Trace: the first reply containing SEND_MSG_ERROR makes retryCount 1 and schedules a
            // resend; replies 2 to 5 do the same; the sixth such reply makes it 6, which exceeds
            // 5, so "sendError" is reported instead.
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (retryCount > 5) { // 最多发送6次
                    Logger.log(logTag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null) {
                        errorListener.onError("sendError");
                    }
                } else {
                    handler.postDelayed(retryRunnable, 1000);
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnObj = JsonHelper.getString2(jsonString, "return");
                Logger.log(logTag, "return=" + returnObj);
                // Success needs both action equal to set_sign and a code of "200" inside the
                // return object; writing "200".equals tolerates a missing code. The success
                // listener gets the return object string, not the whole reply.
                if (action.equals("set_sign") && "200".equals(JsonHelper.getString2(returnObj, "code"))) {
                    if (successListener != null) {
                        successListener.onSuccess(returnObj);
                    }
                } else {
                    if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
                        handler.postDelayed(retryRunnable, 100);
                    } else {
                        if (errorListener != null) {
                            errorListener.onError(returnObj);
                        }
                    }

                }

            }
        }
    }
}
