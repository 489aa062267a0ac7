package com.syvevel.request;

import android.os.AsyncTask;

import app.http.PostRequestUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GoldRecord2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 提金历史记录(get_card_history): one page of the card's gold records (amount, time). The
 * success callback gets the page's records, the failure callback "sendError" when the post fails,
 * else the reply's "return" text (code "500" when there are none).
 */
public class CardHistoryRequest {
    private static final String TAG = "CardHistoryRequest";
    private final String userInfo;
    private final String page;
    private final String pageSize;
    private final String userId;
    private final String deviceType;
    private final String relative;
    private CardHistorySuccessCallback successCallback;
    private CardHistoryFailureCallback failureCallback;
    private AsyncTask<Void, Void, String> task;

    public CardHistoryRequest(String userInfo, String page, String pageSize, String userId, String deviceType, String relative) {
        this.userInfo = userInfo;
        this.page = page;
        this.pageSize = pageSize;
        this.userId = userId;
        this.deviceType = deviceType;
        this.relative = relative;
    }

    public void setSuccessCallback(CardHistorySuccessCallback callback) {
        successCallback = callback;
    }

    public void setFailureCallback(CardHistoryFailureCallback callback) {
        failureCallback = callback;
    }

    public void startRequest() {
        task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    JSONObject params2 = new JSONObject();
                    params2.put("user_info", userInfo);
                    params2.put("page", page);
                    params2.put("page_size", pageSize);
                    params2.put("user_id", userId);
                    params2.put("device_type", deviceType);
                    params2.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
                    JSONObject json = new JSONObject();
                    json.put("lorlario", params2);
                    json.put("action", "get_card_history");
                    return PostRequestUtils.postRelative(json.toString(), relative);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    return "SEND_MSG_ERROR";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                CardRequests.dispatch(result, "get_card_history", successCallback == null ? null : new CardRequests.Reply() {
                    @Override
                    public void onReply(String ret) {
                        ArrayList<GoldRecord2> records = new ArrayList<GoldRecord2>();
                        try {
                            JSONArray list = new JSONArray(JsonHelper.getString2(JsonHelper.getString2(ret, "data"), "list"));
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.getJSONObject(i);
                                GoldRecord2 record = new GoldRecord2();
                                record.amount = item.optString("amount");
                                record.time = item.optString("time");
                                records.add(record);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                        successCallback.onSuccess(records);
                    }
                }, failureCallback == null ? null : new CardRequests.Reply() {
                    @Override
                    public void onReply(String ret) {
                        failureCallback.onFailure(ret);
                    }
                });
            }
        }.execute();
    }

    /** Drops the page in flight: neither callback is called for it. */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public interface CardHistorySuccessCallback {
        void onSuccess(ArrayList<GoldRecord2> records);
    }

    public interface CardHistoryFailureCallback {
        void onFailure(String response);
    }
}
