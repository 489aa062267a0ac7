package com.syvevel.finance.payout;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.crypto.Md5Utils;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.finance.net.FinancePostUtils;
import com.json.JsonHelper;
import com.log.Logger;

import org.json.JSONObject;

/**
 * 理财账户余额: asks for the finance account's balance (action get_account_balance); the reply's
 * data holds money and cash_status.
 */
public class BalanceLoader {

    private String userId;
    private String userName;
    private String userInfo;
    private String reserved;
    private String encryptKey;

    private BalanceTask requestTask;
    private BalanceSuccessCallback successListener;
    private BalanceErrorCallback errorListener;

    private String logTag = "GetAccountBalanceAsync";

    public BalanceLoader(String userId, String userName, String userInfo, String reserved, String encryptKey) {
        this.userId = userId;
        this.userName = userName;
        this.userInfo = userInfo;
        this.reserved = reserved;
        this.encryptKey = encryptKey;
    }

    public void setSuccessListener(BalanceSuccessCallback listener) {
        successListener = listener;
    }

    public void setErrorListener(BalanceErrorCallback listener) {
        errorListener = listener;
    }

    public void startTask() {
        requestTask = new BalanceTask();
        requestTask.execute();
    }

    private String postBalanceRequest() {
        String jsonString = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", userId);
            obj.put("user_name", userName);
            obj.put("user_info", userInfo);
            obj.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
            String md5 = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "YOUR_MD5_SALT");
            obj.put("md5_key", md5);

            JSONObject json = new JSONObject();
            json.put("lorlario", obj);
            json.put("action", "get_account_balance");

            Logger.info(logTag, "jsonString=" + json.toString());
            jsonString = FinancePostUtils.postRequest(json.toString(), encryptKey);
        } catch (Exception e) {
            Logger.info(logTag, "get_account_balance Exception:" + e.getMessage());
            jsonString = "SEND_MSG_ERROR";
        }
        return jsonString;
    }

    class BalanceTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return postBalanceRequest();
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            Logger.info(logTag, " jsonString=" + jsonString);
            if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
                if (errorListener != null) {
                    errorListener.onError("sendError");
                }
                return;
            }
            String action = JsonHelper.getString2(jsonString, "action");
            String ret = JsonHelper.getString2(jsonString, "return");
            if (action.equals("get_account_balance") && "200".equals(JsonHelper.getString2(ret, "code"))) {
                if (successListener != null) {
                    successListener.onSuccess(ret);
                }
            } else if (errorListener != null) {
                errorListener.onError(ret);
            }
        }
    }

    public interface BalanceSuccessCallback {
        void onSuccess(String jsonString);
    }

    public interface BalanceErrorCallback {
        void onError(String jsonString);
    }
}
