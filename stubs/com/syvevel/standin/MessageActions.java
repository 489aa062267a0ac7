package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: chat messages between two users. A sent message is stored, announced to an
 * online receiver through the push channel ({"0x05": [sender, message id]}) or kept on the
 * receiver's offline list, and fetched by id or as the offline list (get_unread_message_id_list
 * takes all of it, get_unread_message_list a page of "size"; either way they count as delivered).
 */
public class MessageActions implements ActionGroup {

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("send_message", MessageActions::send);
        actions.put("get_message", MessageActions::fetch);
        actions.put("get_lost_message", MessageActions::fetch);
        actions.put("get_unread_message_id_list", MessageActions::offline);
        actions.put("get_unread_message_list", MessageActions::offline);
    }

    /**
     * user_id: the sender (id or name), recv_id: the receiver, content (encrypted by the app), msg_type,
     * type (1: one to one), image, real_image; width and length: a shared link's title and address.
     */
    static JSONObject send(JSONObject p, Backend b) throws Exception {
        if ("2".equals(p.optString("type"))) {
            return ChatActions.sendToGroup(p, b);
        }
        Backend.Account from = b.session(p);
        if (from == null) {
            from = b.find(p.optString("user_id"));
        }
        Backend.Account to = b.find(p.optString("recv_id"));
        if (from == null || to == null) {
            return Backend.reply("405", "用户不存在", null);
        }
        JSONObject m = link(b.storeMessage(from, to.userId, p.optString("type", "1"), p.optString("msg_type", "1"),
                p.optString("content"), p.optString("image"), p.optString("real_image")), p);
        b.deliver(m);
        return Backend.ok(new JSONObject().put("id", m.getString("id")).put("message_id", m.getString("id"))
                .put("create_time", m.getString("create_time")));
    }

    /**
     * A shared link (msg_type 7) keeps the title and address that the sender puts in width and
     * length (title and link, sent to many) under share_title and blog_url; a recommended
     * contact (msg_type 18, sent to many) keeps its id and user name, which the sender puts in
     * title and link, under share_title and blog_url (its nick comes as real_image).
     */
    static JSONObject link(JSONObject m, JSONObject p) throws Exception {
        if ("18".equals(m.getString("msg_type"))) {
            return m.put("share_title", p.optString("title")).put("blog_url", p.optString("link"));
        }
        return "7".equals(m.getString("msg_type"))
                ? m.put("share_title", p.optString("width", p.optString("title")))
                        .put("blog_url", p.optString("length", p.optString("link"))) : m;
    }

    static JSONObject fetch(JSONObject p, Backend b) throws Exception {
        b.session(p);
        JSONObject m = b.message(p.optString("message_id"));
        if (m == null) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        return Backend.ok(m);
    }

    static JSONObject offline(JSONObject p, Backend b) throws Exception {
        b.session(p);
        Backend.Account a = b.find(p.optString("user_id"));
        if (a == null) {
            a = b.find(p.optString("user_info"));
        }
        List<JSONObject> list = a == null ? null : b.takeOffline(a.userId, p.optInt("size", Integer.MAX_VALUE));
        if (list == null || list.isEmpty()) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        return Backend.ok(new JSONObject().put("unread_msg_list", new JSONArray(list)));
    }
}
