package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend: the gold-bean task market of the "tryant" screens. Click ads (CPC tasks) that
 * a user publishes and others make (answer, submit, get paid), site-visit tasks (surf tasks, by
 * hand or automatic) and bought traffic orders, kept per backend. Gold beans are the balance that
 * TaskActions keeps: publishing pays the whole price, a finished click or visit pays the taker.
 * The human review of traffic orders is not rebuilt: tests call {@link #reviewOrder}. The sponsor
 * page that a received red packet shows (get_tuhao_traff_url) is a plain page the server serves.
 *
 * Where TaskActions serves a name with the same parameters (get_all_list, get_again_sort,
 * get_select_list, get_mypublish_list, get_involve_list), this group answers only what it can
 * tell is its own: the halls and searches posted to the click ads' or hand tasks' address (or
 * with a sort_type), reports and visit details of its own ids; the others go to TaskActions.
 * get_mypublish_list lists the click ads for the click ads' address and the hand tasks for the
 * hand tasks'; each row carries both kinds' fields.
 */
public class TryantAdsActions implements ActionGroup {

    private static class State {
        final List<JSONObject> cpcTasks = new ArrayList<>();
        final List<JSONObject> submits = new ArrayList<>();
        final List<JSONObject> surfTasks = new ArrayList<>();
        final List<JSONObject> orders = new ArrayList<>();
        final List<JSONObject> reports = new ArrayList<>();
        /** Ids apart from TaskActions' own, as both groups answer some of the same names. */
        int nextId = 50001;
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

    /** Click ad plans, IP packages, search ways, regions and stay times that the screens offer. */
    private static final String[][] CLICK_TYPES = {{"1", "注册"}, {"2", "下载"}, {"3", "关注"}};
    private static final String[][] IP_TYPES = {{"1", "100", "50"}, {"2", "500", "200"}, {"3", "1000", "350"}};
    private static final String[][] SEARCH_WAYS = {{"1", "百度搜索"}, {"2", "搜狗搜索"}};
    private static final String[][] REGIONS = {{"1", "北京"}, {"2", "上海"}, {"3", "广东"}, {"4", "浙江"}};
    private static final String[][] STOP_TIMES = {{"10", "2"}, {"30", "5"}, {"60", "10"}};

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("get_clicktype_option", TryantAdsActions::clickTypes);
        actions.put("get_my_totalgold", TryantAdsActions::totalGold);
        actions.put("set_cpcclick_add", TryantAdsActions::addCpc);
        actions.put("set_cpcclick_edit", TryantAdsActions::editCpc);
        actions.put("get_detail_one", TryantAdsActions::cpcDetail);
        actions.put("get_publish_detail", TryantAdsActions::cpcDetail);
        actions.put("set_check_result", TryantAdsActions::checkAnswer);
        actions.put("set_donesubmit_click", TryantAdsActions::submitClick);
        actions.put("get_myinvolve_list", TryantAdsActions::myClicks);
        actions.put("get_myinvolve_info", TryantAdsActions::submitInfo);
        actions.put("get_cpcclick_list", TryantAdsActions::clicksOfTask);
        actions.put("get_pubsubmit_info", TryantAdsActions::submitInfo);
        actions.put("set_isread_one", TryantAdsActions::setRead);
        actions.put("del_mypublish_one", TryantAdsActions::deleteCpc);
        actions.put("get_stoptime_gold", TryantAdsActions::stopTimes);
        actions.put("get_publishgold_one", TryantAdsActions::autoPrice);
        actions.put("set_surf_add", TryantAdsActions::addSurf);
        actions.put("set_surf_edit", TryantAdsActions::editSurf);
        actions.put("get_mypublish_one", TryantAdsActions::surfDetail);
        actions.put("get_surf_one", TryantAdsActions::surfDetail);
        actions.put("get_surf_list", TryantAdsActions::mySurfs);
        actions.put("del_surf_one", TryantAdsActions::deleteSurf);
        actions.put("get_publish_info", TryantAdsActions::visitsOfTask);
        actions.put("get_rate_percent", TryantAdsActions::ratePercent);
        actions.put("region_list", TryantAdsActions::regions);
        actions.put("set_traff_add", TryantAdsActions::addOrder);
        actions.put("get_mytask_list", TryantAdsActions::myOrders);
        actions.put("get_traff_info", TryantAdsActions::orderInfo);
        actions.put("set_traff_edit", TryantAdsActions::editOrder);
        actions.put("set_traff_renew", TryantAdsActions::renewOrder);
        actions.put("del_traff_one", TryantAdsActions::deleteOrder);
        actions.put("get_tuhao_traff_url", TryantAdsActions::sponsorPage);
        // Names that the task hall's group serves too: this group answers what is its own.
        share(actions, "get_all_list", (p, b) -> p.has("sort_type") || posted(HAND), TryantAdsActions::hall);
        share(actions, "get_again_sort", (p, b) -> posted(CPC) || posted(HAND), TryantAdsActions::sorted);
        share(actions, "get_select_list", (p, b) -> posted(CPC) || posted(HAND), TryantAdsActions::sorted);
        share(actions, "get_mypublish_list", (p, b) -> posted(CPC) || posted(HAND), TryantAdsActions::myPublished);
        share(actions, "get_involve_list", (p, b) -> posted(CPC) || posted(HAND), TryantAdsActions::myVisits);
        share(actions, "get_involve_one", (p, b) -> visitOf(b, p.optString("task_id")) != null, TryantAdsActions::visitDetail);
        share(actions, "add_report", (p, b) -> owns(b, p.optString("task_id")), TryantAdsActions::report);
    }

    private interface Test {
        boolean mine(JSONObject params, Backend backend) throws Exception;
    }

    /**
     * Serves a name that an earlier group serves with the same parameters: this group answers
     * when the test says the request is its own (or when no earlier group serves the name).
     */
    private static void share(Map<String, Action> actions, String name, Test test, Action mine) {
        Action other = actions.get(name);
        actions.put(name, other == null ? mine : (p, b) -> test.mine(p, b) ? mine.handle(p, b) : other.handle(p, b));
    }

    /** The addresses of the click ads' and the hand tasks' requests. */
    private static final String CPC = "cpcclick.php";
    private static final String HAND = "manual.php";

    private static boolean posted(String path) {
        String target = Backend.TARGET.get();
        return target != null && target.contains(path);
    }

    private static boolean owns(Backend b, String id) {
        State s = state(b);
        synchronized (s) {
            return find(s.cpcTasks, "id", id) != null || find(s.surfTasks, "id", id) != null
                    || find(s.submits, "submit_id", id) != null || visitOf(b, id) != null;
        }
    }

    // ---- helpers ----

    /** A time as the app reads a create_time: seconds. */
    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static Backend.Account user(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null && !p.optString("username").isEmpty()) {
            a = b.find(p.optString("username"));
        }
        return a;
    }

    private static JSONObject noUser() throws Exception {
        return Backend.reply(Backend.ERROR, "用户不存在", null);
    }

    private static JSONObject notFound() throws Exception {
        return Backend.reply("404", "任务不存在", null);
    }

    private static BigDecimal number(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject find(List<JSONObject> list, String key, String id) {
        for (JSONObject o : list) {
            if (o.optString(key).equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The rows of one page ("firstrow"/"listrows" or "first_row"/"list_rows"), as data.list. */
    private static JSONObject page(JSONObject p, List<JSONObject> rows) throws Exception {
        int first = p.has("firstrow") ? p.optInt("firstrow") : p.optInt("first_row");
        int count = p.has("listrows") ? p.optInt("listrows", 10) : p.optInt("list_rows", 10);
        if (first >= rows.size()) {
            return Backend.reply(Backend.NO_DATA, "没有更多数据", null);
        }
        JSONArray list = new JSONArray();
        for (int i = first; i < rows.size() && i < first + count; i++) {
            list.put(rows.get(i));
        }
        return Backend.ok(new JSONObject().put("list", list).put("count", rows.size()));
    }

    /** Takes gold beans from the user's balance; false when they are short. */
    private static boolean pay(Backend b, Backend.Account a, BigDecimal gold) {
        synchronized (STATES) {
            if (TaskActions.gold(b, a.userId) < gold.intValue()) {
                return false;
            }
            TaskActions.creditGold(b, a.userId, -gold.intValue());
            return true;
        }
    }

    private static void earn(Backend b, Backend.Account a, BigDecimal gold) {
        synchronized (STATES) {
            TaskActions.creditGold(b, a.userId, gold.intValue());
        }
    }

    private static JSONObject shortOfGold() throws Exception {
        return Backend.reply("300", "金豆不足", null);
    }

    // ---- click ads ----

    static JSONObject clickTypes(JSONObject p, Backend b) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] t : CLICK_TYPES) {
            list.put(new JSONObject().put("id", t[0]).put("keyname", t[1]));
        }
        return Backend.ok(list);
    }

    static JSONObject totalGold(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        return Backend.ok(new JSONObject().put("totalgold", String.valueOf(TaskActions.gold(b, a.userId)))
                .put("energy_rate", String.valueOf(TryantMainActions.ENERGY_PRICE)));
    }

    /** The steps as the make screen reads them (describ, image) from the publish form's. */
    private static JSONArray steps(JSONArray sent) {
        JSONArray steps = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject s = sent.optJSONObject(i);
            if (s != null) {
                steps.put(new JSONObject(Map.of("describ", s.optString("step_text", s.optString("describ")),
                        "image", s.optString("step_image", s.optString("image")))));
            }
        }
        return steps;
    }

    private static JSONArray array(JSONObject p, String key) {
        JSONArray a = p.optJSONArray(key);
        if (a == null) {
            try {
                a = new JSONArray(p.optString(key, "[]"));
            } catch (Exception e) {
                a = new JSONArray();
            }
        }
        return a;
    }

    static JSONObject addCpc(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        BigDecimal num = number(p.optString("total_num"));
        BigDecimal gold = number(p.optString("gold_one"));
        if (p.optString("adv_title").isEmpty() || p.optString("adv_url").isEmpty() || num == null || gold == null
                || num.signum() <= 0 || gold.signum() <= 0) {
            return Backend.reply(Backend.ERROR, "任务信息不完整", null);
        }
        BigDecimal total = num.multiply(gold);
        if (!pay(b, a, total)) {
            return shortOfGold();
        }
        State s = state(b);
        synchronized (s) {
            String id = String.valueOf(s.nextId++);
            JSONObject t = new JSONObject().put("id", id).put("adv_id", id).put("userid", a.userId)
                    .put("username", a.userName).put("publisher", a.userName).put("publishid", a.userId)
                    .put("adv_title", p.optString("adv_title")).put("adv_url", p.optString("adv_url"))
                    .put("adv_icon", p.optString("adv_icon")).put("method", p.optString("method"))
                    .put("method_num", p.optString("method")).put("total_num", num.toPlainString())
                    .put("gold_one", gold.toPlainString()).put("usergold_one", gold.toPlainString())
                    .put("vipgold_one", gold.toPlainString()).put("gold_reward", gold.toPlainString())
                    .put("totalgold", total.toPlainString()).put("origin_gold", total.toPlainString())
                    .put("benefe_val", "0").put("complete_num", "0").put("leftover_num", num.toPlainString())
                    .put("froze", "0").put("grade", "1").put("create_time", now())
                    .put("oper_steps", steps(array(p, "oper_steps"))).put("set_answer", array(p, "set_answer"));
            JSONArray answers = t.getJSONArray("set_answer");
            t.put("ans_request", answers.length() > 0 ? answers.getJSONObject(0).optString("ans_request") : "");
            s.cpcTasks.add(0, t);
            return Backend.ok(new JSONObject().put("adv_id", id));
        }
    }

    static JSONObject editCpc(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        JSONObject t = find(state(b).cpcTasks, "id", p.optString("adv_id"));
        if (a == null || t == null || !t.optString("userid").equals(a.userId)) {
            return notFound();
        }
        synchronized (state(b)) {
            t.put("adv_title", p.optString("adv_title", t.optString("adv_title")))
                    .put("adv_url", p.optString("adv_url", t.optString("adv_url")))
                    .put("method", p.optString("method", t.optString("method")))
                    .put("oper_steps", steps(array(p, "oper_steps"))).put("set_answer", array(p, "set_answer"));
        }
        return Backend.ok(null);
    }

    static JSONObject hall(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        List<JSONObject> open = new ArrayList<>();
        synchronized (s) {
            for (JSONObject t : p.has("sort_type") || posted(CPC) ? s.cpcTasks : s.surfTasks) {
                if (open(t)) {
                    open.add(t);
                }
            }
        }
        return page(p, open);
    }

    private static boolean open(JSONObject t) {
        return "0".equals(t.optString("froze")) && t.optInt("complete_num") < t.optInt("total_num");
    }

    /**
     * The hall as the hall's tabs and the search screens ask for it: get_again_sort type 1 orders
     * by price (key 2: cheapest first), type 2 keeps one publisher's; get_select_list sel_type 1
     * keeps the titles holding the words, sel_type 2 one publisher's (id or name).
     */
    static JSONObject sorted(JSONObject p, Backend b) throws Exception {
        boolean select = p.has("sel_type");
        String type = p.optString(select ? "sel_type" : "type");
        String key = p.optString(select ? "sel_value" : "key");
        State s = state(b);
        List<JSONObject> rows = new ArrayList<>();
        synchronized (s) {
            for (JSONObject t : posted(CPC) ? s.cpcTasks : s.surfTasks) {
                String title = t.optString(t.has("adv_title") ? "adv_title" : "sitename");
                if (open(t) && ("2".equals(type) ? key.equals(t.optString("userid")) || key.equals(t.optString("username"))
                        : !select || title.contains(key))) {
                    rows.add(t);
                }
            }
        }
        if (!select && "1".equals(type)) {
            int sign = "2".equals(key) ? 1 : -1;
            rows.sort((x, y) -> sign * Double.compare(x.optDouble("usergold_one"), y.optDouble("usergold_one")));
        }
        return page(p, rows);
    }

    static JSONObject cpcDetail(JSONObject p, Backend b) throws Exception {
        JSONObject t = find(state(b).cpcTasks, "id", p.optString("adv_id", p.optString("task_id")));
        return t == null ? notFound() : Backend.ok(t);
    }

    private static boolean correct(JSONObject task, String answer) {
        JSONArray answers = task.optJSONArray("set_answer");
        if (answers == null || answers.length() == 0) {
            return true;
        }
        String expected = answers.optJSONObject(0) == null ? "" : answers.optJSONObject(0).optString("ans_result");
        return expected.isEmpty() || expected.trim().equals(answer.trim());
    }

    static JSONObject checkAnswer(JSONObject p, Backend b) throws Exception {
        JSONObject t = find(state(b).cpcTasks, "id", p.optString("adv_id"));
        if (t == null) {
            return notFound();
        }
        return Backend.ok(new JSONObject().put("re_val", correct(t, p.optString("answer")) ? "1" : "0"));
    }

    static JSONObject submitClick(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            JSONObject t = find(s.cpcTasks, "id", p.optString("adv_id"));
            if (t == null || !"0".equals(t.optString("froze"))) {
                return notFound();
            }
            if (t.optString("userid").equals(a.userId)) {
                return Backend.reply(Backend.ERROR, "不能做自己发布的任务", null);
            }
            for (JSONObject sub : s.submits) {
                if (sub.optString("adv_id").equals(t.optString("id")) && sub.optString("userid").equals(a.userId)) {
                    return Backend.reply(Backend.ERROR, "您已经做过此任务", null);
                }
            }
            if (t.optInt("complete_num") >= t.optInt("total_num")) {
                return Backend.reply(Backend.ERROR, "任务已完成", null);
            }
            if (!correct(t, p.optString("answer"))) {
                return Backend.reply(Backend.ERROR, "答案错误", null);
            }
            String gold = t.optString("gold_one");
            earn(b, a, new BigDecimal(gold));
            t.put("complete_num", String.valueOf(t.optInt("complete_num") + 1))
                    .put("leftover_num", String.valueOf(t.optInt("total_num") - t.optInt("complete_num")));
            String id = String.valueOf(s.nextId++);
            s.submits.add(0, new JSONObject().put("submit_id", id).put("task_id", id).put("adv_id", t.optString("id"))
                    .put("adv_title", t.optString("adv_title")).put("adv_icon", t.optString("adv_icon"))
                    .put("userid", a.userId).put("submit_name", a.userName).put("username", t.optString("username"))
                    .put("image", a.image).put("sub_answer", p.optString("answer")).put("real_price", gold)
                    .put("ip_address", "127.0.0.1").put("is_read", "1").put("is_report", "0").put("isvip", "0")
                    .put("sys_reply", "").put("", t.optString("adv_url")).put("create_time", now()));
            return Backend.ok(new JSONObject().put("gold_one", gold).put("status", "1"));
        }
    }

    private static JSONObject submitsWhere(JSONObject p, Backend b, String key, String value) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        State s = state(b);
        synchronized (s) {
            for (JSONObject sub : s.submits) {
                if (sub.optString(key).equals(value)) {
                    rows.add(sub);
                }
            }
        }
        return page(p, rows);
    }

    static JSONObject myClicks(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        return a == null ? noUser() : submitsWhere(p, b, "userid", a.userId);
    }

    static JSONObject clicksOfTask(JSONObject p, Backend b) throws Exception {
        return submitsWhere(p, b, "adv_id", p.optString("adv_id"));
    }

    static JSONObject submitInfo(JSONObject p, Backend b) throws Exception {
        JSONObject sub = find(state(b).submits, "submit_id", p.optString("submit_id", p.optString("task_id")));
        return sub == null ? notFound() : Backend.ok(sub);
    }

    static JSONObject setRead(JSONObject p, Backend b) throws Exception {
        JSONObject sub = find(state(b).submits, "submit_id", p.optString("submit_id"));
        if (sub == null) {
            return notFound();
        }
        synchronized (state(b)) {
            sub.put("is_read", "2");
        }
        return Backend.ok(null);
    }

    /** Deletes a click ad; the gold beans of the clicks not yet made go back to the publisher. */
    static JSONObject deleteCpc(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        State s = state(b);
        synchronized (s) {
            JSONObject t = find(s.cpcTasks, "id", p.optString("adv_id"));
            if (a == null || t == null || !t.optString("userid").equals(a.userId)) {
                return notFound();
            }
            s.cpcTasks.remove(t);
            int left = t.optInt("total_num") - t.optInt("complete_num");
            earn(b, a, new BigDecimal(t.optString("gold_one")).multiply(BigDecimal.valueOf(left)));
        }
        return Backend.ok(null);
    }

    static JSONObject report(JSONObject p, Backend b) throws Exception {
        if (p.optString("task_id").isEmpty() || p.optString("reason").isEmpty()) {
            return Backend.reply(Backend.ERROR, "请填写举报原因", null);
        }
        State s = state(b);
        synchronized (s) {
            s.reports.add(p);
            JSONObject sub = find(s.submits, "submit_id", p.optString("task_id"));
            if (sub != null) {
                sub.put("is_report", "1");
            }
        }
        return Backend.ok(null);
    }

    /** The reports received, for tests. */
    public static List<JSONObject> reports(Backend b) {
        return state(b).reports;
    }

    static JSONObject myPublished(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        List<JSONObject> rows = new ArrayList<>();
        if (!"2".equals(p.optString("status"))) {
            return page(p, rows); // a task is live in the hall once published: 已通过 (2), never 待审核 or 被驳回
        }
        State s = state(b);
        synchronized (s) {
            for (JSONObject t : s.cpcTasks) {
                if (posted(CPC) && t.optString("userid").equals(a.userId)) {
                    JSONObject row = new JSONObject(t.toString());
                    row.put("sitename", t.optString("adv_title")).put("url", t.optString("adv_url"))
                            .put("uprice", t.optString("gold_one")).put("surfedcount", t.optString("complete_num"))
                            .put("surflimit", t.optString("total_num")).put("stop_sec", "0")
                            .put("surf_icon", t.optString("adv_icon"));
                    rows.add(row);
                }
            }
            for (JSONObject t : s.surfTasks) {
                if (posted(HAND) && t.optString("userid").equals(a.userId)) {
                    JSONObject row = new JSONObject(t.toString());
                    row.put("adv_id", t.optString("id")).put("adv_title", t.optString("sitename"))
                            .put("adv_icon", t.optString("surf_icon")).put("leftover_num",
                                    String.valueOf(t.optInt("total_num") - t.optInt("complete_num")));
                    rows.add(row);
                }
            }
        }
        return page(p, rows);
    }

    // ---- surf (site visit) tasks ----

    static JSONObject stopTimes(JSONObject p, Backend b) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] t : STOP_TIMES) {
            list.put(new JSONObject().put("stoptime", t[0]).put("gold_one", t[1]));
        }
        return Backend.ok(list);
    }

    static JSONObject autoPrice(JSONObject p, Backend b) throws Exception {
        return Backend.ok(new JSONObject().put("gold_one", STOP_TIMES[0][1]));
    }

    /** A surf task: by hand (uprice and stay time sent) or automatic (the base price). */
    static JSONObject addSurf(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        BigDecimal limit = number(p.optString("surflimit"));
        BigDecimal price = number(p.optString("uprice", STOP_TIMES[0][1]));
        if (p.optString("sitename").isEmpty() || p.optString("url").isEmpty() || limit == null || price == null
                || limit.signum() <= 0 || price.signum() <= 0) {
            return Backend.reply(Backend.ERROR, "任务信息不完整", null);
        }
        BigDecimal total = limit.multiply(price);
        if (!pay(b, a, total)) {
            return shortOfGold();
        }
        State s = state(b);
        synchronized (s) {
            String id = String.valueOf(s.nextId++);
            s.surfTasks.add(0, new JSONObject().put("id", id).put("userid", a.userId).put("username", a.userName)
                    .put("image", a.image).put("sitename", p.optString("sitename")).put("url", p.optString("url"))
                    .put("surflimit", limit.toPlainString()).put("total_num", limit.toPlainString())
                    .put("surfedcount", "0").put("complete_num", "0").put("uprice", price.toPlainString())
                    .put("gold_one", price.toPlainString()).put("usergold_one", price.toPlainString())
                    .put("vipgold_one", price.toPlainString()).put("totalgold", total.toPlainString())
                    .put("origin_gold", total.toPlainString()).put("benefe_val", "0")
                    .put("stop_sec", p.optString("stop_sec", STOP_TIMES[0][0])).put("surf_icon", p.optString("surf_icon"))
                    .put("froze", "0").put("create_time", now()));
            return Backend.ok(new JSONObject().put("task_id", id));
        }
    }

    private static JSONObject ownSurf(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        JSONObject t = find(state(b).surfTasks, "id", p.optString("task_id"));
        return a == null || t == null || !t.optString("userid").equals(a.userId) ? null : t;
    }

    static JSONObject editSurf(JSONObject p, Backend b) throws Exception {
        JSONObject t = ownSurf(p, b);
        if (t == null) {
            return notFound();
        }
        synchronized (state(b)) {
            t.put("sitename", p.optString("sitename", t.optString("sitename"))).put("url", p.optString("url", t.optString("url")));
            if (p.has("surf_icon")) {
                t.put("surf_icon", p.optString("surf_icon"));
            }
        }
        return Backend.ok(null);
    }

    static JSONObject surfDetail(JSONObject p, Backend b) throws Exception {
        JSONObject t = find(state(b).surfTasks, "id", p.optString("task_id"));
        return t == null ? notFound() : Backend.ok(t);
    }

    static JSONObject mySurfs(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        List<JSONObject> rows = new ArrayList<>();
        synchronized (state(b)) {
            for (JSONObject t : state(b).surfTasks) {
                if (t.optString("userid").equals(a.userId)) {
                    rows.add(t);
                }
            }
        }
        return page(p, rows);
    }

    /** Deletes a surf task; the visits not yet made go back to the publisher. */
    static JSONObject deleteSurf(JSONObject p, Backend b) throws Exception {
        JSONObject t = ownSurf(p, b);
        if (t == null) {
            return notFound();
        }
        synchronized (state(b)) {
            state(b).surfTasks.remove(t);
            int left = t.optInt("total_num") - t.optInt("complete_num");
            earn(b, b.find(t.optString("userid")), new BigDecimal(t.optString("uprice")).multiply(BigDecimal.valueOf(left)));
        }
        return Backend.ok(null);
    }

    /**
     * A visit made to a surf task (the visit itself happens in a browser, which is not rebuilt):
     * tests call it. The visitor earns the task's price.
     */
    public static JSONObject visit(Backend b, String taskId, String visitor) throws Exception {
        State s = state(b);
        synchronized (s) {
            JSONObject t = find(s.surfTasks, "id", taskId);
            Backend.Account a = b.find(visitor);
            earn(b, a, new BigDecimal(t.optString("uprice")));
            t.put("complete_num", String.valueOf(t.optInt("complete_num") + 1)).put("surfedcount", t.optString("complete_num"));
            JSONObject v = new JSONObject().put("id", String.valueOf(s.nextId++)).put("surfid", taskId)
                    .put("userid", a.userId).put("username", a.userName).put("image", a.image).put("ip", "127.0.0.1")
                    .put("sitename", t.optString("sitename")).put("url", t.optString("url"))
                    .put("stop_sec", t.optString("stop_sec")).put("surf_icon", t.optString("surf_icon"))
                    .put("real_price", t.optString("uprice")).put("publish_name", t.optString("username"))
                    .put("isvip", "0").put("create_time", now());
            t.put("visits", t.optJSONArray("visits") == null ? new JSONArray().put(v) : t.getJSONArray("visits").put(v));
            return v;
        }
    }

    private static List<JSONObject> visits(Backend b) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject t : state(b).surfTasks) {
            JSONArray v = t.optJSONArray("visits");
            for (int i = 0; v != null && i < v.length(); i++) {
                all.add(v.optJSONObject(i));
            }
        }
        return all;
    }

    static JSONObject visitsOfTask(JSONObject p, Backend b) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        synchronized (state(b)) {
            for (JSONObject v : visits(b)) {
                if (v.optString("surfid").equals(p.optString("task_id"))) {
                    rows.add(v);
                }
            }
        }
        return page(p, rows);
    }

    static JSONObject myVisits(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        List<JSONObject> rows = new ArrayList<>();
        synchronized (state(b)) {
            for (JSONObject v : visits(b)) {
                if (v.optString("userid").equals(a.userId)) {
                    rows.add(v);
                }
            }
        }
        return page(p, rows);
    }

    private static JSONObject visitOf(Backend b, String id) {
        synchronized (state(b)) {
            for (JSONObject v : visits(b)) {
                if (v.optString("id").equals(id)) {
                    return v;
                }
            }
        }
        return null;
    }

    static JSONObject visitDetail(JSONObject p, Backend b) throws Exception {
        JSONObject v = visitOf(b, p.optString("task_id"));
        return v == null ? notFound() : Backend.ok(new JSONObject().put("list", new JSONArray().put(v)));
    }

    // ---- bought traffic ----

    /** The sponsor page that a received red packet's dialog shows, without the "http://" it adds. */
    private static final String SPONSOR_PAGE = "traffic.example/sponsor.html";

    static JSONObject sponsorPage(JSONObject p, Backend b) throws Exception {
        return user(p, b) == null ? noUser() : Backend.ok(new JSONObject().put("url", SPONSOR_PAGE));
    }

    /** The title of the plain page that the server serves at this address (StandinServer.pageTitle), or null. */
    static String pageTitle(String url) {
        return ("http://" + SPONSOR_PAGE).equals(url) ? "星河赞助" : null;
    }

    static JSONObject ratePercent(JSONObject p, Backend b) throws Exception {
        JSONArray ips = new JSONArray();
        for (String[] t : IP_TYPES) {
            ips.put(new JSONObject().put("ipt_id", t[0]).put("ip_num", t[1]).put("gold_amt", t[2]));
        }
        JSONArray ways = new JSONArray();
        for (String[] w : SEARCH_WAYS) {
            ways.put(new JSONObject().put("id", w[0]).put("search_val", w[1]));
        }
        return Backend.ok(new JSONObject().put("iptype_list", ips).put("search_list", ways).put("ippv_max_mul", "10")
                .put("ippv_mul", "0.1").put("region_mul", "0.2").put("search_mul", "0.1"));
    }

    static JSONObject regions(JSONObject p, Backend b) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] r : REGIONS) {
            list.put(new JSONObject().put("region_id", r[0]).put("region_name", r[1]));
        }
        return Backend.ok(new JSONObject().put("list", list));
    }

    private static JSONObject payPassword(Backend b, Backend.Account a, String sent) throws Exception {
        String stored = WalletActions.wallet(b, a).payPassword;
        if (stored == null) {
            return Backend.reply(Backend.NO_DATA, "请先设置支付密码", null);
        }
        return stored.equals(sent) || WalletActions.md5(stored).equals(sent) ? null
                : Backend.reply(Backend.ERROR, "支付密码错误", null);
    }

    private static String[] ipType(String id) {
        for (String[] t : IP_TYPES) {
            if (t[0].equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** An order of daily IP visits for some days; it waits for review with the whole price paid. */
    static JSONObject addOrder(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        String[] ip = ipType(p.optString("ipt_id"));
        BigDecimal days = number(p.optString("day_num"));
        if (ip == null || days == null || days.signum() <= 0) {
            return Backend.reply(Backend.ERROR, "订单信息不完整", null);
        }
        JSONObject wrong = payPassword(b, a, p.optString("paypass"));
        if (wrong != null) {
            return wrong;
        }
        BigDecimal total = new BigDecimal(ip[2]).multiply(days);
        if (!pay(b, a, total)) {
            return shortOfGold();
        }
        State s = state(b);
        synchronized (s) {
            String id = String.valueOf(s.nextId++);
            JSONArray regionVal = new JSONArray();
            JSONArray phrase = array(p, "phrase");
            JSONArray sent = array(p, "region");
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < sent.length(); i++) {
                for (String[] r : REGIONS) {
                    if (r[0].equals(sent.optString(i))) {
                        regionVal.put(new JSONObject().put("region_id", r[0]).put("region_name", r[1]));
                        ids.append(ids.length() > 0 ? "," : "").append(r[0]);
                    }
                }
            }
            JSONObject searchSel = new JSONObject();
            for (String[] w : SEARCH_WAYS) {
                if (w[0].equals(p.optString("search_mode"))) {
                    searchSel.put("id", w[0]).put("search_val", w[1]);
                }
            }
            s.orders.add(0, new JSONObject().put("id", id)
                    .put("order_id", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + id)
                    .put("userid", a.userId).put("url", p.optString("url", phrase.length() > 0
                            ? phrase.optJSONObject(0).optString("group_url") : ""))
                    .put("ipt", ip[0]).put("ip_num", ip[1]).put("gold_one", ip[2]).put("day_num", days.toPlainString())
                    .put("comp_num", "0").put("total_gold", total.toPlainString()).put("renew_gold_amt", ip[2])
                    .put("ippv", p.optString("ippv")).put("search_mode", p.optString("search_mode"))
                    .put("search_sel", searchSel.toString()).put("region_id", ids.toString())
                    .put("region_val", regionVal.length() > 0 ? regionVal.toString() : "")
                    .put("status", "1").put("create_time", now()));
            return Backend.ok(new JSONObject().put("task_id", id));
        }
    }

    /** Review of a traffic order (done by people, not rebuilt): "2" runs it, "3" rejects it. */
    public static void reviewOrder(Backend b, String id, String status) throws Exception {
        State s = state(b);
        synchronized (s) {
            JSONObject o = find(s.orders, "id", id);
            if ("3".equals(status) && !"3".equals(o.optString("status"))) {
                earn(b, b.find(o.optString("userid")), new BigDecimal(o.optString("total_gold")));
            }
            o.put("status", status);
        }
    }

    static JSONObject myOrders(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        List<JSONObject> rows = new ArrayList<>();
        synchronized (state(b)) {
            for (JSONObject o : state(b).orders) {
                if (o.optString("userid").equals(a.userId) && o.optString("status").equals(p.optString("type"))) {
                    rows.add(o);
                }
            }
        }
        return page(p, rows);
    }

    static JSONObject orderInfo(JSONObject p, Backend b) throws Exception {
        JSONObject o = find(state(b).orders, "id", p.optString("task_id"));
        return o == null ? notFound() : Backend.ok(o);
    }

    private static JSONObject ownOrder(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        JSONObject o = find(state(b).orders, "id", p.optString("task_id"));
        return a == null || o == null || !o.optString("userid").equals(a.userId) ? null : o;
    }

    static JSONObject editOrder(JSONObject p, Backend b) throws Exception {
        JSONObject o = ownOrder(p, b);
        if (o == null) {
            return notFound();
        }
        synchronized (state(b)) {
            o.put("url", p.optString("url", o.optString("url")));
        }
        return Backend.ok(null);
    }

    static JSONObject renewOrder(JSONObject p, Backend b) throws Exception {
        JSONObject o = ownOrder(p, b);
        BigDecimal days = number(p.optString("day_num"));
        if (o == null) {
            return notFound();
        }
        if (days == null || days.signum() <= 0) {
            return Backend.reply(Backend.ERROR, "请输入投放天数", null);
        }
        Backend.Account a = user(p, b);
        JSONObject wrong = payPassword(b, a, p.optString("paypass"));
        if (wrong != null) {
            return wrong;
        }
        BigDecimal cost = new BigDecimal(o.optString("renew_gold_amt")).multiply(days);
        if (!pay(b, a, cost)) {
            return shortOfGold();
        }
        synchronized (state(b)) {
            o.put("day_num", new BigDecimal(o.optString("day_num")).add(days).toPlainString())
                    .put("total_gold", new BigDecimal(o.optString("total_gold")).add(cost).toPlainString())
                    .put("status", "1");
        }
        return Backend.ok(null);
    }

    /** Cancels an order still waiting for review (its price goes back), or deletes an automatic surf task. */
    static JSONObject deleteOrder(JSONObject p, Backend b) throws Exception {
        JSONObject o = ownOrder(p, b);
        if (o == null) {
            return deleteSurf(p, b);
        }
        if (!"1".equals(o.optString("status"))) {
            return Backend.reply(Backend.ERROR, "订单已审核，不能取消", null);
        }
        synchronized (state(b)) {
            state(b).orders.remove(o);
            earn(b, user(p, b), new BigDecimal(o.optString("total_gold")));
        }
        return Backend.ok(null);
    }

    /** Every table of this group, for tests that look at the state. */
    public static Map<String, List<JSONObject>> tables(Backend b) {
        State s = state(b);
        Map<String, List<JSONObject>> m = new HashMap<>();
        m.put("cpc", s.cpcTasks);
        m.put("submits", s.submits);
        m.put("surf", s.surfTasks);
        m.put("orders", s.orders);
        return m;
    }
}
