/*
 * Fetches one page of a user's account money-flow records from the finance server and returns them
 * as AccountDetailInfo objects. The constructor stores the request values, and send() starts an
 * AsyncTask whose background step builds and posts the JSON body. onPostExecute then runs on the
 * main thread and routes the reply to the list callback or the error callback. Listeners must be
 * set before send() for anything to be delivered; with none set, the reply is only logged. Each
 * send() starts a new task, and cancel() stops only the most recent one.
 */
package com.syvevel.finance.payout;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.finance.model.AccountDetailInfo;
import com.syvevel.im.module.finance.net.FinancePostUtils;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.json.JsonHelper;
import com.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资金流向详情
 *
 */

public class AccountDetailRequest {

    /**
     * Request values copied into the JSON body unchanged; reserved is passed along to
     * postListRequest but never put into the body.
     */
    private String userId;
    private String userName;
    private String currPage;
    private String pageSize;
    private String userInfo;
    private String reserved;
    private String encryptKey;

    /**
     * Most recent task started by send(); cancel() nulls it, so a second cancel() does nothing.
     */
    private AccountDetailTask requestTask;
    private ListCallback listListener;
    private ErrorCallback errorListener;
    /**
     * Built in the constructor, so it binds to the Looper of the constructing thread, which must
     * have one. On error it is emptied and then nulled, so that cleanup happens at most once.
     */
    private Handler handler;

    private String logTag = "GetAccountDetailListAsync";
    /**
     * 消息发送计数
     */
    public int sendCount;
    /**
     * When run, it calls send() again, starting a fresh task with the same stored values.
     */
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.info("resend msg...");
            send();
        }
    };
    private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();

    public AccountDetailRequest(String userId, String userName, String currPage, String pageSize, String userInfo, String reserved, String encryptKey) {
        this.userId = userId;
        this.userName = userName;
        this.currPage = currPage;
        this.pageSize = pageSize;
        this.userInfo = userInfo;
        this.reserved = reserved;
        this.encryptKey = encryptKey;
        handler = new Handler();
    }

    public void setListListener(ListCallback listener) {
        listListener = listener;
    }

    public void setErrorListener(ErrorCallback listener) {
        errorListener = listener;
    }

    /**
     * A new AsyncTask is needed on every call because one instance can execute only once.
     * Overwriting the field leaves an earlier task running, and that task still reports to the
     * listeners.
     */
    public void send() {
        requestTask = new AccountDetailTask();
        requestTask.execute();
    }

    /**
     * cancel(true) may interrupt the background post. A cancelled AsyncTask skips onPostExecute,
     * so neither callback fires.
     */
    public void cancel() {
        if (requestTask != null) {
            requestTask.cancel(true);
            requestTask = null;
        }
    }

    /**
     * Runs on the background thread and builds {"lorlario": {...}, "action":
     * "get_account_detail_list"}, posting it with encryptKey through FinancePostUtils. Any
     * exception while building or posting becomes the text SEND_MSG_ERROR instead of being thrown,
     * so the caller always gets a string back.
     */
    private String postListRequest(String userId, String userName, String currPage, String pageSize, String userInfo, String reserved, String encryptKey) {
        String jsonString = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", userId);
            obj.put("user_name", userName);
            obj.put("curr_page", currPage);
            obj.put("size", pageSize);
            obj.put("user_info", userInfo);
            obj.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            // md5_key hashes userInfo, the same phone info sent as phone_info, and a fixed salt.
            // Both body values must therefore match the ones that were hashed.
            String md5=Md5Utils.md5(userInfo,YjbApplication.getInstance().getSpUtil().getPhoneInfo(),"YOUR_MD5_SALT");
            obj.put("md5_key",md5);

            JSONObject json = new JSONObject();
            json.put("lorlario", obj);
            // onPostExecute compares this action name against the action echoed in the reply.
            json.put("action", "get_account_detail_list");

            Logger.info(logTag, "jsonString=" + json.toString());
            Logger.info("get_account_detail_list","jsonStr="+json.toString());
            jsonString = FinancePostUtils.postRequest(json.toString(), encryptKey);

        } catch (Exception e) {
            e.printStackTrace();

            Logger.info(logTag, "get_account_detail_list Exception:" + e.getMessage());

            // Sentinel that onPostExecute looks for to tell a failed post from a server reply.
            jsonString = "SEND_MSG_ERROR";
        }

        return jsonString;
    }

    class AccountDetailTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String jsonString = postListRequest(userId, userName, currPage, pageSize, userInfo, reserved, encryptKey);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            // Counts every reply that reaches the main thread, whether it succeeded or failed;
            // cancelled tasks never get here.
            sendCount++;

            Logger.info(logTag, " jsonString=" + jsonString);

            // The sentinel is matched as a substring, so any reply text containing SEND_MSG_ERROR
            // is also handled as a send failure.
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                Logger.info(logTag, "发送失败......提示用户信息发送失败");

                if (errorListener != null) {
                    if (handler != null) {
                        // Drops every pending callback and message on the handler.
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }

                    errorListener.onError("sendError");
                }
            } else {
                String action = JsonHelper.getString2(jsonString, "action");
                String ret = JsonHelper.getString2(jsonString, "return");

                Logger.info(logTag, "return=" + ret);

                // Success needs the echoed action to match and return.code to be "200". Writing
                // "200".equals(...) means a missing code fails the check instead of throwing.
                if (action.equals("get_account_detail_list") && "200".equals(JsonHelper.getString2(ret, "code"))) {

                    try {
                        String data = JsonHelper.getString2(ret, "data");
                        String list = JsonHelper.getString2(data, "list");

                        // Expects return.data.list to be an array of objects with id, money_amt,
                        // type, status and create_time. A missing key throws and lands in the
                        // catch below.
                        JSONArray array = new JSONArray(list);
                        ArrayList<AccountDetailInfo> detailList = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            AccountDetailInfo detailInfo = new AccountDetailInfo();
                            detailInfo.id = obj.getString("id");
                            detailInfo.moneyAmt = obj.getString("money_amt");
                            detailInfo.type = obj.getString("type");
                            detailInfo.status = obj.getString("status");
                            detailInfo.createTime = obj.getString("create_time");

                            // 不显示金额为0的信息
                            if (!detailInfo.moneyAmt.equals("0")) {
                                // The comparison is on the raw string, so only an exact "0" is
                                // dropped; "0.00" is kept.
                                detailList.add(detailInfo);
                            }
                        }

                        if (listListener != null) {

                            // The list may be empty if the page had no rows or every row was "0".
                            // This path leaves the handler in place.
                            listListener.onList(detailList);
                        }
                    } catch (Exception e) {
                        // json解析错误
                        Logger.info(logTag, e.toString());
                        if (errorListener != null) {
                            // A parse failure passes the raw return text to the listener, not the
                            // exception.
                            errorListener.onError(ret);
                        }
                    }

                } else {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }

                        // Reached for a non-200 code or a mismatched action; the listener gets the
                        // return text as is.
                        errorListener.onError(ret);
                    }
                }
            }
        }
    }

    /**
     * Called on the main thread with one page of records, zero-amount rows already removed.
     */
    public interface ListCallback {
        void onList(ArrayList<AccountDetailInfo> infoList);
    }

    /**
     * Gets either "sendError" for a failed post or the reply's return text.
     */
    public interface ErrorCallback {
        void onError(String jsonString);
    }
}
