package com.syvevel.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A secured transaction is refused: its frozen amount goes back to the buyer.
 */
public class RefuseOrderTask extends AssureTask {
    private final String orderId;
    private final String reason;
    private final String remark;
    private final String buyerId;
    private final String sellerId;
    private final String amount;

    public RefuseOrderTask(String orderId, String reason, String remark, String buyerId, String sellerId, String amount) {
        super(ASSURE_URL);
        this.orderId = orderId;
        this.reason = reason;
        this.remark = remark;
        this.buyerId = buyerId;
        this.sellerId = sellerId;
        this.amount = amount;
    }

    @Override
    protected String action() {
        return "refuse_order";
    }

    @Override
    protected JSONObject params() throws JSONException {
        return new JSONObject()
                .put("order_id", orderId)
                .put("reason", reason)
                .put("remark", remark)
                .put("buyer_id", buyerId)
                .put("seller_id", sellerId)
                .put("amount", amount);
    }
}
