/*
 * Downloads exchange rates from a fixed public URL with a background RateTask and passes the entry
 * whose code is CNY to the success listener. The task type is the AsyncTask from
 * com.tools.ThreadPools, and the request goes through HttpUtils.httpGet. An empty reply, or one
 * with an empty "data" field, is retried at once through retryTask on the handler and counted by
 * retryCount. An empty array reports "sendError" without a retry.
 */
package com.syvevel.request;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.http.HttpUtils;
import com.json.JsonHelper;
import com.tools.ThreadPools.AsyncTask;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RateLoader {
    private String tag = "GetRatesAsync";
    /**
     * Incremented on every reply, successful or not, and nothing resets it.
     */
    private int retryCount = 0;
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            fetch();
        }
    };
    private Handler handler;
    private SuccessListener successListener;
    private FailureListener failureListener;
    private RateTask task;

    public RateLoader() {
        // The handler binds to the constructing thread's Looper; retries are posted there.
        handler = new Handler();
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    /**
     * Each call makes a new RateTask, so every retry sends a fresh request.
     */
    public void fetch() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new RateTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    public void cancelFetch() {
        if (task != null) {
            task.cancel(true);
        }
    }

    class RateTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The raw response body goes unchanged to onPostExecute.
            return HttpUtils.httpGet("https://bitpay.com/rates");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Trace: empty replies at counts 1 to 5 post a resend with no delay, and the sixth
            // reports "sendError" to the failure listener if one is set.
            retryCount++;
            if (TextUtils.isEmpty(s) || JsonHelper.getStringField(s, "data").equals("")) {
                if (retryCount > 5) {
                    if (failureListener != null) {
                        failureListener.onFailure("sendError");
                        return;
                    }
                } else {
                    if (handler != null)
                        handler.post(retryTask);
                    return;
                }
            } else {
                try {
                    // Scans every entry and calls onSuccess for each one whose code matches CNY,
                    // ignoring case, passing that entry's JSON; if none matches, no listener is
                    // called.
                    JSONArray jsonArray = JsonHelper.getJsonArray(s, "data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String code = obj.getString("code");
                            if (code.equalsIgnoreCase("CNY")) {
                                if (successListener != null) {
                                    successListener.onSuccess(obj.toString());
                                }
                            }
                        }
                    } else {
                        // An empty or missing array is reported as failure, without a resend.
                        if (failureListener != null) {
                            failureListener.onFailure("sendError");
                        }
                    }

                } catch (Exception e) {
                    // A parse error, such as an entry without "code", is only logged; neither
                    // listener hears of it.
                    Log.e(tag, e.toString());
                }
            }
        }
    }

    public interface SuccessListener {
        void onSuccess(String jsonString);
    }

    public interface FailureListener {
        void onFailure(String jsonString);
    }
}
