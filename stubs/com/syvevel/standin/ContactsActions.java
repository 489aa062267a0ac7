package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in backend: contacts. Friends with their remark names (and the card that the user has
 * bound, listed among them as the app's contact lists show a card), friend requests (status "1"
 * waiting, "3" agreed; listed with the entrusts asked in CardActions, ask_type "4"), the black
 * list, groups with their host, name and members, the phone book match, the preview of a shared
 * link and the province, city and region lists that the pickers show. A new friendship is also
 * made in the circle's friend sets, whose feeds follow it. A user's friend list starts with the
 * bound card, the head that the app's friend pickers drop (remove(0), or a head of type 1). The
 * official team's group "6" has every user as a member.
 */
public class ContactsActions implements ActionGroup {

    static class Group {
        String id;
        String name;
        String hostId;
        final Set<String> members = new LinkedHashSet<>();
        final Map<String, String> nicks = new HashMap<>();
    }

    private static class State {
        /** user id to (friend id to remark name). */
        final Map<String, Map<String, String>> friends = new HashMap<>();
        /** receiver id to (asker id to {status, ask_reason}). */
        final Map<String, Map<String, JSONObject>> asks = new HashMap<>();
        final Map<String, Set<String>> black = new HashMap<>();
        final Map<String, Group> groups = new LinkedHashMap<>();
        int nextGroup = 101;
    }

    private static final Map<Backend, State> STATES = new WeakHashMap<>();

    /** Province id to name, city id to {province id, name}, region id to {city id, name}. */
    private static final String[][] PROVINCES = {{"1", "北京"}, {"2", "广东"}};
    private static final String[][] CITIES = {{"11", "1", "北京市"}, {"21", "2", "广州市"}, {"22", "2", "深圳市"}};
    private static final String[][] REGIONS = {{"111", "11", "东城区"}, {"112", "11", "海淀区"},
            {"211", "21", "天河区"}, {"221", "22", "南山区"}, {"222", "22", "福田区"}};

    /** The official team's group, which the app opens in YJBTeamAc and names 星河助手. */
    static final String TEAM = "6";

    private static State state(Backend b) {
        State s;
        synchronized (STATES) {
            s = STATES.computeIfAbsent(b, k -> new State());
        }
        synchronized (s) {
            Group team = s.groups.get(TEAM);
            if (team == null) {
                team = new Group();
                team.id = TEAM;
                team.name = "星河助手";
                team.hostId = TEAM;
                s.groups.put(TEAM, team);
            }
            team.members.addAll(b.userIds());
        }
        return s;
    }

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("get_friend_list", ContactsActions::friendList);
        actions.put("get_ask_add_friend_list", ContactsActions::askList);
        actions.put("check_friend", ContactsActions::checkFriend);
        actions.put("ask_add_friend", ContactsActions::askAddFriend);
        actions.put("add_friend", ContactsActions::addFriend);
        actions.put("refuse_ask_add_friend", ContactsActions::refuse);
        actions.put("del_friend", ContactsActions::delFriend);
        actions.put("pull_black", ContactsActions::pullBlack);
        actions.put("set_friend_mark", ContactsActions::setMark);
        actions.put("get_connects_list", ContactsActions::connects);
        actions.put("create_group", ContactsActions::createGroup);
        actions.put("get_group_list", ContactsActions::groupList);
        actions.put("get_group_member_list", ContactsActions::members);
        actions.put("get_small_group_member_list", ContactsActions::members);
        actions.put("pull_friend_to_group", ContactsActions::pullToGroup);
        actions.put("del_group_member", ContactsActions::delMembers);
        actions.put("modify_group_name", ContactsActions::rename);
        actions.put("modify_group_nick_name", ContactsActions::groupNick);
        actions.put("exit_group", ContactsActions::exitGroup);
        actions.put("join_group", ContactsActions::joinGroup);
        actions.put("dissolve_group", ContactsActions::dissolve);
        actions.put("extract_url", ContactsActions::extractUrl);
        actions.put("get_province_list", (p, b) -> places("province_list", PROVINCES, null, null));
        actions.put("get_city_list", (p, b) -> places("city_list", CITIES, "pid", p.optString("province_id")));
        actions.put("get_region_list", (p, b) -> places("region_list", REGIONS, "cid", p.optString("parent_id")));
    }

    // ---- for tests ----

    /** Makes the two users friends, as an agreed request does. */
    public static void befriend(Backend b, String one, String other) {
        State s = state(b);
        String a = b.find(one).userId;
        String c = b.find(other).userId;
        synchronized (s) {
            s.friends.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(c, "");
            s.friends.computeIfAbsent(c, k -> new LinkedHashMap<>()).put(a, "");
        }
        CircleActions.befriend(b, a, c);
    }

    /** Leaves a waiting request from asker to receiver, as ask_add_friend does. */
    public static void ask(Backend b, String asker, String receiver, String message) throws Exception {
        State s = state(b);
        synchronized (s) {
            s.asks.computeIfAbsent(b.find(receiver).userId, k -> new LinkedHashMap<>()).put(
                    b.find(asker).userId, new JSONObject().put("status", "1").put("ask_reason", message));
        }
    }

    /** Whether the user with this id or name has the other as a friend. */
    public static boolean areFriends(Backend b, String one, String other) {
        State s = state(b);
        synchronized (s) {
            Map<String, String> f = s.friends.get(b.find(one).userId);
            return f != null && f.containsKey(b.find(other).userId);
        }
    }

    /** The remark name that one gave the other, or null when they are no friends. */
    public static String mark(Backend b, String one, String other) {
        State s = state(b);
        synchronized (s) {
            Map<String, String> f = s.friends.get(b.find(one).userId);
            return f == null ? null : f.get(b.find(other).userId);
        }
    }

    /** Whether one has put the other on the black list. */
    public static boolean blacked(Backend b, String one, String other) {
        State s = state(b);
        synchronized (s) {
            Set<String> set = s.black.get(b.find(one).userId);
            return set != null && set.contains(b.find(other).userId);
        }
    }

    /** The status of the request that asker sent to receiver ("1" waiting, "3" agreed), or null. */
    public static String askStatus(Backend b, String asker, String receiver) {
        State s = state(b);
        synchronized (s) {
            Map<String, JSONObject> in = s.asks.get(b.find(receiver).userId);
            JSONObject ask = in == null ? null : in.get(b.find(asker).userId);
            return ask == null ? null : ask.optString("status");
        }
    }

    /** The groups that the user with this id or name is in, besides the team's: group id to name. */
    public static Map<String, String> groupsOf(Backend b, String user) {
        State s = state(b);
        Map<String, String> out = new LinkedHashMap<>();
        synchronized (s) {
            for (Group g : s.groups.values()) {
                if (!g.id.equals(TEAM) && g.members.contains(b.find(user).userId)) {
                    out.put(g.id, g.name);
                }
            }
        }
        return out;
    }

    /** Opens a group under an id of its own (a secured trade's) with its host and the other members. */
    static void openGroup(Backend b, String id, String name, String hostId, String... others) {
        Group g = new Group();
        g.id = id;
        g.name = name;
        g.hostId = hostId;
        g.members.add(hostId);
        g.members.addAll(java.util.Arrays.asList(others));
        State s = state(b);
        synchronized (s) {
            s.groups.put(id, g);
        }
    }

    /** The member ids of the group. */
    public static Set<String> membersOf(Backend b, String groupId) {
        State s = state(b);
        synchronized (s) {
            Group g = s.groups.get(groupId);
            return g == null ? new HashSet<>() : new LinkedHashSet<>(g.members);
        }
    }

    // ---- friends ----

    private static JSONObject noUser() throws Exception {
        return Backend.reply("405", "用户不存在", null);
    }

    private static JSONObject userJson(Backend.Account a, String mark) throws Exception {
        return new JSONObject().put("user_id", a.userId).put("user_name", a.userName)
                .put("nick_name", a.nickName).put("mark_name", mark == null ? "" : mark)
                .put("image", a.image).put("small_image", a.image).put("tel", a.tel);
    }

    static JSONObject friendList(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        if (me == null) {
            return noUser();
        }
        State s = state(b);
        JSONArray list = new JSONArray();
        CardActions.Card card = CardActions.card(b, me);
        if (card != null) {
            list.put(new JSONObject().put("card_id", card.id).put("card_no", card.cardNo));
        }
        synchronized (s) {
            Map<String, String> f = s.friends.getOrDefault(me.userId, new HashMap<>());
            for (Map.Entry<String, String> e : f.entrySet()) {
                list.put(userJson(b.find(e.getKey()), e.getValue()));
            }
        }
        return Backend.ok(new JSONObject().put("friend_list", list));
    }

    static JSONObject askList(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        if (me == null) {
            return noUser();
        }
        State s = state(b);
        JSONArray list = new JSONArray();
        synchronized (s) {
            for (Map.Entry<String, JSONObject> e : s.asks.getOrDefault(me.userId, new HashMap<>()).entrySet()) {
                JSONObject item = userJson(b.find(e.getKey()), null);
                item.put("status", e.getValue().getString("status"))
                        .put("ask_reason", e.getValue().getString("ask_reason")).put("ask_type", "2");
                list.put(item);
            }
        }
        for (Map.Entry<String, JSONObject> e : CardActions.entrustAsks(b, me.userId).entrySet()) {
            list.put(userJson(b.find(e.getKey()), null).put("status", e.getValue().getString("status"))
                    .put("ask_reason", e.getValue().getString("ask_reason")).put("ask_type", "4"));
        }
        return Backend.ok(new JSONObject().put("ask_list", list));
    }

    /** The account that the request names as friend_id (an id or a name), or null. */
    private static Backend.Account friend(JSONObject p, Backend b) {
        String id = p.optString("friend_id");
        return id.isEmpty() ? null : b.find(id);
    }

    static JSONObject checkFriend(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        Backend.Account other = friend(p, b);
        if (me == null || other == null) {
            return noUser();
        }
        return Backend.ok(new JSONObject().put("type", areFriends(b, me.userId, other.userId) ? "1" : "0"));
    }

    static JSONObject askAddFriend(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        Backend.Account other = friend(p, b);
        if (me == null || other == null) {
            return noUser();
        }
        if (me.userId.equals(other.userId)) {
            return Backend.reply(Backend.ERROR, "不能添加自己为好友", null);
        }
        if (areFriends(b, me.userId, other.userId)) {
            return Backend.reply(Backend.ERROR, "你们已经是好友关系", null);
        }
        State s = state(b);
        synchronized (s) {
            s.asks.computeIfAbsent(other.userId, k -> new LinkedHashMap<>()).put(me.userId,
                    new JSONObject().put("status", "1").put("ask_reason", p.optString("message")));
        }
        return Backend.ok(null);
    }

    /** Agrees to the request that friend_id sent: the two become friends. */
    static JSONObject addFriend(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        Backend.Account other = friend(p, b);
        if (me == null || other == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            JSONObject ask = s.asks.getOrDefault(me.userId, new HashMap<>()).get(other.userId);
            if (ask == null) {
                return Backend.reply(Backend.ERROR, "没有好友请求", null);
            }
            ask.put("status", "3");
        }
        befriend(b, me.userId, other.userId);
        return Backend.ok(null);
    }

    static JSONObject refuse(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        Backend.Account other = friend(p, b);
        if (me == null || other == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            if (s.asks.getOrDefault(me.userId, new HashMap<>()).remove(other.userId) == null) {
                return Backend.reply(Backend.ERROR, "没有好友请求", null);
            }
        }
        return Backend.ok(null);
    }

    static JSONObject delFriend(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        Backend.Account other = friend(p, b);
        if (me == null || other == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            boolean was = s.friends.getOrDefault(me.userId, new HashMap<>()).remove(other.userId) != null;
            s.friends.getOrDefault(other.userId, new HashMap<>()).remove(me.userId);
            if (!was) {
                return Backend.reply(Backend.ERROR, "你们不是好友关系", null);
            }
        }
        return Backend.ok(null);
    }

    static JSONObject pullBlack(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        Backend.Account other = friend(p, b);
        if (me == null || other == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            s.black.computeIfAbsent(me.userId, k -> new HashSet<>()).add(other.userId);
        }
        return Backend.ok(null);
    }

    static JSONObject setMark(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        Backend.Account other = friend(p, b);
        if (me == null || other == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Map<String, String> f = s.friends.get(me.userId);
            if (f == null || !f.containsKey(other.userId)) {
                return Backend.reply(Backend.ERROR, "你们不是好友关系", null);
            }
            f.put(other.userId, p.optString("mark_name"));
        }
        return Backend.ok(new JSONObject().put("mark_name", p.optString("mark_name")));
    }

    /** The registered users among the phone numbers of phone_list. */
    static JSONObject connects(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        JSONArray phones = p.optJSONArray("phone_list");
        JSONArray list = new JSONArray();
        for (int i = 0; phones != null && i < phones.length(); i++) {
            Backend.Account a = b.findByTel("86", phones.getString(i));
            if (a != null) {
                list.put(userJson(a, me == null ? "" : mark(b, me.userId, a.userId)));
            }
        }
        return Backend.ok(new JSONObject().put("connects_list", list));
    }

    // ---- groups ----

    private static JSONObject noGroup() throws Exception {
        return Backend.reply("404", "群不存在", null);
    }

    private static JSONArray ids(JSONObject p) throws Exception {
        Object v = p.opt("member_ids");
        if (v instanceof JSONArray) {
            return (JSONArray) v;
        }
        JSONArray out = new JSONArray();
        for (String id : String.valueOf(v == null ? "" : v).split(",")) {
            if (!id.trim().isEmpty()) {
                out.put(id.trim());
            }
        }
        return out;
    }

    /** The group named by group_id that me is in, or null. */
    private static Group group(State s, JSONObject p, Backend.Account me) {
        Group g = s.groups.get(p.optString("group_id"));
        return g != null && me != null && g.members.contains(me.userId) ? g : null;
    }

    private static String defaultName(Backend b, Group g) {
        StringBuilder name = new StringBuilder();
        for (String id : g.members) {
            if (name.length() < 20) {
                name.append(name.length() == 0 ? "" : "、").append(b.find(id).nickName);
            }
        }
        return name.toString();
    }

    static JSONObject createGroup(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        JSONArray ids = ids(p);
        if (me == null || ids.length() == 0) {
            return Backend.reply(Backend.ERROR, "请选择群成员", null);
        }
        State s = state(b);
        Group g = new Group();
        g.hostId = me.userId;
        g.members.add(me.userId);
        for (int i = 0; i < ids.length(); i++) {
            Backend.Account a = b.find(ids.getString(i));
            if (a == null) {
                return noUser();
            }
            g.members.add(a.userId);
        }
        synchronized (s) {
            g.id = String.valueOf(s.nextGroup++);
            g.name = defaultName(b, g);
            s.groups.put(g.id, g);
        }
        return Backend.ok(new JSONObject().put("group_id", g.id).put("group_name", g.name));
    }

    static JSONObject groupList(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        if (me == null) {
            return noUser();
        }
        State s = state(b);
        JSONArray list = new JSONArray();
        synchronized (s) {
            for (Group g : s.groups.values()) {
                if (g.members.contains(me.userId)) {
                    JSONArray images = new JSONArray();
                    for (String id : g.members) {
                        images.put(b.find(id).image);
                    }
                    list.put(new JSONObject().put("id", g.id).put("title", g.name).put("image", images)
                            .put("host_id", g.hostId));
                }
            }
        }
        return Backend.ok(new JSONObject().put("goup_list", list));
    }

    static JSONObject members(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        State s = state(b);
        synchronized (s) {
            Group g = group(s, p, me);
            if (g == null) {
                return noGroup();
            }
            JSONArray list = new JSONArray();
            for (String id : g.members) {
                list.put(userJson(b.find(id), mark(b, me.userId, id)).put("group_nick_name",
                        g.nicks.getOrDefault(id, "")));
            }
            return Backend.ok(new JSONObject().put("group_id", g.id).put("group_name", g.name)
                    .put("host_id", g.hostId).put("num", String.valueOf(g.members.size()))
                    .put("group_nick_name", g.nicks.getOrDefault(me.userId, "")).put("member_list", list));
        }
    }

    static JSONObject pullToGroup(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        State s = state(b);
        JSONArray ids = ids(p);
        synchronized (s) {
            Group g = group(s, p, me);
            if (g == null) {
                return noGroup();
            }
            for (int i = 0; i < ids.length(); i++) {
                Backend.Account a = b.find(ids.getString(i));
                if (a != null) {
                    g.members.add(a.userId);
                }
            }
        }
        return Backend.ok(null);
    }

    static JSONObject delMembers(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        State s = state(b);
        JSONArray ids = ids(p);
        synchronized (s) {
            Group g = group(s, p, me);
            if (g == null) {
                return noGroup();
            }
            if (!g.hostId.equals(me.userId)) {
                return Backend.reply(Backend.ERROR, "只有群主可以删除成员", null);
            }
            for (int i = 0; i < ids.length(); i++) {
                Backend.Account a = b.find(ids.getString(i));
                if (a != null && !a.userId.equals(g.hostId)) {
                    g.members.remove(a.userId);
                }
            }
        }
        return Backend.ok(null);
    }

    static JSONObject rename(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        State s = state(b);
        synchronized (s) {
            Group g = group(s, p, me);
            if (g == null) {
                return noGroup();
            }
            if (p.optString("group_name").trim().isEmpty()) {
                return Backend.reply(Backend.ERROR, "群名称不能为空", null);
            }
            g.name = p.optString("group_name");
        }
        return Backend.ok(null);
    }

    static JSONObject groupNick(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        State s = state(b);
        synchronized (s) {
            Group g = group(s, p, me);
            if (g == null) {
                return noGroup();
            }
            g.nicks.put(me.userId, p.optString("nick_name"));
        }
        return Backend.ok(null);
    }

    /**
     * A user joins the group that group_id names (its QR code scanned): he becomes a member. The
     * app reads the code (on a failure, the message) and then opens the group list; a group that
     * is not there is answered 404.
     */
    static JSONObject joinGroup(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        if (me == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Group g = s.groups.get(p.optString("group_id"));
            if (g == null) {
                return noGroup();
            }
            g.members.add(me.userId);
        }
        return Backend.ok(null);
    }

    /** A member leaves; when the host leaves, the next member becomes the host. */
    static JSONObject exitGroup(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        State s = state(b);
        synchronized (s) {
            Group g = group(s, p, me);
            if (g == null) {
                return noGroup();
            }
            g.members.remove(me.userId);
            if (g.members.isEmpty()) {
                s.groups.remove(g.id);
            } else if (g.hostId.equals(me.userId)) {
                g.hostId = g.members.iterator().next();
            }
        }
        return Backend.ok(null);
    }

    static JSONObject dissolve(JSONObject p, Backend b) throws Exception {
        Backend.Account me = WalletActions.who(p, b);
        State s = state(b);
        synchronized (s) {
            Group g = group(s, p, me);
            if (g == null) {
                return noGroup();
            }
            if (!g.hostId.equals(me.userId)) {
                return Backend.reply(Backend.ERROR, "只有群主可以解散群", null);
            }
            s.groups.remove(g.id);
        }
        return Backend.ok(null);
    }

    // ---- share ----

    /**
     * The preview of a shared link. The page itself can't be fetched here: its title is the
     * link's host and path, with no description or image. The address comes under link
     * (ApiClient) or blog_url (the task app's ExtractUrlRequest).
     */
    static JSONObject extractUrl(JSONObject p, Backend b) throws Exception {
        String link = p.optString("link", p.optString("blog_url"));
        if (!link.startsWith("http")) {
            return Backend.reply(Backend.ERROR, "无效的链接", null);
        }
        java.net.URI uri = new java.net.URI(link.trim());
        // a page that the stand-in serves gives its own title; the outside web gives its address
        String title = StandinServer.pageTitle(link.trim());
        return Backend.ok(new JSONObject().put("title", title != null ? title : uri.getHost() + (uri.getPath() == null ? "" : uri.getPath()))
                .put("content", "").put("image", "").put("link", link));
    }

    // ---- pickers ----

    /** The rows of table (id, [parent,] name) under parent, as {id, parentKey, <kind>_name}. */
    private static JSONObject places(String listKey, String[][] table, String parentKey, String parent)
            throws Exception {
        String nameKey = listKey.replace("_list", "_name");
        JSONArray list = new JSONArray();
        for (String[] row : table) {
            if (parentKey == null) {
                list.put(new JSONObject().put("id", row[0]).put(nameKey, row[1]));
            } else if (row[1].equals(parent)) {
                list.put(new JSONObject().put("id", row[0]).put(parentKey, row[1]).put(nameKey, row[2]));
            }
        }
        return Backend.ok(new JSONObject().put(listKey, list));
    }
}
