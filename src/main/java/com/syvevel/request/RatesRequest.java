/*
 * Fetches rates data with no per-user parameters and hands the "body" of a successful reply to an
 * optional listener. startRequest checks connectivity and runs a RatesTask. doInBackground calls
 * pushService.getRates, and onPostExecute decides between success, failure and a retry through
 * retryRunnable on the handler. Retries are posted with no delay. Empty replies are capped by
 * retryCount, but error-marker replies are not.
 */
package com.syvevel.request;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.json.JsonHelper;
import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class RatesRequest {
    private String logTag = "GetRatesAsync";
    /**
     * Counts every result, including successes, and is never reset.
     */
    private int retryCount = 0;
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.i("resend msg...");
            startRequest();
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
    private Handler handler;
    private RatesTask task;
    private SuccessListener successListener;
    private FailureListener failureListener;

    public interface SuccessListener {
        void onSuccess(String result);
    }

    public interface FailureListener {
        void onFailure(String msg);
    }

    public RatesRequest() {
        // The Handler binds to the constructing thread's Looper, so build this object on a thread
        // that has one.
        handler = new Handler();
    }


    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    public void startRequest() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new RatesTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * Cancels only the latest task; a retryRunnable already posted stays queued.
     */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class RatesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return pushService.getRates();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            retryCount++;
            if (!TextUtils.isEmpty(result)) {
                // An error-marker reply is reposted at once without checking retryCount. It still
                // adds to the count, but the count never stops this path.
                if (result.contains("SEND_MSG_ERROR")) {
                    handler.post(retryRunnable);
                } else {
                    try {
                        String content = JsonHelper.getString2(result, "return");
                        // The status sits in the nested "return" JSON. A code of "200" yields its
                        // "body" field, and anything else yields its "msg" field.
                        String code = JsonHelper.getString2(content, "code");
                        if (code.equals("200")) {
                            if (successListener != null) {
                                successListener.onSuccess(JsonHelper.getString2(content, "body"));
                            }
                        } else {
                            if (failureListener != null) {
                                failureListener.onFailure(JsonHelper.getString2(content, "msg"));
                            }
                        }
                    } catch (Exception e) {
                        // Any exception thrown while reading the reply is only logged, and neither
                        // listener is called.
                        Log.e(logTag, e.toString());
                    }
                }
            } else {
                // Example: on a fresh object, empty or null replies take retryCount to 1 through
                // 5, and each reposts immediately. The sixth, at 6, reports "sendError".
                if (retryCount > 5) {
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                    }
                } else {
                    if (handler != null) {
                        handler.post(retryRunnable);
                    }
                }
            }
        }
    }
}
