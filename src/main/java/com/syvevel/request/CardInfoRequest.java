package com.syvevel.request;

import android.os.AsyncTask;

import app.http.PostRequestUtils;

import com.log.Logger;
import com.syvevel.im.YjbApplication;

import org.json.JSONObject;

/**
 * 获取卡信息(get_card_info): the card's oil and mining totals for the card helper chat. The
 * success callback gets the reply's "return" text, the failure callback "sendError" when the post
 * fails, else the "return" text.
 */
public class CardInfoRequest {
    private static final String TAG = "CardInfoRequest";
    private final String userInfo;
    private final String userId;
    private final String deviceType;
    private final String relative;
    private CardInfoSuccessCallback successCallback;
    private CardInfoFailureCallback failureCallback;

    public CardInfoRequest(String userId, String userInfo, String deviceType, String relative) {
        this.userInfo = userInfo;
        this.userId = userId;
        this.deviceType = deviceType;
        this.relative = relative;
    }

    public void setSuccessCallback(CardInfoSuccessCallback callback) {
        successCallback = callback;
    }

    public void setFailureCallback(CardInfoFailureCallback callback) {
        failureCallback = callback;
    }

    public void startRequest() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    JSONObject params2 = new JSONObject();
                    params2.put("user_info", userInfo);
                    params2.put("user_id", userId);
                    params2.put("device_type", deviceType);
                    params2.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
                    JSONObject json = new JSONObject();
                    json.put("lorlario", params2);
                    json.put("action", "get_card_info");
                    return PostRequestUtils.postRelative(json.toString(), relative);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    return "SEND_MSG_ERROR";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                CardRequests.dispatch(result, "get_card_info", successCallback == null ? null : new CardRequests.Reply() {
                    @Override
                    public void onReply(String ret) {
                        successCallback.onSuccess(ret);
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

    public interface CardInfoSuccessCallback {
        void onSuccess(String response);
    }

    public interface CardInfoFailureCallback {
        void onFailure(String response);
    }
}
