package com.syvevel.order;

import com.syvevel.im.YjbApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The secured transaction of a transaction group, asked for by the logged-in user. Its one caller
 * (ChattingActivity2, through GetOrderByGroupPresenter) passes the group's id and the address.
 */
public class GetOrderByGroupTask extends AssureTask {
    private final String groupId;

    public GetOrderByGroupTask(String groupId, String url) {
        super(url);
        this.groupId = groupId;
    }

    @Override
    protected String action() {
        return "get_order_by_group";
    }

    @Override
    protected JSONObject params() throws JSONException {
        return new JSONObject()
                .put("user_id", YjbApplication.getInstance().getSpUtil().getUserIdentifier())
                .put("group_id", groupId);
    }
}
