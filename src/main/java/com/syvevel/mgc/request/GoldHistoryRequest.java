package com.syvevel.mgc.request;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.module.wallet.yjbwallet.bean.TradeRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of the user's YJC records (get_gold_history) of a type, optionally of one day: success
 * gets the rows as TradeRecords, failure the reply's "return" object (code "500": no rows).
 */
public class GoldHistoryRequest extends MgcActionRequest {
    private GoldHistorySuccessCallback successCallback;
    private GoldHistoryErrorCallback errorCallback;

    public interface GoldHistorySuccessCallback {
        void onSuccess(ArrayList<TradeRecord> result);
    }

    public interface GoldHistoryErrorCallback {
        void onError(String result);
    }

    public GoldHistoryRequest(String userId, String type, String page, String pageSize, String userInfo,
                              String phoneInfo, String year, String month, String day, String url) {
        super("get_gold_history", url, userInfo, "user_id", userId, "type", type, "page", page,
                "page_size", pageSize, "year", year, "month", month, "day", day);
    }

    public void setSuccessCallback(GoldHistorySuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setErrorCallback(GoldHistoryErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    protected void onReply(String returnString) {
        ArrayList<TradeRecord> records = new ArrayList<TradeRecord>();
        try {
            JSONArray list = new JSONArray(JsonHelper.getString2(JsonHelper.getString2(returnString, "data"), "list"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                TradeRecord record = new TradeRecord();
                record.time = item.optString("time");
                record.type = item.optString("type");
                record.amount = item.optString("amount");
                record.status = item.optString("status");
                records.add(record);
            }
        } catch (Exception e) {
            Logger.log("GoldHistoryRequest", e.toString());
        }
        if (successCallback != null) {
            successCallback.onSuccess(records);
        }
    }

    @Override
    protected void onFailed(String returnString) {
        if (errorCallback != null) {
            errorCallback.onError(returnString);
        }
    }
}
