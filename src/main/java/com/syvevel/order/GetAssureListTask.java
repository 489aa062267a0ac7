package com.syvevel.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the user's secured transactions of one kind (type 0 all, 1 unfinished, 2 finished, 3 failed).
 */
public class GetAssureListTask extends AssureTask {
    private final String page;
    private final String type;

    public GetAssureListTask(String page, String type, String url) {
        super(url);
        this.page = page;
        this.type = type;
    }

    @Override
    protected String action() {
        return "get_assure_list";
    }

    @Override
    protected JSONObject params() throws JSONException {
        return new JSONObject()
                .put("page", page)
                .put("type", type);
    }
}
