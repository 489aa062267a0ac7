package com.syvevel.request;

import android.text.TextUtils;

import com.json.JsonHelper;

/**
 * The reply handling of the card requests: "sendError" when the post failed, the "return" text
 * on success (echoed action and code "200"), else the "return" text as the error.
 */
final class CardRequests {
    interface Reply {
        void onReply(String ret);
    }

    private CardRequests() {
    }

    static void dispatch(String result, String action, Reply success, Reply failure) {
        if (TextUtils.isEmpty(result) || result.contains("SEND_MSG_ERROR")) {
            if (failure != null) {
                failure.onReply("sendError");
            }
            return;
        }
        String ret = JsonHelper.getString2(result, "return");
        if (action.equals(JsonHelper.getString2(result, "action")) && "200".equals(JsonHelper.getString2(ret, "code"))) {
            if (success != null) {
                success.onReply(ret);
            }
        } else if (failure != null) {
            failure.onReply(ret);
        }
    }
}
