package com.syvevel.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of one secured transaction.
 */
public class GetAssureOrderDetailTask extends AssureTask {
    private final String userId;
    private final String token;
    private final String orderId;

    public GetAssureOrderDetailTask(String userId, String token, String orderId) {
        super(ASSURE_URL);
        this.userId = userId;
        this.token = token;
        this.orderId = orderId;
    }

    @Override
    protected String action() {
        return "get_assure_order_detail";
    }

    @Override
    protected JSONObject params() throws JSONException {
        return new JSONObject()
                .put("user_id", userId)
                .put("token", token)
                .put("order_id", orderId);
    }
}
