package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend: emoji packs and each user's collected emotions. A pack (added with
 * {@link #addPack}, as the operator would) has a name, a description and its pictures' urls, whose
 * pictures the backend serves; the operator's {@link #PACKS} are there from the start. The packs
 * are listed a page at a time and a pack's urls fetched by its id. A user adds a picture's url to
 * the collected emotions, lists them, and deletes some by url.
 */
public class EmotionActions implements ActionGroup {

    /** The operator's packs from the start: name, description, then its pictures' names. */
    static final String[][] PACKS = {{"开心", "笑脸表情", "smile1", "smile2", "smile3"},
            {"萌宠", "猫狗表情", "pet1", "pet2", "pet3"}, {"问候", "日常问候", "hello1", "hello2"}};

    private static class State {
        final Map<String, JSONObject> packs = new LinkedHashMap<>();
        final Map<String, List<String>> packUrls = new LinkedHashMap<>();
        final List<JSONObject> collected = new ArrayList<>();
        int next = 1;
    }

    private static final Map<Backend, State> STATES = new WeakHashMap<>();

    private static State state(Backend b) {
        synchronized (STATES) {
            State s = STATES.get(b);
            if (s == null) {
                s = new State();
                STATES.put(b, s);
                for (String[] pack : PACKS) {
                    String[] urls = new String[pack.length - 2];
                    for (int i = 0; i < urls.length; i++) {
                        urls[i] = "img.example/emoji/" + pack[i + 2] + ".png";
                    }
                    try {
                        addPack(b, pack[0], pack[1], urls);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return s;
        }
    }

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("get_emoji_list", EmotionActions::packs);
        actions.put("get_emoji_url", EmotionActions::packUrls);
        actions.put("add_user_emoji", EmotionActions::add);
        actions.put("get_user_emoji", EmotionActions::collected);
        actions.put("del_user_emoji", EmotionActions::del);
    }

    /** Publishes an emoji pack; returns its id. */
    public static String addPack(Backend b, String name, String desc, String... urls) throws Exception {
        State s = state(b);
        synchronized (s) {
            String id = String.valueOf(s.next++);
            s.packs.put(id, new JSONObject().put("id", id).put("name", name).put("desc", desc)
                    .put("home_url", urls.length > 0 ? urls[0] : "").put("status", "1")
                    .put("create_time", String.valueOf(System.currentTimeMillis() / 1000)));
            List<String> list = new ArrayList<>();
            for (String url : urls) {
                list.add(b.putPicture(url));
            }
            s.packUrls.put(id, list);
            return id;
        }
    }

    /** The user a request names: its token, else the user name or id in token or user_info. */
    private static Backend.Account user(JSONObject p, Backend b) throws Exception {
        Backend.Account a = b.session(p);
        if (a == null) {
            a = b.find(p.optString("token"));
        }
        return a != null ? a : b.find(p.optString("user_info"));
    }

    static JSONObject packs(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        int page = Math.max(1, p.optInt("page", 1));
        JSONArray list = new JSONArray();
        synchronized (s) {
            int i = 0;
            for (JSONObject pack : s.packs.values()) {
                if (i++ / 10 == page - 1) {
                    list.put(pack);
                }
            }
        }
        return Backend.ok(new JSONObject().put("emoji_list", list));
    }

    static JSONObject packUrls(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        synchronized (s) {
            List<String> urls = s.packUrls.get(p.optString("emoji_id"));
            if (urls == null) {
                return Backend.reply(Backend.NO_DATA, "暂无数据", null);
            }
            JSONArray list = new JSONArray();
            for (String url : urls) {
                list.put(new JSONObject().put("url", url));
            }
            return Backend.ok(new JSONObject().put("url_list", list));
        }
    }

    /** token, image: adds the picture's url to the user's collected emotions. */
    static JSONObject add(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        String url = p.optString("image");
        if (a == null || url.isEmpty()) {
            return Backend.reply(Backend.ERROR, "添加失败", null);
        }
        State s = state(b);
        synchronized (s) {
            String id = String.valueOf(s.next++);
            s.collected.add(new JSONObject().put("id", id).put("user_id", a.userId).put("team_id", "0")
                    .put("emoji_id", "0").put("status", "1").put("url", url).put("team_name", "")
                    .put("create_time", String.valueOf(System.currentTimeMillis() / 1000)));
            return Backend.ok(new JSONObject().put("id", id));
        }
    }

    static JSONObject collected(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return Backend.reply("405", "用户不存在", null);
        }
        JSONArray list = new JSONArray();
        State s = state(b);
        synchronized (s) {
            for (JSONObject e : s.collected) {
                if (a.userId.equals(e.getString("user_id"))) {
                    list.put(e);
                }
            }
        }
        return Backend.ok(list);
    }

    /** images: the urls to drop from the user's collected emotions. */
    static JSONObject del(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        JSONArray images = p.optJSONArray("images");
        if (a == null || images == null) {
            return Backend.reply(Backend.ERROR, "删除失败", null);
        }
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            urls.add(images.getString(i));
        }
        State s = state(b);
        synchronized (s) {
            for (Iterator<JSONObject> it = s.collected.iterator(); it.hasNext(); ) {
                JSONObject e = it.next();
                String url = e.getString("url");
                if (a.userId.equals(e.getString("user_id"))
                        && (urls.contains(url) || urls.contains(url.replaceFirst("^http://", "")))) {
                    it.remove();
                }
            }
        }
        return Backend.ok(null);
    }
}
