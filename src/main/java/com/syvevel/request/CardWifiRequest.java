package com.syvevel.request;

import android.os.AsyncTask;

import app.http.PostRequestUtils;

import com.log.Logger;
import com.syvevel.im.YjbApplication;

import org.json.JSONObject;

/**
 * 获取卡片WiFi信息(get_card_wifi_info): what was stored for the user's card (wifi_passwd,
 * machine_code, login_passwd, pay_passwd). The success callback gets the reply's "return" text,
 * the failure callback "sendError" when the post fails, else the "return" text (code "500" when
 * nothing is stored).
 */
public class CardWifiRequest {
    private static final String TAG = "CardWifiRequest";
    private final String userInfo;
    private final String userId;
    private final String deviceType;
    private final String relative;
    private CardWifiSuccessCallback successCallback;
    private CardWifiFailureCallback failureCallback;
    private AsyncTask<Void, Void, String> task;

    public CardWifiRequest(String userInfo, String userId, String deviceType, String relative) {
        this.userInfo = userInfo;
        this.userId = userId;
        this.deviceType = deviceType;
        this.relative = relative;
    }

    public void setSuccessCallback(CardWifiSuccessCallback callback) {
        successCallback = callback;
    }

    public void setFailureCallback(CardWifiFailureCallback callback) {
        failureCallback = callback;
    }

    public void startRequest() {
        task = new AsyncTask<Void, Void, String>() {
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
                    json.put("action", "get_card_wifi_info");
                    return PostRequestUtils.postRelative(json.toString(), relative);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    return "SEND_MSG_ERROR";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                CardRequests.dispatch(result, "get_card_wifi_info", successCallback == null ? null : new CardRequests.Reply() {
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

    /** Drops the request in flight: neither callback is called for it. */
    public void cancelRequest() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public interface CardWifiSuccessCallback {
        void onSuccess(String response);
    }

    public interface CardWifiFailureCallback {
        void onFailure(String response);
    }
}
