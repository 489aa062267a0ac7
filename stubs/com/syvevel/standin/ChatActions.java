package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in backend: the chat actions beside MessageActions. A group message goes to the group's
 * online members ({"0x43": [group, id]}) and is kept on the offline list of the others. A
 * message is deleted by its sender or receiver (del_message), off the offline lists too; a
 * revoke asked on the push channel ({"0x0e": [from, to, id]} one to one,
 * {"0x10": [from, group, id]} in a group) is answered to the asker with ["200", id] when the
 * message is the asker's and the revoke notice reached the friend ({"0x0f": [from, id]}) or the
 * group's members ({"0x11": [from, group, id]}), else with ["404", id]. A message to many groups
 * (send_multi_message, type 2) goes to each group as one group message. A group packet's taken
 * notice (msg_type 13) goes only to the member that its extra names, the packet's sender. The
 * card entrusts' notices are relayed on the push channel (relayEntrust).
 */
public class ChatActions implements ActionGroup {

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("del_message", ChatActions::delete);
    }

    /**
     * A group message (type 2, recv_id the group): stored, announced to the online members and
     * kept for the others.
     */
    static JSONObject sendToGroup(JSONObject p, Backend b) throws Exception {
        Backend.Account from = b.session(p);
        if (from == null) {
            from = b.find(p.optString("user_id"));
        }
        String group = p.optString("recv_id");
        Set<String> members = ContactsActions.membersOf(b, group);
        if (from == null || !members.contains(from.userId)) {
            return Backend.reply("405", "不在群内", null);
        }
        JSONObject m = MessageActions.link(b.storeMessage(from, group, "2", p.optString("msg_type", "1"),
                p.optString("content"), p.optString("image"), p.optString("real_image")), p);
        String notice = new JSONObject().put("0x43", new JSONArray().put(group).put(m.getString("id"))).toString();
        Backend.Account only = "13".equals(p.optString("msg_type")) ? b.find(p.optString("extra")) : null;
        for (String member : members) {
            if (only != null && !member.equals(only.userId)) {
                continue;
            }
            if (!member.equals(from.userId) && !b.push(member, notice)) {
                b.keep(member, m.getString("id"));
            }
        }
        return Backend.ok(new JSONObject().put("id", m.getString("id")).put("message_id", m.getString("id"))
                .put("create_time", m.getString("create_time")));
    }

    /**
     * send_multi_message to groups: listed in Actions.GROUPS after YjbActions, whose action serves
     * friends; a type 2 message goes to sendToGroups, any other to that action.
     */
    public static class ToGroups implements ActionGroup {
        @Override
        public void register(Map<String, Action> actions) {
            Action toFriends = actions.get("send_multi_message");
            actions.put("send_multi_message", (p, b) -> "2".equals(p.optString("type"))
                    ? sendToGroups(p, b) : toFriends.handle(p, b));
        }
    }

    /**
     * send_multi_message to groups (type 2): each group of recv_ids gets the message as
     * sendToGroup gives it, answered as YjbActions answers for friends ([{message_id, recv_id,
     * create_time}]).
     */
    static JSONObject sendToGroups(JSONObject p, Backend b) throws Exception {
        Backend.Account from = WalletActions.who(p, b);
        JSONArray ids = p.optJSONArray("recv_ids");
        JSONArray sent = new JSONArray();
        for (int i = 0; from != null && ids != null && i < ids.length(); i++) {
            JSONObject data = sendToGroup(new JSONObject(p.toString()).put("user_id", from.userId)
                    .put("recv_id", ids.optString(i)), b).optJSONObject("data");
            if (data != null) {
                sent.put(new JSONObject().put("message_id", data.getString("message_id")).put("recv_id", ids.optString(i))
                        .put("create_time", data.getString("create_time")));
            }
        }
        return sent.length() == 0 ? Backend.reply("405", "不在群内", null) : Backend.ok(sent);
    }

    static JSONObject delete(JSONObject p, Backend b) throws Exception {
        Backend.Account me = b.session(p);
        if (me == null) {
            me = b.find(p.optString("user_info"));
        }
        JSONObject m = b.message(p.optString("message_id"));
        if (me == null || m == null) {
            return Backend.reply(Backend.NO_DATA, "消息不存在", null);
        }
        if (!me.userId.equals(m.getString("user_id")) && !me.userId.equals(m.getString("recv_id"))) {
            return Backend.reply(Backend.ERROR, "无权删除", null);
        }
        b.deleteMessage(m.getString("id"));
        return Backend.ok(null);
    }

    /**
     * The files' upload (api/file.php: voice, video): stored as CircleActions stores pictures, and
     * answered with their addresses, less the scheme, under file_list ({"file_url": ...}).
     */
    public static String uploadFiles(Backend b, String contentType, byte[] body) throws Exception {
        JSONObject reply = new JSONObject(CircleActions.upload(b, contentType, body));
        JSONObject data = reply.getJSONObject("return").optJSONObject("data");
        JSONArray images = data == null ? null : data.optJSONArray("img_list");
        if (images != null) {
            JSONArray files = new JSONArray();
            for (int i = 0; i < images.length(); i++) {
                // without the scheme: the chat puts "http://" in front of each address itself
                files.put(new JSONObject().put("file_url", images.getJSONObject(i).getString("img_url").replaceFirst("^http://", "")));
            }
            data.put("file_list", files);
        }
        return reply.toString();
    }

    /**
     * The pictures' upload (api/upload_image.php): as CircleActions stores and answers it, with the
     * addresses less the scheme, which the chats put in front of each address themselves (and the
     * circle's readers where it is missing).
     */
    public static String uploadImages(Backend b, String contentType, byte[] body) throws Exception {
        JSONObject reply = new JSONObject(CircleActions.upload(b, contentType, body));
        JSONObject data = reply.getJSONObject("return").optJSONObject("data");
        for (int i = 0; data != null && i < data.getJSONArray("img_list").length(); i++) {
            JSONObject image = data.getJSONArray("img_list").getJSONObject(i);
            JSONArray small = data.getJSONArray("small_img_list");
            image.put("img_url", image.getString("img_url").replaceFirst("^http://", ""));
            small.put(i, small.getString(i).replaceFirst("^http://", ""));
        }
        return reply.toString();
    }

    /** A push-channel frame that StandinServer does not serve itself; true when it was served. */
    static boolean onFrame(JSONObject frame, Backend.Channel channel, Backend b) throws Exception {
        if (frame.has("0x12") || frame.has("0x14")) {
            return relayEntrust(frame, channel, b);
        }
        String key = frame.has("0x0e") ? "0x0e" : frame.has("0x10") ? "0x10" : null;
        if (key == null) {
            return false;
        }
        JSONArray a = frame.getJSONArray(key);
        String from = a.getString(0);
        String to = a.getString(1);
        String id = a.getString(2);
        JSONObject m = b.message(id);
        boolean reached = false;
        if (m != null && from.equals(m.getString("user_id"))) {
            if (key.equals("0x0e")) {
                reached = b.push(to, new JSONObject().put("0x0f", new JSONArray().put(from).put(id)).toString());
            } else {
                String notice = new JSONObject().put("0x11", new JSONArray().put(from).put(to).put(id)).toString();
                reached = true;
                for (String member : ContactsActions.membersOf(b, to)) {
                    if (!member.equals(from)) {
                        b.push(member, notice);
                    }
                }
            }
        }
        channel.send(new JSONObject().put(key, new JSONArray().put(reached ? "200" : "404").put(id)).toString());
        return true;
    }

    /**
     * An entrust asked ({"0x12": [asker, asked]}, after ask_entrust) goes to the asked user as
     * {"0x13": [asker]}; one agreed ({"0x14": [the agreeing user, asker]}, after agree_entrust)
     * goes to the asker as {"0x15": [the agreeing user]}. The sender, named by id or token, is
     * answered under its key with ["200", to] when it reached, else ["404", to].
     */
    private static boolean relayEntrust(JSONObject frame, Backend.Channel channel, Backend b) throws Exception {
        String key = frame.has("0x12") ? "0x12" : "0x14";
        JSONArray a = frame.getJSONArray(key);
        String to = a.getString(1);
        Backend.Account from = WalletActions.who(new JSONObject().put("token", a.getString(0)), b);
        boolean reached = from != null && b.push(to, new JSONObject().put(key.equals("0x12") ? "0x13" : "0x15",
                new JSONArray().put(from.userId)).toString());
        channel.send(new JSONObject().put(key, new JSONArray().put(reached ? "200" : "404").put(to)).toString());
        return true;
    }
}
