package com.syvevel.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buyer confirms a secured transaction: its frozen amount goes to the seller.
 */
public class AcceptOrderTask extends AssureTask {
    private final String userId;
    private final String orderId;
    private final String amount;
    private final String channel;
    private final String password;
    private final String note;

    public AcceptOrderTask(String userId, String orderId, String amount, String channel, String password, String note) {
        super(ASSURE_URL);
        this.userId = userId;
        this.orderId = orderId;
        this.amount = amount;
        this.channel = channel;
        this.password = password;
        this.note = note;
    }

    @Override
    protected String action() {
        return "accept_order";
    }

    @Override
    protected JSONObject params() throws JSONException {
        return new JSONObject()
                .put("user_id", userId)
                .put("order_id", orderId)
                .put("amount", amount)
                .put("channel", channel)
                .put("pay_password", password)
                .put("note", note);
    }
}
