package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend: favourites (collected messages) of each user. A collection is added with the
 * collected message's kind, sender and content, listed newest first a page at a time (content
 * URL-encoded, with the sender's name and head image), fetched by id and deleted by its owner.
 */
public class FavouriteActions implements ActionGroup {

    private static class State {
        final Map<String, JSONObject> items = new LinkedHashMap<>();
        final Map<String, String> owners = new LinkedHashMap<>();
        int next = 1;
    }

    private static final Map<Backend, State> STATES = new WeakHashMap<>();

    private static State state(Backend b) {
        synchronized (STATES) {
            State s = STATES.get(b);
            if (s == null) {
                s = new State();
                STATES.put(b, s);
            }
            return s;
        }
    }

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("add_collection", FavouriteActions::add);
        actions.put("get_collection_list", FavouriteActions::list);
        actions.put("get_collection", FavouriteActions::get);
        actions.put("del_collection", FavouriteActions::del);
    }

    /** The user a request names: its token, else the user name or id in user_info or token. */
    private static Backend.Account user(JSONObject p, Backend b) throws Exception {
        Backend.Account a = b.session(p);
        if (a == null) {
            a = b.find(p.optString("user_info"));
        }
        if (a == null) {
            a = b.find(p.optString("token"));
        }
        if (a == null) {
            a = b.session(new JSONObject().put("token", p.optString("user_id")));
        }
        return a;
    }

    /** user_id (the app sends its token there), type, collection_uid (the sender), title, content, image, blog_url, remark. */
    static JSONObject add(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return Backend.reply("405", "用户不存在", null);
        }
        Backend.Account from = b.find(p.optString("collection_uid"));
        JSONObject item = new JSONObject();
        State s = state(b);
        synchronized (s) {
            String id = String.valueOf(s.next++);
            item.put("id", id);
            for (String key : new String[]{"type", "title", "content", "image", "blog_url", "remark"}) {
                item.put(key, p.optString(key));
            }
            item.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            Backend.Account shown = from != null ? from : a;
            item.put("user_info", new JSONObject().put("image", shown.image).put("show_name", shown.nickName));
            s.items.put(id, item);
            s.owners.put(id, a.userId);
        }
        return Backend.ok(new JSONObject().put("collection_id", item.getString("id")));
    }

    /** token (the user), page (from 1), page_size: the user's collections, newest first. */
    static JSONObject list(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return Backend.reply("405", "用户不存在", null);
        }
        State s = state(b);
        List<JSONObject> mine = new ArrayList<>();
        synchronized (s) {
            for (Map.Entry<String, JSONObject> e : s.items.entrySet()) {
                if (a.userId.equals(s.owners.get(e.getKey()))) {
                    mine.add(0, e.getValue());
                }
            }
        }
        int size = Math.max(1, p.optInt("page_size", 10));
        int from = (Math.max(1, p.optInt("page", 1)) - 1) * size;
        if (from >= mine.size()) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        JSONArray page = new JSONArray();
        for (JSONObject item : mine.subList(from, Math.min(mine.size(), from + size))) {
            JSONObject out = new JSONObject(item.toString());
            out.put("content", URLEncoder.encode(item.getString("content"), "utf-8"));
            page.put(out);
        }
        return Backend.ok(new JSONObject().put("collection_list", page));
    }

    static JSONObject get(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        State s = state(b);
        synchronized (s) {
            String id = p.optString("collection_id");
            if (a == null || !a.userId.equals(s.owners.get(id))) {
                return Backend.reply(Backend.NO_DATA, "暂无数据", null);
            }
            return Backend.ok(s.items.get(id));
        }
    }

    static JSONObject del(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        State s = state(b);
        synchronized (s) {
            String id = p.optString("collection_id");
            if (a == null || !a.userId.equals(s.owners.get(id))) {
                return Backend.reply(Backend.ERROR, "删除失败", null);
            }
            s.items.remove(id);
            s.owners.remove(id);
        }
        return Backend.ok(null);
    }
}
