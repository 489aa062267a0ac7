package com.syvevel.im.Presenter;

import com.syvevel.im.Presenter.view.AppealSubmitCallback;
import com.syvevel.order.AssureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Submits an appeal against a secured transaction (action assure_appeal) with its reason, the
 * uploaded image urls and the pay password. The reply goes to the callback's onSuccess, an error
 * (or "sendError") to onError.
 */
public class AppealSubmitter extends AssureTask {
    private final String orderId;
    private final String orderStatus;
    private final String payPassword;
    private final ArrayList<String> images;
    private final String reason;
    private AppealSubmitCallback callback;

    public AppealSubmitter(AppealSubmitCallback callback, String orderId, String orderStatus, String payPassword,
                           ArrayList<String> images, String reason, String url) {
        super(url);
        this.callback = callback;
        this.orderId = orderId;
        this.orderStatus = orderStatus;
        this.payPassword = payPassword;
        this.images = images;
        this.reason = reason;
        setSuccessListener(new SuccessListener() {
            @Override
            public void onSuccess(String result) {
                if (AppealSubmitter.this.callback != null) {
                    AppealSubmitter.this.callback.onSuccess(result);
                }
            }
        });
        setErrorListener(new ErrorListener() {
            @Override
            public void onError(String result) {
                if (AppealSubmitter.this.callback != null) {
                    AppealSubmitter.this.callback.onError(result);
                }
            }
        });
    }

    @Override
    protected String action() {
        return "assure_appeal";
    }

    @Override
    protected JSONObject params() throws JSONException {
        return new JSONObject()
                .put("order_id", orderId)
                .put("order_status", orderStatus)
                .put("pay_password", payPassword)
                .put("img_list", new JSONArray(images == null ? new ArrayList<String>() : images))
                .put("reason", reason);
    }

    /** Cancels a pending request and drops the callback. */
    public void release() {
        cancel();
        callback = null;
    }
}
