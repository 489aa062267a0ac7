package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in backend: the circle (moments). Moments that users publish, their likes and comments,
 * reports, and the feeds built from them: all (every moment), hot (most liked first), friends'
 * (the user's own and their friends') and my own, newest first, a page of size rows. The backend
 * holds no friend list of its own: a test's call to {@link #befriend} makes two users friends.
 */
public class CircleActions implements ActionGroup {

    /** One moment; loves maps a user id to its love type ("1" like, "2" red packet taken). */
    public static class Moment {
        public String id;
        public String userId;
        public String type;
        public String title;
        public String content;
        public String blogUrl;
        public String remark;
        public String hongbaoId = "0";
        public JSONArray imgList = new JSONArray();
        public JSONArray smallImgList = new JSONArray();
        public long createTime;
        public final Map<String, String> loves = new LinkedHashMap<>();
        public final List<JSONObject> comments = new ArrayList<>();
        public final List<JSONObject> reports = new ArrayList<>();
    }

    private static class State {
        final Map<String, Moment> moments = new LinkedHashMap<>();
        final Map<String, Set<String>> friends = new HashMap<>();
        final Map<String, byte[]> images = new LinkedHashMap<>();
        int nextMoment = 1;
        int nextComment = 1;
    }

    private static final Map<Backend, State> STATES = new WeakHashMap<>();

    /** An uploaded picture asked for by its address (a GET through the proxy), or null. */
    static byte[] file(Backend b, String url) {
        State s = state(b);
        synchronized (s) {
            return s.images.get(url);
        }
    }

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

    /** Makes the two users friends: tests call it. */
    public static void befriend(Backend b, String one, String other) {
        State s = state(b);
        synchronized (s) {
            String a = b.find(one).userId;
            String c = b.find(other).userId;
            s.friends.computeIfAbsent(a, k -> new HashSet<>()).add(c);
            s.friends.computeIfAbsent(c, k -> new HashSet<>()).add(a);
        }
    }

    /** The moment with this id, or null. */
    public static Moment moment(Backend b, String id) {
        State s = state(b);
        synchronized (s) {
            return s.moments.get(id);
        }
    }

    /** The moments that the user with this id or name published, oldest first. */
    public static List<Moment> momentsOf(Backend b, String idOrName) {
        State s = state(b);
        String id = b.find(idOrName).userId;
        List<Moment> out = new ArrayList<>();
        synchronized (s) {
            for (Moment m : s.moments.values()) {
                if (m.userId.equals(id)) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("get_all_dynamic_list", (p, b) -> feed(p, b, "all"));
        actions.put("get_hot_dynamic_list", (p, b) -> feed(p, b, "hot"));
        actions.put("get_dynamic_list", (p, b) -> feed(p, b, "friend"));
        actions.put("get_my_dynamic_list", (p, b) -> feed(p, b, "my"));
        actions.put("get_user_dynamic_list", CircleActions::userList);
        actions.put("get_dynamic", CircleActions::detail);
        actions.put("get_dynamic_love_list", CircleActions::loveList);
        actions.put("add_dynamic", CircleActions::add);
        actions.put("add_dynamic_comment", CircleActions::comment);
        actions.put("add_comment_comment", CircleActions::reply);
        actions.put("cancel_love", CircleActions::cancelLove);
        actions.put("del_dynamic", CircleActions::delete);
        actions.put("del_dynamic_comment", CircleActions::deleteComment);
        actions.put("add_dynamic_report", CircleActions::report);
    }

    /**
     * The pictures' upload (action upload_img): a multipart form post of the files (file[]) with
     * user_info, answered in plain JSON with the stored pictures' addresses, full size and small.
     */
    public static String upload(Backend b, String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        JSONObject fields = new JSONObject();
        List<byte[]> files = new ArrayList<>();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (head.contains("filename=")) {
                files.add(value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            } else if (name.find()) {
                fields.put(name.group(1), new String(value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), "utf-8"));
            }
        }
        JSONObject ret;
        Backend.Account a;
        try {
            a = WalletActions.who(fields, b);
        } catch (Backend.TokenExpiredException e) {
            a = null;
        }
        if (a == null) {
            ret = noUser();
        } else if (files.isEmpty()) {
            ret = Backend.reply("400", "没有图片", null);
        } else {
            State s = state(b);
            JSONArray img = new JSONArray();
            JSONArray small = new JSONArray();
            synchronized (s) {
                for (byte[] f : files) {
                    String url = "http://api.site.example/upload/" + (s.images.size() + 1) + ".jpg";
                    s.images.put(url, f);
                    img.put(new JSONObject().put("img_url", url));
                    small.put(url);
                }
            }
            ret = Backend.ok(new JSONObject().put("img_list", img).put("small_img_list", small));
        }
        Backend.log("upload " + fields + " files " + files.size());
        return new JSONObject().put("action", fields.optString("action")).put("return", ret).toString();
    }

    /** The bytes stored under this picture address, or null: tests call it. */
    public static byte[] image(Backend b, String url) {
        State s = state(b);
        synchronized (s) {
            return s.images.get(url);
        }
    }

    private static JSONObject noUser() throws Exception {
        return Backend.reply("405", "用户不存在", null);
    }

    private static JSONObject noMoment() throws Exception {
        return Backend.reply("404", "无效的请求", null);
    }

    /** The user who sends: user_id (id or name) first, then the session or user_info. */
    private static Backend.Account who(JSONObject p, Backend b) throws Exception {
        Backend.Account a = p.optString("user_id").isEmpty() ? null : b.find(p.optString("user_id"));
        return a != null ? a : WalletActions.who(p, b);
    }

    private static JSONObject userInfo(Backend.Account a) throws Exception {
        return new JSONObject().put("user_id", a.userId).put("user_name", a.userName)
                .put("nick_name", a.nickName).put("mark_name", "").put("image", a.image);
    }

    private static JSONObject item(Backend b, Moment m, String viewerId) throws Exception {
        String love = m.loves.get(viewerId);
        int reviews = 0;
        for (JSONObject c : m.comments) {
            reviews += "0".equals(c.getString("reply_uid")) ? 1 : 0;
        }
        return new JSONObject().put("id", m.id).put("user_id", m.userId).put("type", m.type)
                .put("title", m.title).put("content", m.content).put("blog_url", m.blogUrl)
                .put("hongbao_id", m.hongbaoId).put("status", "1").put("remark", m.remark)
                .put("create_time", String.valueOf(m.createTime))
                .put("img_list", m.imgList).put("small_img_list", m.smallImgList)
                .put("user_info", userInfo(b.find(m.userId)))
                .put("love_cnt", String.valueOf(m.loves.size())).put("review_cnt", String.valueOf(reviews))
                .put("reward_cnt", "0").put("is_love", love == null ? "0" : "1")
                .put("love_type", love == null ? "0" : love).put("is_hongbao", "0");
    }

    private static int number(JSONObject p, String key, int otherwise) {
        try {
            return Integer.parseInt(p.optString(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** One page of the moments, newest first (hot: most liked first); 500 when the page is empty. */
    private static JSONObject page(Backend b, List<Moment> list, String viewerId, int page, int size) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < list.size() && data.length() < size; i++) {
            data.put(item(b, list.get(i), viewerId));
        }
        return data.length() == 0 ? Backend.reply(Backend.NO_DATA, "暂无数据", null) : Backend.ok(data);
    }

    private static List<Moment> newestFirst(State s) {
        List<Moment> list = new ArrayList<>(s.moments.values());
        java.util.Collections.reverse(list);
        return list;
    }

    static JSONObject feed(JSONObject p, Backend b, String kind) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        List<Moment> list = new ArrayList<>();
        synchronized (s) {
            Set<String> friends = s.friends.getOrDefault(a.userId, new HashSet<>());
            for (Moment m : newestFirst(s)) {
                boolean mine = m.userId.equals(a.userId);
                if (kind.equals("all") || kind.equals("hot") || (kind.equals("my") && mine)
                        || (kind.equals("friend") && (mine || friends.contains(m.userId)))) {
                    list.add(m);
                }
            }
            if (kind.equals("hot")) {
                list.sort((x, y) -> y.loves.size() - x.loves.size());
            }
            JSONObject reply = page(b, list, a.userId, number(p, "curr_page", 1), number(p, "size", 10));
            // The hot feed's items sit under data.dynamic_list, beside the count of red packets.
            if (kind.equals("hot") && reply.has("data")) {
                int packets = 0;
                for (Moment m : list) {
                    packets += "0".equals(m.hongbaoId) ? 0 : 1;
                }
                reply.put("data", new JSONObject().put("dynamic_list", reply.get("data"))
                        .put("hongbao_cnt", String.valueOf(packets)));
            }
            return reply;
        }
    }

    /** A user's page: the viewer under token (id or name), the user under friend_id. */
    static JSONObject userList(JSONObject p, Backend b) throws Exception {
        Backend.Account viewer = b.find(p.optString("token"));
        if (viewer == null) {
            viewer = WalletActions.who(p, b);
        }
        Backend.Account user = b.find(p.optString("friend_id"));
        if (viewer == null || user == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            List<Moment> list = new ArrayList<>();
            for (Moment m : newestFirst(s)) {
                if (m.userId.equals(user.userId)) {
                    list.add(m);
                }
            }
            int page = number(p, "page", 1);
            int size = number(p, "size", 10);
            JSONArray items = new JSONArray();
            for (int i = Math.max(0, (page - 1) * size); i < list.size() && items.length() < size; i++) {
                items.put(item(b, list.get(i), viewer.userId));
            }
            boolean friend = s.friends.getOrDefault(viewer.userId, new HashSet<>()).contains(user.userId)
                    || viewer == user;
            JSONObject info = userInfo(user).put("sex", "").put("address", "").put("check_friend", friend ? "1" : "0");
            return Backend.ok(new JSONObject().put("user_info", info).put("list", items));
        }
    }

    static JSONObject detail(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Moment m = s.moments.get(p.optString("dynamic_id"));
            if (m == null) {
                return noMoment();
            }
            JSONArray comments = new JSONArray();
            for (int i = m.comments.size() - 1; i >= 0; i--) {
                comments.put(m.comments.get(i));
            }
            return Backend.ok(item(b, m, a.userId).put("collection_id", "0").put("comment_list", comments));
        }
    }

    static JSONObject loveList(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        synchronized (s) {
            Moment m = s.moments.get(p.optString("dynamic_id"));
            if (m == null) {
                return noMoment();
            }
            JSONArray data = new JSONArray();
            List<String> ids = new ArrayList<>(m.loves.keySet());
            int page = number(p, "curr_page", 1);
            int size = number(p, "size", 20);
            for (int i = Math.max(0, (page - 1) * size); i < ids.size() && data.length() < size; i++) {
                data.put(new JSONObject().put("user_id", ids.get(i)).put("love_type", m.loves.get(ids.get(i)))
                        .put("user_info", userInfo(b.find(ids.get(i)))));
            }
            return data.length() == 0 ? Backend.reply(Backend.NO_DATA, "暂无数据", null) : Backend.ok(data);
        }
    }

    static JSONObject add(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Moment m = new Moment();
            m.id = String.valueOf(s.nextMoment++);
            m.userId = a.userId;
            m.type = p.optString("type", "1");
            m.title = p.optString("title");
            m.content = p.optString("content");
            m.blogUrl = p.optString("blog_url");
            m.remark = p.optString("remark");
            JSONArray img = p.optJSONArray("img_list");
            JSONArray small = p.optJSONArray("small_img_list");
            m.imgList = img == null ? new JSONArray() : img;
            m.smallImgList = small == null ? new JSONArray() : small;
            m.createTime = System.currentTimeMillis() / 1000;
            s.moments.put(m.id, m);
            return Backend.ok(new JSONObject().put("dynamic_id", m.id));
        }
    }

    private static JSONObject newComment(State s, Backend.Account a, Moment m, String replyUid, String content)
            throws Exception {
        return new JSONObject().put("id", String.valueOf(s.nextComment++)).put("dynamic_id", m.id)
                .put("user_id", a.userId).put("reply_uid", replyUid).put("content", content)
                .put("type", "2").put("love_type", "0").put("status", "1")
                .put("create_time", String.valueOf(System.currentTimeMillis() / 1000))
                .put("user_info", userInfo(a));
    }

    /** type "1" likes the moment (love_type "1"), type "2" comments on it. */
    static JSONObject comment(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Moment m = s.moments.get(p.optString("dynamic_id"));
            if (m == null) {
                return noMoment();
            }
            if ("1".equals(p.optString("type"))) {
                if (m.loves.containsKey(a.userId)) {
                    return Backend.reply(Backend.ERROR, "已点赞", null);
                }
                m.loves.put(a.userId, p.optString("love_type").isEmpty() ? "1" : p.optString("love_type"));
                return Backend.ok(null);
            }
            JSONObject c = newComment(s, a, m, "0", p.optString("content"));
            m.comments.add(c);
            return Backend.ok(new JSONObject().put("id", c.getString("id")));
        }
    }

    /** A reply to the comment of the user reply_uid. */
    static JSONObject reply(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        Backend.Account to = b.find(p.optString("reply_uid"));
        if (a == null || to == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Moment m = s.moments.get(p.optString("dynamic_id"));
            if (m == null) {
                return noMoment();
            }
            JSONObject c = newComment(s, a, m, to.userId, p.optString("content"))
                    .put("reply_info", new JSONObject().put("image", to.image).put("show_name", to.nickName));
            m.comments.add(c);
            return Backend.ok(new JSONObject().put("id", c.getString("id")));
        }
    }

    static JSONObject cancelLove(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Moment m = s.moments.get(p.optString("dynamic_id"));
            if (m == null || m.loves.get(a.userId) == null) {
                return noMoment();
            }
            if ("2".equals(m.loves.get(a.userId))) {
                return Backend.reply(Backend.ERROR, "已领取该点赞红包，不可取消点赞", null);
            }
            m.loves.remove(a.userId);
            return Backend.ok(null);
        }
    }

    /** Only the publisher deletes a moment. */
    static JSONObject delete(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Moment m = s.moments.get(p.optString("dynamic_id"));
            if (m == null || !m.userId.equals(a.userId)) {
                return noMoment();
            }
            s.moments.remove(m.id);
            return Backend.ok(null);
        }
    }

    /** The comment's writer or the moment's publisher deletes a comment. */
    static JSONObject deleteComment(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Moment m = s.moments.get(p.optString("dynamic_id"));
            if (m == null) {
                return noMoment();
            }
            for (JSONObject c : m.comments) {
                if (c.getString("id").equals(p.optString("comment_id"))
                        && (c.getString("user_id").equals(a.userId) || m.userId.equals(a.userId))) {
                    m.comments.remove(c);
                    return Backend.ok(null);
                }
            }
            return noMoment();
        }
    }

    static JSONObject report(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Moment m = s.moments.get(p.optString("dynamic_id"));
            if (m == null) {
                return noMoment();
            }
            m.reports.add(new JSONObject().put("user_id", a.userId).put("reason", p.optString("reason"))
                    .put("detail_reason", p.optString("detail_reason")));
            return Backend.ok(null);
        }
    }
}
