package com.syvevel.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The secured transaction of a transaction group.
 */
public class GetOrderByGroupTask extends AssureTask {
    private final String userId;
    private final String groupId;

    public GetOrderByGroupTask(String userId, String groupId) {
        super(ASSURE_URL);
        this.userId = userId;
        this.groupId = groupId;
    }

    @Override
    protected String action() {
        return "get_order_by_group";
    }

    @Override
    protected JSONObject params() throws JSONException {
        return new JSONObject()
                .put("user_id", userId)
                .put("group_id", groupId);
    }
}
