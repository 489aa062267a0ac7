package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend: the task hall. Publishers put up tasks (a category, a need, steps, a number of
 * takers and a gold price each, paid from their gold up front), takers hand in a proof, publishers
 * pass or turn back each proof (a pass pays the taker), and either side reports the other. Kept per
 * backend. The platform's own check of a new task is not rebuilt: a task is open once published.
 */
public class TaskActions implements ActionGroup {

    /** Task state as the publisher's lists name it: 1 pending, 2 open (passed), 3 turned down. */
    static final String TASK_OPEN = "2";
    /** Proof state: 1 pending review, 2 turned back, 3 passed, 4 pending again after a change. */
    static final String DONE_PENDING = "1";
    static final String DONE_TURNED = "2";
    static final String DONE_PASSED = "3";
    static final String DONE_MODIFIED = "4";

    /**
     * The platform's categories, each with the name of the address it asks for (level_name), and
     * needs (its settings, as its admin set them).
     */
    static final String[][] CATEGORIES = {{"1", "下载", "下载网址"}, {"2", "关注", "关注账号"}, {"3", "注册", "注册网址"},
            {"4", "其他", "任务网址"}};
    static final String[][] NEEDS = {{"1", "无要求"}, {"2", "新用户"}, {"3", "需截图"}};
    /** VIP rules for publishing: a VIP publishing more than TASK_VIP_NEED takers gets VIP_BENEFIT off. */
    static final String VIP_BENEFIT = "0.1";
    static final String TASK_VIP_NEED = "10";

    public static class Task {
        public String id;
        public String userId;
        public String userName;
        public String classId;
        public String needId;
        public String url;
        public String title;
        public int num;
        public int price;
        public String icon;
        public JSONArray steps = new JSONArray();
        public String createTime;
        public String status = TASK_OPEN;
    }

    public static class Done {
        public String id;
        public String taskId;
        public String userId;
        public String userName;
        public String content;
        public JSONArray images = new JSONArray();
        public String createTime;
        public String status = DONE_PENDING;
        public String describe = "";
        public String reportMsg = "";
    }

    private static class State {
        final Map<String, Task> tasks = new LinkedHashMap<>();
        final Map<String, Done> dones = new LinkedHashMap<>();
        final Map<String, Integer> gold = new HashMap<>();
        final List<JSONObject> reports = new ArrayList<>();
        int nextId = 1;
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

    /** Gold bought for a user (a recharge outside the app): tests call it. */
    public static void creditGold(Backend b, String idOrName, int amount) {
        State s = state(b);
        synchronized (s) {
            String id = b.find(idOrName).userId;
            s.gold.put(id, gold(s, id) + amount);
        }
    }

    public static int gold(Backend b, String idOrName) {
        State s = state(b);
        synchronized (s) {
            return gold(s, b.find(idOrName).userId);
        }
    }

    public static List<Task> tasks(Backend b) {
        State s = state(b);
        synchronized (s) {
            return new ArrayList<>(s.tasks.values());
        }
    }

    public static List<Done> dones(Backend b) {
        State s = state(b);
        synchronized (s) {
            return new ArrayList<>(s.dones.values());
        }
    }

    public static List<JSONObject> reports(Backend b) {
        State s = state(b);
        synchronized (s) {
            return new ArrayList<>(s.reports);
        }
    }

    private static int gold(State s, String userId) {
        Integer g = s.gold.get(userId);
        return g == null ? 0 : g;
    }

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("get_tasktype_option", TaskActions::types);
        actions.put("get_userbenefe_val", TaskActions::benefit);
        actions.put("set_task_add", TaskActions::add);
        actions.put("set_task_edit", TaskActions::edit);
        actions.put("del_task_one", TaskActions::delete);
        actions.put("get_all_list", (p, b) -> hall(p, b, "0", ""));
        actions.put("get_again_sort", (p, b) -> hall(p, b, p.optString("type"), p.optString("key")));
        actions.put("get_select_list", (p, b) -> hall(p, b, "s" + p.optString("sel_type"), p.optString("sel_value")));
        actions.put("get_publisher_list", TaskActions::publishers);
        actions.put("get_mypublish_list", TaskActions::myPublished);
        actions.put("get_mypublish_info", TaskActions::publishedInfo);
        actions.put("get_donetask_info", TaskActions::taskInfo);
        actions.put("set_task_done", TaskActions::done);
        actions.put("get_involve_list", TaskActions::involved);
        actions.put("get_involve_one", (p, b) -> doneInfo(p, b, p.optString("task_id")));
        actions.put("get_review_one", (p, b) -> doneInfo(p, b, p.optString("doneid")));
        actions.put("get_modify_info", TaskActions::modifyInfo);
        actions.put("set_involve_modify", TaskActions::modify);
        actions.put("get_pend_list", (p, b) -> proofs(p, b, DONE_PENDING, DONE_MODIFIED));
        actions.put("get_success_list", (p, b) -> proofs(p, b, DONE_PASSED, DONE_PASSED));
        actions.put("get_error_list", (p, b) -> proofs(p, b, DONE_TURNED, DONE_TURNED));
        actions.put("set_review_done", TaskActions::review);
        actions.put("add_report", (p, b) -> report(p, b, "task"));
        actions.put("add_report_submit", (p, b) -> report(p, b, "taker"));
    }

    private static JSONObject noUser() throws Exception {
        return Backend.reply("405", "用户不存在", null);
    }

    /** A time as the app reads a task's and a proof's create_time: seconds. */
    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String className(String id) {
        for (String[] c : CATEGORIES) {
            if (c[0].equals(id)) {
                return c[1];
            }
        }
        return "";
    }

    private static String needName(String id) {
        for (String[] n : NEEDS) {
            if (n[0].equals(id)) {
                return n[1];
            }
        }
        return "";
    }

    private static JSONObject page(List<JSONObject> all, JSONObject p) throws Exception {
        int rows = Math.max(number(p.optString("listrows")), 1);
        int first = Math.max(number(p.optString("firstrow")), 0) * rows;
        if (first >= all.size()) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        JSONArray list = new JSONArray();
        for (int i = first; i < Math.min(first + rows, all.size()); i++) {
            list.put(all.get(i));
        }
        return Backend.ok(new JSONObject().put("list", list).put("count", String.valueOf(all.size())));
    }

    private static int passedCount(State s, Task t) {
        int n = 0;
        for (Done d : s.dones.values()) {
            if (d.taskId.equals(t.id) && !DONE_TURNED.equals(d.status)) {
                n++;
            }
        }
        return n;
    }

    private static int countOf(State s, Task t, String status) {
        int n = 0;
        for (Done d : s.dones.values()) {
            if (d.taskId.equals(t.id) && (status.equals(d.status) || (DONE_PENDING.equals(status) && DONE_MODIFIED.equals(d.status)))) {
                n++;
            }
        }
        return n;
    }

    private static Done doneBy(State s, Task t, String userId) {
        for (Done d : s.dones.values()) {
            if (d.taskId.equals(t.id) && d.userId.equals(userId)) {
                return d;
            }
        }
        return null;
    }

    /** The steps as the app reads them: title, describ and image [{img_url}]. */
    private static JSONArray stepsOut(Task t) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < t.steps.length(); i++) {
            JSONObject step = t.steps.getJSONObject(i);
            JSONArray images = new JSONArray();
            for (String key : new String[]{"step_image", "step_img_one", "step_img_two", "step_img_three"}) {
                if (!step.optString(key).isEmpty()) {
                    images.put(new JSONObject().put("img_url", step.optString(key)));
                }
            }
            out.put(new JSONObject().put("title", step.optString("step_title")).put("describ", step.optString("step_text"))
                    .put("image", images));
        }
        return out;
    }

    private static JSONObject hallItem(State s, Task t, String userId) throws Exception {
        Done d = doneBy(s, t, userId);
        return new JSONObject().put("id", t.id).put("title", t.title).put("class", className(t.classId))
                .put("task_icon", t.icon).put("usergold_one", String.valueOf(t.price))
                .put("vipgold_one", String.valueOf(t.price)).put("total_num", String.valueOf(t.num))
                .put("complete_num", String.valueOf(passedCount(s, t))).put("done_status", d == null ? "0" : "1")
                .put("userid", t.userId).put("username", t.userName);
    }

    static JSONObject types(JSONObject p, Backend b) throws Exception {
        JSONArray classes = new JSONArray();
        for (String[] c : CATEGORIES) {
            classes.put(new JSONObject().put("id", c[0]).put("keyname", c[1]).put("level_name", c[2]));
        }
        JSONArray needs = new JSONArray();
        for (String[] n : NEEDS) {
            needs.put(new JSONObject().put("id", n[0]).put("keyname", n[1]));
        }
        return Backend.ok(new JSONObject().put("class_sel", classes).put("need_sel", needs));
    }

    static JSONObject benefit(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            return Backend.ok(new JSONObject().put("isvip", "1").put("totalgold", String.valueOf(gold(s, a.userId)))
                    .put("vip_benef", VIP_BENEFIT).put("task_vip_need", TASK_VIP_NEED).put("cpc_vip_need", TASK_VIP_NEED)
                    .put("autotraff_vip_need", TASK_VIP_NEED).put("maltraff_vip_need", TASK_VIP_NEED));
        }
    }

    static JSONObject add(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        int num = number(p.optString("num"));
        int price = number(p.optString("price"));
        if (p.optString("title").trim().isEmpty() || className(p.optString("class_id")).isEmpty()) {
            return Backend.reply(Backend.ERROR, "请填写任务标题和类别", null);
        }
        if (num <= 0 || price <= 0) {
            return Backend.reply(Backend.ERROR, "任务数量和单价须大于0", null);
        }
        State s = state(b);
        synchronized (s) {
            int cost = num * price;
            if (gold(s, a.userId) < cost) {
                return Backend.reply(Backend.ERROR, "金币不足", null);
            }
            s.gold.put(a.userId, gold(s, a.userId) - cost);
            Task t = new Task();
            t.id = String.valueOf(s.nextId++);
            t.userId = a.userId;
            t.userName = a.nickName;
            t.classId = p.optString("class_id");
            t.needId = p.optString("need_id");
            t.url = p.optString("url");
            t.title = p.optString("title");
            t.num = num;
            t.price = price;
            t.icon = p.optString("task_icon");
            t.steps = steps(p.opt("oper_steps"));
            t.createTime = now();
            s.tasks.put(t.id, t);
            Backend.log("task " + t.id + " published by " + a.userId + " for " + cost + " gold");
            return Backend.ok(new JSONObject().put("id", t.id));
        }
    }

    private static JSONArray steps(Object value) throws Exception {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        String text = value == null ? "" : value.toString();
        return text.trim().startsWith("[") ? new JSONArray(text) : new JSONArray();
    }

    private static Task ownTask(State s, Backend.Account a, String id) {
        Task t = s.tasks.get(id);
        return t != null && t.userId.equals(a.userId) ? t : null;
    }

    static JSONObject edit(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Task t = ownTask(s, a, p.optString("task_id"));
            if (t == null) {
                return Backend.reply(Backend.ERROR, "任务不存在", null);
            }
            t.title = p.optString("title", t.title);
            t.needId = p.optString("need_id", t.needId);
            t.url = p.optString("url", t.url);
            t.icon = p.optString("task_icon", t.icon);
            if (p.has("oper_steps")) {
                t.steps = steps(p.opt("oper_steps"));
            }
            return Backend.ok(new JSONObject().put("id", t.id));
        }
    }

    static JSONObject delete(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Task t = ownTask(s, a, p.optString("task_id"));
            if (t == null) {
                return Backend.reply(Backend.ERROR, "任务不存在", null);
            }
            // The gold of the places nobody has taken goes back to the publisher.
            int refund = (t.num - passedCount(s, t)) * t.price;
            s.gold.put(a.userId, gold(s, a.userId) + refund);
            s.tasks.remove(t.id);
            return Backend.ok(new JSONObject().put("gold", String.valueOf(refund)));
        }
    }

    /** The hall's list: all open tasks, or by category (1), by price (2: key 1 high first), by publisher (3), by keyword (s1) or publisher, id or name (s2). */
    static JSONObject hall(JSONObject p, Backend b, String type, String key) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        String me = a == null ? "" : a.userId;
        Backend.Account publisher = "s2".equals(type) ? b.find(key) : null;
        String publisherId = publisher == null ? key : publisher.userId;
        State s = state(b);
        synchronized (s) {
            List<Task> found = new ArrayList<>();
            for (Task t : s.tasks.values()) {
                if (!TASK_OPEN.equals(t.status)) {
                    continue;
                }
                if (("1".equals(type) && !t.classId.equals(key)) || ("3".equals(type) && !t.userId.equals(key))
                        || ("s1".equals(type) && !t.title.contains(key))
                        || ("s2".equals(type) && !t.userId.equals(publisherId) && !t.userName.equals(key))) {
                    continue;
                }
                found.add(t);
            }
            if ("2".equals(type)) {
                final boolean low = "2".equals(key);
                found.sort((x, y) -> low ? x.price - y.price : y.price - x.price);
            }
            List<JSONObject> items = new ArrayList<>();
            for (Task t : found) {
                items.add(hallItem(s, t, me));
            }
            return page(items, p);
        }
    }

    static JSONObject publishers(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        synchronized (s) {
            Map<String, JSONObject> seen = new LinkedHashMap<>();
            for (Task t : s.tasks.values()) {
                if (!seen.containsKey(t.userId)) {
                    seen.put(t.userId, new JSONObject().put("userid", t.userId).put("username", t.userName));
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject o : seen.values()) {
                list.put(o);
            }
            return Backend.ok(new JSONObject().put("list", list));
        }
    }

    static JSONObject myPublished(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            List<JSONObject> items = new ArrayList<>();
            for (Task t : s.tasks.values()) {
                if (t.userId.equals(a.userId) && t.status.equals(p.optString("status", TASK_OPEN))) {
                    items.add(new JSONObject().put("id", t.id).put("title", t.title).put("task_icon", t.icon)
                            .put("total_num", String.valueOf(t.num)).put("complete_num", String.valueOf(passedCount(s, t))));
                }
            }
            return page(items, p);
        }
    }

    static JSONObject publishedInfo(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        synchronized (s) {
            Task t = s.tasks.get(p.optString("pubid"));
            if (t == null) {
                return Backend.reply(Backend.NO_DATA, "任务不存在", null);
            }
            int total = t.num * t.price;
            return Backend.ok(new JSONObject().put("id", t.id).put("userid", t.userId).put("username", t.userName)
                    .put("title", t.title).put("class", className(t.classId)).put("class_id", t.classId)
                    .put("need", needName(t.needId)).put("need_id", t.needId).put("url", t.url).put("task_icon", t.icon)
                    .put("gold_one", String.valueOf(t.price)).put("origin_gold", String.valueOf(total))
                    .put("totalgold", String.valueOf(total)).put("benefe_val", "0")
                    .put("total_num", String.valueOf(t.num)).put("complete_num", String.valueOf(passedCount(s, t)))
                    .put("successnum", String.valueOf(countOf(s, t, DONE_PASSED)))
                    .put("pendnum", String.valueOf(countOf(s, t, DONE_PENDING)))
                    .put("errornum", String.valueOf(countOf(s, t, DONE_TURNED)))
                    .put("froze", String.valueOf((t.num - countOf(s, t, DONE_PASSED)) * t.price))
                    .put("create_time", t.createTime).put("oper_steps", stepsOut(t)));
        }
    }

    static JSONObject taskInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        State s = state(b);
        synchronized (s) {
            Task t = s.tasks.get(p.optString("pubid"));
            if (t == null) {
                return Backend.reply(Backend.NO_DATA, "任务不存在", null);
            }
            Done d = a == null ? null : doneBy(s, t, a.userId);
            return Backend.ok(new JSONObject().put("id", t.id).put("userid", t.userId).put("username", t.userName)
                    .put("title", t.title).put("task_icon", t.icon).put("url", t.url).put("class", className(t.classId))
                    .put("need", needName(t.needId)).put("create_time", t.createTime).put("grade", "1")
                    .put("usergold_one", String.valueOf(t.price)).put("vipgold_one", String.valueOf(t.price))
                    .put("matter", "").put("done_status", d == null ? "0" : "1").put("oper_steps", stepsOut(t)));
        }
    }

    private static JSONArray images(Object value) throws Exception {
        JSONArray in = value instanceof JSONArray ? (JSONArray) value
                : (value != null && value.toString().trim().startsWith("[") ? new JSONArray(value.toString()) : new JSONArray());
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            Object o = in.get(i);
            String url = o instanceof JSONObject ? ((JSONObject) o).optString("img_url") : o.toString();
            if (!url.isEmpty()) {
                out.put(new JSONObject().put("img_url", url));
            }
        }
        return out;
    }

    static JSONObject done(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Task t = s.tasks.get(p.optString("pubid"));
            if (t == null || !TASK_OPEN.equals(t.status)) {
                return Backend.reply(Backend.ERROR, "任务不存在", null);
            }
            if (t.userId.equals(a.userId)) {
                return Backend.reply(Backend.ERROR, "不能做自己发布的任务", null);
            }
            if (doneBy(s, t, a.userId) != null) {
                return Backend.reply(Backend.ERROR, "您已提交过该任务", null);
            }
            if (passedCount(s, t) >= t.num) {
                return Backend.reply(Backend.ERROR, "任务名额已满", null);
            }
            if (p.optString("content").trim().isEmpty()) {
                return Backend.reply(Backend.ERROR, "请填写任务结果", null);
            }
            Done d = new Done();
            d.id = String.valueOf(s.nextId++);
            d.taskId = t.id;
            d.userId = a.userId;
            d.userName = a.nickName;
            d.content = p.optString("content");
            d.images = images(p.opt("img_list"));
            d.createTime = now();
            s.dones.put(d.id, d);
            return Backend.ok(new JSONObject().put("doneid", d.id).put("gold_one", String.valueOf(t.price)).put("status", d.status));
        }
    }

    static JSONObject involved(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            List<JSONObject> items = new ArrayList<>();
            for (Done d : s.dones.values()) {
                Task t = s.tasks.get(d.taskId);
                if (d.userId.equals(a.userId) && t != null) {
                    items.add(new JSONObject().put("id", d.id).put("publishid", t.id).put("releaseid", t.userId)
                            .put("title", t.title).put("gold_one", String.valueOf(t.price)).put("reviewstatus", d.status)
                            .put("create_time", d.createTime).put("class", className(t.classId))
                            .put("publish_name", t.userName).put("task_icon", t.icon));
                }
            }
            return page(items, p);
        }
    }

    /** One proof with its task: for the taker (get_involve_one) and the reviewer (get_review_one). */
    static JSONObject doneInfo(JSONObject p, Backend b, String doneId) throws Exception {
        State s = state(b);
        synchronized (s) {
            Done d = s.dones.get(doneId);
            Task t = d == null ? null : s.tasks.get(d.taskId);
            if (t == null) {
                return Backend.reply(Backend.NO_DATA, "记录不存在", null);
            }
            return Backend.ok(new JSONObject().put("id", d.id).put("doneid", d.id).put("pubid", t.id).put("publishid", t.id)
                    .put("releaseid", t.userId).put("submitid", d.userId).put("title", t.title).put("task_icon", t.icon)
                    .put("username", d.userName).put("gold_one", String.valueOf(t.price)).put("isvip", "1")
                    .put("content", d.content).put("describe", d.describe)
                    .put("image", d.images.length() == 0 ? "" : d.images)
                    .put("create_time", d.createTime).put("reviewstatus", d.status).put("report_msg", d.reportMsg));
        }
    }

    static JSONObject modifyInfo(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        synchronized (s) {
            Done d = s.dones.get(p.optString("doneid"));
            if (d == null) {
                return Backend.reply(Backend.NO_DATA, "记录不存在", null);
            }
            return Backend.ok(new JSONObject().put("doneid", d.id).put("done_content", d.content).put("done_image", d.images));
        }
    }

    static JSONObject modify(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Done d = s.dones.get(p.optString("doneid"));
            if (d == null || !d.userId.equals(a.userId)) {
                return Backend.reply(Backend.ERROR, "记录不存在", null);
            }
            if (!DONE_TURNED.equals(d.status)) {
                return Backend.reply(Backend.ERROR, "只有被驳回的任务可以修改", null);
            }
            d.content = p.optString("content", d.content);
            d.images = images(p.opt("img_list"));
            d.status = DONE_MODIFIED;
            return Backend.ok(new JSONObject().put("doneid", d.id).put("status", d.status));
        }
    }

    static JSONObject proofs(JSONObject p, Backend b, String status, String orStatus) throws Exception {
        State s = state(b);
        synchronized (s) {
            Task t = s.tasks.get(p.optString("pubid"));
            if (t == null) {
                return Backend.reply(Backend.NO_DATA, "任务不存在", null);
            }
            List<JSONObject> items = new ArrayList<>();
            for (Done d : s.dones.values()) {
                if (d.taskId.equals(t.id) && (d.status.equals(status) || d.status.equals(orStatus))) {
                    items.add(new JSONObject().put("id", d.id).put("submitid", d.userId).put("submit_name", d.userName)
                            .put("create_time", d.createTime).put("task_icon", t.icon).put("title", t.title));
                }
            }
            return page(items, p);
        }
    }

    static JSONObject review(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Done d = s.dones.get(p.optString("doneid"));
            Task t = d == null ? null : ownTask(s, a, d.taskId);
            if (t == null) {
                return Backend.reply(Backend.ERROR, "记录不存在", null);
            }
            if (!DONE_PENDING.equals(d.status) && !DONE_MODIFIED.equals(d.status)) {
                return Backend.reply(Backend.ERROR, "该任务已审核", null);
            }
            String status = p.optString("status");
            if (DONE_PASSED.equals(status)) {
                s.gold.put(d.userId, gold(s, d.userId) + t.price);
            } else if (!DONE_TURNED.equals(status)) {
                return Backend.reply(Backend.ERROR, "审核状态有误", null);
            }
            d.status = status;
            d.describe = p.optString("describe");
            return Backend.ok(new JSONObject().put("doneid", d.id).put("status", d.status));
        }
    }

    static JSONObject report(JSONObject p, Backend b, String kind) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        String reason = "task".equals(kind) ? p.optString("reason") : p.optString("content");
        if (reason.trim().isEmpty()) {
            return Backend.reply(Backend.ERROR, "请填写举报原因", null);
        }
        State s = state(b);
        synchronized (s) {
            String target = "task".equals(kind) ? p.optString("task_id") : p.optString("report_id");
            if ("task".equals(kind) ? !s.tasks.containsKey(target) : !s.dones.containsKey(target)) {
                return Backend.reply(Backend.ERROR, "举报对象不存在", null);
            }
            if ("taker".equals(kind)) {
                s.dones.get(target).reportMsg = reason;
            }
            s.reports.add(new JSONObject().put("kind", kind).put("from", a.userId).put("target", target)
                    .put("reason", reason).put("contact", p.optString("contact")).put("image", p.optString("image")));
            return Backend.ok(new JSONObject().put("message", "举报成功"));
        }
    }
}
