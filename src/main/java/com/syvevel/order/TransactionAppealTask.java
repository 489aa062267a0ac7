package com.syvevel.order;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An appeal against a secured transaction.
 */
public class TransactionAppealTask extends AssureTask {
    private final String tradeId;
    private final String payerId;
    private final String payeeId;
    private final ArrayList<String> tags;
    private final String note;
    private final String remark;

    public TransactionAppealTask(String tradeId, String payerId, String payeeId, ArrayList<String> tags, String note, String remark) {
        super(ASSURE_URL);
        this.tradeId = tradeId;
        this.payerId = payerId;
        this.payeeId = payeeId;
        this.tags = tags;
        this.note = note;
        this.remark = remark;
    }

    @Override
    protected String action() {
        return "transaction_appeal";
    }

    @Override
    protected JSONObject params() throws JSONException {
        return new JSONObject()
                .put("order_id", tradeId)
                .put("payer_id", payerId)
                .put("payee_id", payeeId)
                .put("tags", new JSONArray(tags))
                .put("note", note)
                .put("remark", remark);
    }
}
