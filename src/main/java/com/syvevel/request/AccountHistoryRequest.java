/*
 * Fetches one page of a user's account history on a background AsyncTask, turns the JSON reply
 * into TradeRecord objects and hands them to a success or error listener on the main thread.
 * load() checks connectivity and starts a fresh task, and the reply goes to handleResult. On a
 * SEND_MSG_ERROR reply, handleResult posts retryRunnable through handler; otherwise it parses the
 * reply. retryRunnable calls load() again, so every retry sends the same fields and shares
 * retryCount. cancel() stops both the task and any pending retry.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.TradeRecord;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountHistoryRequest {
    /**
     * Incremented for every reply handled, not only failed ones, and only ever incremented. It is
     * public, so callers can read or preset it.
     */
    public int retryCount;
    private String userId;
    private String token;
    private String startDate;
    private String endDate;
    private String accountType;
    private String pageIndex;
    private String pageSize;
    private AccountHistoryListener successListener;
    private AccountHistoryErrorListener errorListener;
    private String logTag = "GetAccountHistoryAsync";
    private Handler handler;
    private AccountHistoryTask task;
    /**
     * Fetched once when the request is built and reused by every retry.
     */
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();

    public AccountHistoryRequest(String token, String userId, String startDate, String endDate,
                                 String accountType, String pageIndex, String pageSize) {

        this.userId = userId;
        this.startDate = startDate;
        this.token = token;
        this.endDate = endDate;
        this.accountType = accountType;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;

        // The no-argument Handler binds to the Looper of the constructing thread, so build this
        // object on the main thread or another Looper thread. Retries are posted to that thread.
        handler = new Handler();
    }

    public void setSuccessListener(AccountHistoryListener listener) {
        this.successListener = listener;
    }

    public void setErrorListener(AccountHistoryErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Each call creates a new task because an AsyncTask instance can run only once. Without a
     * network it only shows a toast: no task starts and neither listener is called.
     */
    public void load() {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            task = new AccountHistoryTask();
            task.execute();
        } else {
            ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
        }
    }

    /**
     * This cancels the running task and a retry already posted on handler.
     */
    public void cancel() {
        if (task != null) {
            // A cancelled AsyncTask does not get onPostExecute, so neither listener hears about
            // that attempt.
            task.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
        }
    }

    class AccountHistoryTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread. The blocking network call happens here, and its raw
            // reply string goes to onPostExecute.
            return requestHistory(params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // Runs on the main thread, so both listeners are called there.
            handleResult(jsonString);
        }


        protected String requestHistory(Void... params) {
            String result = pushService.getAccountHistory(userId, token, startDate, endDate, accountType,
                    pageIndex, pageSize);
            return result;
        }


        protected void handleResult(String jsonString) {
            super.onPostExecute(jsonString);
            Logger.print(logTag, "get_account_history jsonString=" + jsonString);
            // The count rises before the check. Trace: SEND_MSG_ERROR replies at counts 1 to 5
            // each schedule a retry, and the sixth such reply (count 6) reports "sendError". That
            // makes six attempts in all.
            retryCount++;
            // The marker is a substring test on the raw reply, made before any JSON parsing.
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
//                resend
                if (retryCount > 5) {
                    Logger.print(logTag, "重发失败......提示用户信息发送失败");
                    if (errorListener != null)
                        errorListener.onError("sendError");
                } else {
                    // The retry waits 1000 ms on handler. cancel() removes it if it is still
                    // pending.
                    handler.postDelayed(retryRunnable, 1000L);
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String returnString = JsonHelper.getString2(jsonString, "return");
                Logger.print(logTag, "return=" + returnString);
                // Success needs both the echoed action name and a code of "200" inside the return
                // object. Any other combination sends the return string to errorListener.
                if (action.equals("get_account_history") && "200".equals(JsonHelper.getString2(returnString, "code"))) {
                    try {
                        String dataJsonString = JsonHelper.getString2(returnString, "data");
                        String historyListStr = JsonHelper.getString2(dataJsonString, "account_history");
                        JSONArray ja = new JSONArray(historyListStr);
                        ArrayList<TradeRecord> list = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++) {
                            // getString throws if any listed key is missing. That drops the whole
                            // page into the catch below, and errorListener is called.
                            JSONObject jo = ja.getJSONObject(i);
                            TradeRecord tradeRecord = new TradeRecord();
                            tradeRecord.id = jo.getString("id");
                            tradeRecord.amount = jo.getString("money");
                            tradeRecord.direction = jo.getString("direction");
                            tradeRecord.type = jo.getString("type");
                            tradeRecord.status = jo.getString("status");
                            tradeRecord.failReason = jo.getString("fail_reason");
                            tradeRecord.channel = jo.getString("pay_type");
                            tradeRecord.timestamp = jo.getString("create_time");
                            // Only rows whose money string is exactly "0" are dropped. The
                            // comparison is textual, so "0.00" would be kept.
                            if (!tradeRecord.amount.equals("0")) {
                                list.add(tradeRecord);
                            }

                        }

                        // onLoaded fires for every parsed page. An empty page, or one with only
                        // zero-money rows, gets an empty list.
                        if (successListener != null) {
                            successListener.onLoaded(list);
                        }

                    } catch (Exception e) {
                        // A parse failure is logged, and errorListener gets the raw return string.
                        Logger.print(logTag, e.toString());
                        if (errorListener != null)
                            errorListener.onError(returnString);
                    }
                } else {
                    if (errorListener != null)
                        errorListener.onError(returnString);
                }
            }


        }
    }


    /**
     * Receives the filtered records on the main thread.
     */
    public interface AccountHistoryListener {
        void onLoaded(ArrayList<TradeRecord> list);
    }

    /**
     * Receives either the literal "sendError" (retries used up, or no network when a retry fires)
     * or the server's return string.
     */
    public interface AccountHistoryErrorListener {
        void onError(String error);
    }

    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            load();
            // Checked after load(). If the network is gone, load() only shows a toast, so
            // "sendError" is reported here to end the chain for the caller.
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };
}
