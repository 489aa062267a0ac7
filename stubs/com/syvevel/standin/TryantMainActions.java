package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in backend: the task app's own account, invitation, wallet and VIP pages. Users are the
 * backend's accounts, named by "username"; gold beans are TaskActions' balance and money (yuan) and
 * the pay password are WalletActions' wallet. Kept per backend: who is whose master (one and two
 * levels), energy, VIP time, claimed new-hand rewards, gold bills and the withdrawal lines (the
 * platform's own {@link #LINES} from the start, and users who buy gold for cash, whom tests name
 * with {@link #addLine}).
 *
 * "login" and "check_verify_code" are also the chat app's actions with other parameters: this
 * group answers the requests that carry its own ("username", "phone") and hands the rest on.
 */
public class TryantMainActions implements ActionGroup {

    /** The platform's settings (get_configure_val). */
    static final String GOLD_PER_YUAN = "100";
    static final String[][] CONFIG = {{"RMB_CHANGE_GOLD", GOLD_PER_YUAN, "1元兑换的金豆数"},
            {"VIP_PUT_TASK", "0.1", "VIP发布任务优惠"}, {"VIP_REWARD", "0.2", "VIP奖励加成"}};
    /** VIP kinds: type id (its months, as the upgrade screen reads it), name, price in gold, days. */
    static final String[][] VIP_TYPES = {{"1", "月度会员", "3000", "30"}, {"3", "季度会员", "8100", "90"},
            {"6", "半年度会员", "15000", "180"}, {"12", "年度会员", "28800", "365"}};
    /** New-hand tasks: id, type, order, title, reward in gold. */
    static final String[][] NOVICE = {{"1", "1", "1", "拜师", "50"}, {"2", "2", "2", "升级VIP", "200"},
            {"3", "3", "3", "购买能量", "20"}};
    static final int ENERGY_PRICE = 10;
    /** The platform's own withdrawal lines: id, name, real name (a line takes the gold in for the platform). */
    static final String[][] LINES = {{"90001", "平台线路一", "张明"}, {"90002", "平台线路二", "李华"},
            {"90003", "平台线路三", "王芳"}};
    /** The help page's address and a novice task's page's (guide ID .html, also the slides' links). */
    static final String HELP_PAGE = "http://help.example/index.html";
    static final String GUIDE_PAGE = "http://help.example/guide";
    /** The home page's banner (the platform's ads): image and link. */
    static final String[][] SLIDES = {{"http://img.example/banner1.png", GUIDE_PAGE + "1.html"},
            {"http://img.example/banner2.png", GUIDE_PAGE + "2.html"}};
    /** Shares of a pupil's reward that the master (one level) and the master's master get. */
    static final BigDecimal ONE_LEVEL_SHARE = new BigDecimal("0.1");
    static final BigDecimal TWO_LEVEL_SHARE = new BigDecimal("0.05");
    static final String NOVICE_NOT_DONE = "1";
    static final String NOVICE_CLAIMED = "2";
    static final String NOVICE_READY = "3";

    /** The title of a help page that this group names (StandinServer.pageTitle), or null. */
    static String pageTitle(String url) {
        for (String[] t : NOVICE) {
            if ((GUIDE_PAGE + t[0] + ".html").equals(url)) {
                return t[3];
            }
        }
        return HELP_PAGE.equals(url) ? "帮助中心" : null;
    }

    private static class State {
        final Map<String, String> masterOf = new HashMap<>();
        final Map<String, String> joinTime = new HashMap<>();
        final Map<String, String> passMd5 = new HashMap<>();
        final Map<String, Integer> energy = new HashMap<>();
        final Map<String, Long> vipUntil = new HashMap<>();
        final Map<String, Set<String>> claimed = new HashMap<>();
        /** Gold that each user's pupils earned them, by pupil: master id -> pupil id -> gold. */
        final Map<String, Map<String, Integer>> fromPupils = new HashMap<>();
        final List<JSONObject> bills = new ArrayList<>();
        /** Each share paid to a master: master, level (1 or 2), gold, day. */
        final List<JSONObject> shares = new ArrayList<>();
        final List<Backend.Account> lines = new ArrayList<>();
        int nextId = 70001;
    }

    private static final Map<Backend, State> STATES = new WeakHashMap<>();

    private static State state(Backend b) {
        synchronized (STATES) {
            State s = STATES.get(b);
            if (s == null) {
                s = new State();
                STATES.put(b, s);
                for (String[] l : LINES) {
                    Backend.Account line = new Backend.Account();
                    line.userId = l[0];
                    line.userName = l[1];
                    line.nickName = l[2];
                    try {
                        line.image = b.putPicture("http://img.example/line/" + l[0] + ".png");
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                    s.lines.add(line);
                }
            }
            return s;
        }
    }

    /** Makes a user a withdrawal line (the platform's admin does it). */
    public static void addLine(Backend b, String idOrName) {
        State s = state(b);
        synchronized (s) {
            s.lines.add(b.find(idOrName));
        }
    }

    public static String masterOf(Backend b, String idOrName) {
        State s = state(b);
        synchronized (s) {
            String m = s.masterOf.get(b.find(idOrName).userId);
            return m == null ? null : b.find(m).userName;
        }
    }

    public static int energy(Backend b, String idOrName) {
        State s = state(b);
        synchronized (s) {
            Integer e = s.energy.get(b.find(idOrName).userId);
            return e == null ? 0 : e;
        }
    }

    @Override
    public void register(Map<String, Action> actions) {
        final Action login = actions.get("login");
        actions.put("login", (p, b) -> p.has("username") || login == null ? login(p, b) : login.handle(p, b));
        final Action check = actions.get("check_verify_code");
        actions.put("check_verify_code", (p, b) -> p.has("phone") || check == null ? checkCode(p, b) : check.handle(p, b));
        actions.put("send_verify_code", TryantMainActions::sendCode);
        actions.put("get_phone_username", TryantMainActions::userNameByPhone);
        actions.put("tryant_register", TryantMainActions::register);
        actions.put("set_resetpass", TryantMainActions::resetPassword);
        actions.put("get_my_userinfo", TryantMainActions::userInfo);
        actions.put("get_helpdoc_url", (p, b) -> Backend.ok(new JSONObject().put("url", HELP_PAGE)));
        actions.put("get_configure_val", TryantMainActions::config);
        actions.put("get_expand_info", TryantMainActions::expandInfo);
        actions.put("get_expandone_list", (p, b) -> pupils(p, b, 1));
        actions.put("get_expandtwo_list", (p, b) -> pupils(p, b, 2));
        actions.put("get_expand_rank", TryantMainActions::expandRank);
        actions.put("get_expand_reward", TryantMainActions::expandReward);
        actions.put("get_user_info", TryantMainActions::userDetail);
        actions.put("get_hotmaster_list", TryantMainActions::hotMasters);
        actions.put("get_master_info", TryantMainActions::masterInfo);
        actions.put("set_user_master", TryantMainActions::setMaster);
        actions.put("get_now_goldmoney", TryantMainActions::goldMoney);
        actions.put("set_exchange_one", TryantMainActions::exchange);
        actions.put("set_recharge_gold", TryantMainActions::rechargeGold);
        actions.put("get_sendeeline_list", TryantMainActions::lines);
        actions.put("gold_exchange_cash", TryantMainActions::withdraw);
        actions.put("set_transfer_user", TryantMainActions::transfer);
        actions.put("get_gold_bill", TryantMainActions::bills);
        actions.put("get_bill_info", TryantMainActions::billInfo);
        actions.put("get_recharge_type", TryantMainActions::vipTypes);
        actions.put("set_vip_recharge", TryantMainActions::vipRecharge);
        actions.put("get_novice_task", TryantMainActions::noviceTasks);
        actions.put("get_user_award", TryantMainActions::award);
        actions.put("set_energy_trade", TryantMainActions::buyEnergy);
        actions.put("get_slide_img", TryantMainActions::slides);
        actions.put("get_marquee_task", TryantMainActions::marquee);
    }

    // ---- helpers ----

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static Backend.Account user(JSONObject p, Backend b) throws Exception {
        String name = p.optString("username");
        Backend.Account a = name.isEmpty() ? null : b.find(name);
        return a != null ? a : WalletActions.who(p, b);
    }

    private static JSONObject noUser() throws Exception {
        return Backend.reply("405", "用户不存在", null);
    }

    private static int gold(Backend b, Backend.Account a) {
        return TaskActions.gold(b, a.userId);
    }

    private static BigDecimal amount(String value) {
        try {
            BigDecimal v = new BigDecimal(value.trim());
            return v.signum() > 0 ? v : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** null when the md5 pay password that the request sent is right, else the reply to give. */
    private static JSONObject payPasswordError(Backend b, Backend.Account a, String sent) throws Exception {
        String set = WalletActions.wallet(b, a).payPassword;
        if (set == null) {
            return Backend.reply("404", "请先设置支付密码", null);
        }
        return set.equals(sent) ? null : Backend.reply("302", "支付密码错误", null);
    }

    private static boolean isVip(State s, Backend.Account a) {
        Long until = s.vipUntil.get(a.userId);
        return until != null && until > System.currentTimeMillis();
    }

    private static long vipDays(State s, Backend.Account a) {
        return isVip(s, a) ? (s.vipUntil.get(a.userId) - System.currentTimeMillis() + 86399999L) / 86400000L : 0;
    }

    private static JSONObject bill(State s, Backend.Account a, String type, String direction, int gold, String introduct,
                                   Backend.Account other) throws Exception {
        JSONObject o = new JSONObject().put("id", String.valueOf(s.nextId++)).put("user_id", a.userId)
                .put("type", type).put("direction", direction).put("gold_amt", String.valueOf(gold))
                .put("introduct", introduct).put("descri", introduct).put("status", "2").put("create_time", String.valueOf(System.currentTimeMillis() / 1000))
                .put("rcver_name", other == null ? "" : other.userName)
                .put("rcver_nick_name", other == null ? "" : other.nickName == null ? "" : other.nickName)
                .put("image", other == null ? "" : other.image);
        s.bills.add(0, o);
        return o;
    }

    private static JSONObject page(JSONObject p, List<JSONObject> rows) throws Exception {
        int first = p.optInt("firstrow");
        int count = p.optInt("listrows", 10);
        if (first < 0) {
            // firstrow -1 asks for the whole list (the invitation ranking does).
            first = 0;
            count = rows.size();
        }
        if (first >= rows.size()) {
            return Backend.reply(Backend.NO_DATA, "没有更多数据", null);
        }
        JSONArray list = new JSONArray();
        for (int i = first; i < rows.size() && i < first + count; i++) {
            list.put(rows.get(i));
        }
        return Backend.ok(new JSONObject().put("list", list).put("count", rows.size()));
    }

    private static List<String> pupilsOf(State s, String masterId) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : s.masterOf.entrySet()) {
            if (e.getValue().equals(masterId)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    private static List<String> secondPupilsOf(State s, String masterId) {
        List<String> out = new ArrayList<>();
        for (String p : pupilsOf(s, masterId)) {
            out.addAll(pupilsOf(s, p));
        }
        return out;
    }

    private static int earnedFrom(State s, String masterId, List<String> pupils) {
        Map<String, Integer> m = s.fromPupils.get(masterId);
        int sum = 0;
        for (String p : pupils) {
            Integer g = m == null ? null : m.get(p);
            sum += g == null ? 0 : g;
        }
        return sum;
    }

    // ---- home ----

    static JSONObject slides(JSONObject p, Backend b) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] sl : SLIDES) {
            list.put(new JSONObject().put("adv_img", sl[0]).put("adv_url", sl[1]));
        }
        return Backend.ok(new JSONObject().put("list", list));
    }

    /** The home page's running notices: the newest published tasks (type 2, a friend's task). */
    static JSONObject marquee(JSONObject p, Backend b) throws Exception {
        List<TaskActions.Task> tasks = TaskActions.tasks(b);
        JSONArray list = new JSONArray();
        for (int i = tasks.size() - 1; i >= 0 && list.length() < 10; i--) {
            TaskActions.Task t = tasks.get(i);
            list.put(new JSONObject().put("user_id", t.userId).put("title", t.userName + " 发布了 " + t.title + " 任务")
                    .put("image", t.icon == null ? "" : t.icon).put("create_time", t.createTime).put("type", "2")
                    .put("task_id", t.id));
        }
        if (list.length() == 0) {
            return Backend.reply(Backend.NO_DATA, "没有数据", null);
        }
        return Backend.ok(new JSONObject().put("list", list));
    }

    // ---- account ----

    static JSONObject sendCode(JSONObject p, Backend b) throws Exception {
        String phone = p.optString("phone");
        if (!phone.matches("1\\d{10}")) {
            return Backend.reply("304", "手机号非法", null);
        }
        b.issueCode("86", phone);
        return Backend.ok(null);
    }

    static JSONObject checkCode(JSONObject p, Backend b) throws Exception {
        if (!b.checkCode("86", p.optString("phone"), p.optString("verify"))) {
            return Backend.reply(Backend.ERROR, "验证码错误", null);
        }
        b.useCode("86", p.optString("phone"));
        return Backend.ok(null);
    }

    static JSONObject userNameByPhone(JSONObject p, Backend b) throws Exception {
        Backend.Account a = b.findByTel("86", p.optString("phone"));
        return a == null ? noUser() : Backend.ok(new JSONObject().put("UserName", a.userName));
    }

    static JSONObject register(JSONObject p, Backend b) throws Exception {
        String name = p.optString("user_name").trim();
        String phone = p.optString("phone").trim();
        if (!name.matches("[A-Za-z0-9]+")) {
            return Backend.reply("302", "用户名非法", null);
        }
        if (!phone.matches("1\\d{10}")) {
            return Backend.reply("304", "手机号非法", null);
        }
        if (b.findByName(name) != null || b.findByTel("86", phone) != null) {
            return Backend.reply("301", "用户名已被注册", null);
        }
        if (p.optString("password").isEmpty()) {
            return Backend.reply(Backend.ERROR, "密码不能为空", null);
        }
        Backend.Account a = b.createAccount(name, p.optString("password"), "86", phone, p.optString("email"));
        Backend.Account master = p.optString("refer_code").isEmpty() ? null : b.find(p.optString("refer_code"));
        State s = state(b);
        synchronized (s) {
            s.joinTime.put(a.userId, now());
            if (master != null) {
                s.masterOf.put(a.userId, master.userId);
            }
        }
        return Backend.ok(new JSONObject().put("user_id", a.userId));
    }

    static JSONObject login(JSONObject p, Backend b) throws Exception {
        Backend.Account a = b.findByName(p.optString("username"));
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        String md5;
        synchronized (s) {
            md5 = s.passMd5.containsKey(a.userId) ? s.passMd5.get(a.userId) : WalletActions.md5(a.password);
        }
        if (!md5.equals(p.optString("password"))) {
            return Backend.reply(Backend.ERROR, "密码错误", null);
        }
        return Backend.ok(new JSONObject().put("user_id", a.userId).put("username", a.userName).put("image", a.image)
                .put("token", b.issueToken(a)));
    }

    static JSONObject resetPassword(JSONObject p, Backend b) throws Exception {
        Backend.Account a = b.findByName(p.optString("username"));
        if (a == null) {
            return noUser();
        }
        if (p.optString("password").isEmpty()) {
            return Backend.reply(Backend.ERROR, "密码不能为空", null);
        }
        State s = state(b);
        synchronized (s) {
            s.passMd5.put(a.userId, p.optString("password"));
        }
        return Backend.ok(null);
    }

    static JSONObject userInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            return Backend.ok(new JSONObject().put("id", a.userId).put("username", a.userName)
                    .put("nick_name", a.nickName == null ? "" : a.nickName).put("user_image", a.image)
                    .put("grade", isVip(s, a) ? "2" : "1").put("day_num", String.valueOf(vipDays(s, a)))
                    .put("money", WalletActions.wallet(b, a).money.toPlainString())
                    .put("totalgold", String.valueOf(gold(b, a))));
        }
    }

    static JSONObject userDetail(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            int firstGold = 0;
            Set<String> claimed = s.claimed.get(a.userId);
            for (String[] t : NOVICE) {
                if (claimed != null && claimed.contains(t[0])) {
                    firstGold += Integer.parseInt(t[4]);
                }
            }
            return Backend.ok(new JSONObject().put("username", a.userName).put("totalgold", String.valueOf(gold(b, a)))
                    .put("first_gold", String.valueOf(firstGold))
                    .put("money", WalletActions.wallet(b, a).money.toPlainString())
                    .put("grade", isVip(s, a) ? "2" : "1").put("exper", "0").put("reputation", "100")
                    .put("direct", String.valueOf(pupilsOf(s, a.userId).size()))
                    .put("indirect", String.valueOf(secondPupilsOf(s, a.userId).size())));
        }
    }

    static JSONObject config(JSONObject p, Backend b) throws Exception {
        for (String[] c : CONFIG) {
            if (c[0].equals(p.optString("cfg_name"))) {
                return Backend.ok(new JSONObject().put("cfg_name", c[0]).put("cfg_val", c[1]).put("remark", c[2]));
            }
        }
        return Backend.reply("404", "没有该配置", null);
    }

    // ---- invitations ----

    static JSONObject expandInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            List<String> one = pupilsOf(s, a.userId);
            List<String> two = secondPupilsOf(s, a.userId);
            int sumOne = earnedFrom(s, a.userId, one);
            int sumTwo = earnedFrom(s, a.userId, two);
            return Backend.ok(new JSONObject().put("invite_code", a.userName)
                    .put("invite_count", String.valueOf(one.size() + two.size()))
                    .put("onelevel", String.valueOf(one.size())).put("twolevel", String.valueOf(two.size()))
                    .put("count_one", String.valueOf(one.size())).put("count_two", String.valueOf(two.size()))
                    .put("sum_one", String.valueOf(sumOne)).put("sum_two", String.valueOf(sumTwo))
                    .put("sumgold", String.valueOf(sumOne + sumTwo)));
        }
    }

    static JSONObject pupils(JSONObject p, Backend b, int level) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        List<JSONObject> rows = new ArrayList<>();
        synchronized (s) {
            for (String id : level == 1 ? pupilsOf(s, a.userId) : secondPupilsOf(s, a.userId)) {
                Backend.Account u = b.find(id);
                String gold = String.valueOf(earnedFrom(s, a.userId, java.util.Collections.singletonList(id)));
                String time = s.joinTime.containsKey(id) ? s.joinTime.get(id) : "";
                rows.add(new JSONObject().put("id", id).put("user_id", id).put("username", u.userName)
                        .put("image", u.image).put("rewardgold", gold).put("sumgold", gold)
                        .put("invite_time", time).put("create_time", time));
            }
        }
        return page(p, rows);
    }

    /** What the pupils of each level earned the user: all, today, and how many pupils. */
    static JSONObject expandReward(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            String today = now().substring(0, 10);
            JSONObject out = new JSONObject();
            for (int level = 1; level <= 2; level++) {
                int all = 0;
                int todayGold = 0;
                for (JSONObject sh : s.shares) {
                    if (sh.getString("master").equals(a.userId) && sh.getInt("level") == level) {
                        all += sh.getInt("gold");
                        todayGold += today.equals(sh.getString("day")) ? sh.getInt("gold") : 0;
                    }
                }
                int num = (level == 1 ? pupilsOf(s, a.userId) : secondPupilsOf(s, a.userId)).size();
                out.put(level == 1 ? "onelevel" : "twolevel", new JSONArray().put(new JSONObject()
                        .put("all", String.valueOf(all)).put("today", String.valueOf(todayGold)).put("num", String.valueOf(num))));
            }
            return Backend.ok(out);
        }
    }

    static JSONObject expandRank(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        List<JSONObject> rows = new ArrayList<>();
        synchronized (s) {
            for (String id : new HashSet<>(s.masterOf.values())) {
                List<String> one = pupilsOf(s, id);
                List<String> two = secondPupilsOf(s, id);
                rows.add(new JSONObject().put("username", b.find(id).userName)
                        .put("invite_count", String.valueOf(one.size() + two.size()))
                        .put("count_one", String.valueOf(one.size())).put("count_two", String.valueOf(two.size()))
                        .put("sumgold", String.valueOf(earnedFrom(s, id, one) + earnedFrom(s, id, two))));
            }
        }
        rows.sort((x, y) -> Integer.parseInt(y.optString("invite_count")) - Integer.parseInt(x.optString("invite_count")));
        return page(p, rows);
    }

    static JSONObject hotMasters(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        List<JSONObject> rows = new ArrayList<>();
        synchronized (s) {
            for (String id : new HashSet<>(s.masterOf.values())) {
                rows.add(masterJson(s, b.find(id)));
            }
        }
        rows.sort((x, y) -> Integer.parseInt(y.optString("total_score")) - Integer.parseInt(x.optString("total_score")));
        return Backend.ok(new JSONObject().put("list", new JSONArray(rows)));
    }

    private static JSONObject masterJson(State s, Backend.Account m) throws Exception {
        int pupils = pupilsOf(s, m.userId).size();
        return new JSONObject().put("user_id", m.userId).put("master_id", m.userId).put("user_name", m.userName)
                .put("mastername", m.userName).put("nick_name", m.nickName == null ? "" : m.nickName)
                .put("image", m.image).put("total_score", String.valueOf(pupils))
                .put("invit_count", String.valueOf(pupils)).put("exper", "0").put("reputation", "100")
                .put("task_count", "0");
    }

    static JSONObject masterInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account m = b.find(p.optString("mastername"));
        if (m == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            return Backend.ok(masterJson(s, m));
        }
    }

    static JSONObject setMaster(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        Backend.Account m = b.find(p.optString("mastername"));
        if (a == null || m == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            if (s.masterOf.containsKey(a.userId)) {
                return Backend.reply("301", "已经拜过师了", null);
            }
            for (String up = m.userId; up != null; up = s.masterOf.get(up)) {
                if (up.equals(a.userId)) {
                    return Backend.reply("302", "不能拜自己或自己的门生为师", null);
                }
            }
            s.masterOf.put(a.userId, m.userId);
            if (!s.joinTime.containsKey(a.userId)) {
                s.joinTime.put(a.userId, now());
            }
        }
        return Backend.ok(null);
    }

    // ---- wallet ----

    static JSONObject goldMoney(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        BigDecimal rate = new BigDecimal(GOLD_PER_YUAN);
        BigDecimal money = WalletActions.wallet(b, a).money;
        int gold = gold(b, a);
        return Backend.ok(new JSONObject().put("gold", String.valueOf(gold)).put("money", money.toPlainString())
                .put("money_eq_gold", money.multiply(rate).setScale(0, RoundingMode.DOWN).toPlainString())
                .put("gold_eq_money", new BigDecimal(gold).divide(rate, 2, RoundingMode.DOWN).toPlainString()));
    }

    /** exchange_type 1: pay amount yuan for gold; 2: pay amount gold for yuan. */
    static JSONObject exchange(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        BigDecimal amount = amount(p.optString("amount"));
        if (a == null) {
            return noUser();
        }
        if (amount == null) {
            return Backend.reply(Backend.ERROR, "金额不正确", null);
        }
        BigDecimal rate = new BigDecimal(GOLD_PER_YUAN);
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        State s = state(b);
        synchronized (s) {
            if ("1".equals(p.optString("exchange_type"))) {
                if (w.money.compareTo(amount) < 0) {
                    return Backend.reply("300", "余额不足", null);
                }
                int gold = amount.multiply(rate).intValue();
                w.money = w.money.subtract(amount);
                TaskActions.creditGold(b, a.userId, gold);
                bill(s, a, "3", "i", gold, "人民币兑换金豆", null);
            } else {
                int gold = amount.intValue();
                if (gold(b, a) < gold) {
                    return Backend.reply("300", "金豆不足", null);
                }
                TaskActions.creditGold(b, a.userId, -gold);
                w.money = w.money.add(new BigDecimal(gold).divide(rate, 2, RoundingMode.DOWN));
                bill(s, a, "3", "o", gold, "金豆兑换人民币", null);
            }
        }
        return Backend.reply(Backend.OK, "兑换成功", null);
    }

    /** Buys gold_amt gold with money, GOLD_PER_YUAN gold a yuan. */
    static JSONObject rechargeGold(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        BigDecimal gold = amount(p.optString("gold_amt"));
        if (a == null) {
            return noUser();
        }
        if (gold == null) {
            return Backend.reply(Backend.ERROR, "金额不正确", null);
        }
        JSONObject err = payPasswordError(b, a, p.optString("paypass"));
        if (err != null) {
            return err;
        }
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        BigDecimal cost = gold.divide(new BigDecimal(GOLD_PER_YUAN), 2, RoundingMode.UP);
        State s = state(b);
        synchronized (s) {
            if (w.money.compareTo(cost) < 0) {
                return Backend.reply("405", "余额不足", null);
            }
            w.money = w.money.subtract(cost);
            TaskActions.creditGold(b, a.userId, gold.intValue());
            bill(s, a, "1", "i", gold.intValue(), "充值金豆", null);
        }
        return Backend.ok(null);
    }

    static JSONObject lines(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        JSONArray list = new JSONArray();
        synchronized (s) {
            for (Backend.Account l : s.lines) {
                list.put(new JSONObject().put("user_id", l.userId).put("user_name", l.userName).put("image", l.image)
                        .put("today_num", "5").put("status", "1").put("real_name", l.nickName == null ? "" : l.nickName));
            }
        }
        return Backend.ok(list);
    }

    /** Withdraws gold through a line: the line (a user; the platform takes it in for its own) gets the gold and pays the user outside the app. */
    static JSONObject withdraw(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        BigDecimal gold = amount(p.optString("gold_amt"));
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            Backend.Account line = null;
            for (Backend.Account l : s.lines) {
                line = l.userId.equals(p.optString("line_userid")) ? l : line;
            }
            if (line == null) {
                return Backend.reply("404", "线路不存在", null);
            }
            if (gold == null) {
                return Backend.reply(Backend.ERROR, "金额不正确", null);
            }
            JSONObject err = payPasswordError(b, a, p.optString("paypass"));
            if (err != null) {
                return err;
            }
            if (gold(b, a) < gold.intValue()) {
                return Backend.reply("300", "金豆不足", null);
            }
            TaskActions.creditGold(b, a.userId, -gold.intValue());
            if (b.find(line.userId) != null) {
                TaskActions.creditGold(b, line.userId, gold.intValue());
            }
            bill(s, a, "4", "o", gold.intValue(), "金豆提现", line);
        }
        return Backend.reply(Backend.OK, "提现申请已提交", null);
    }

    static JSONObject transfer(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        Backend.Account to = b.find(p.optString("receiver"));
        BigDecimal gold = amount(p.optString("gold_amt"));
        if (a == null || to == null) {
            return noUser();
        }
        if (gold == null || to.userId.equals(a.userId)) {
            return Backend.reply(Backend.ERROR, "转账金额或对象不正确", null);
        }
        JSONObject err = payPasswordError(b, a, p.optString("paypass"));
        if (err != null) {
            return err;
        }
        State s = state(b);
        synchronized (s) {
            if (gold(b, a) < gold.intValue()) {
                return Backend.reply("300", "金豆不足", null);
            }
            TaskActions.creditGold(b, a.userId, -gold.intValue());
            TaskActions.creditGold(b, to.userId, gold.intValue());
            bill(s, to, "2", "i", gold.intValue(), "收到转账", a);
            return Backend.ok(new JSONObject().put("id", bill(s, a, "2", "o", gold.intValue(), "转账", to).getString("id")));
        }
    }

    static JSONObject bills(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        List<JSONObject> rows = new ArrayList<>();
        synchronized (s) {
            for (JSONObject o : s.bills) {
                if (o.getString("user_id").equals(a.userId)) {
                    rows.add(o);
                }
            }
        }
        return page(p, rows);
    }

    static JSONObject billInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        State s = state(b);
        synchronized (s) {
            for (JSONObject o : s.bills) {
                if (o.getString("id").equals(p.optString("account_id")) && a != null && o.getString("user_id").equals(a.userId)) {
                    return Backend.ok(o);
                }
            }
        }
        return Backend.reply("404", "账单不存在", null);
    }

    // ---- VIP, new hands, energy ----

    static JSONObject vipTypes(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        JSONArray list = new JSONArray();
        for (String[] t : VIP_TYPES) {
            list.put(new JSONObject().put("type_id", t[0]).put("recharge_type", t[1]).put("value", t[2]));
        }
        State s = state(b);
        synchronized (s) {
            return Backend.ok(new JSONObject().put("recharge_type", list).put("username", a.userName).put("user_image", a.image)
                    .put("prompt", "VIP会员发布任务享受优惠，任务奖励额外加成")
                    .put("grade", isVip(s, a) ? "2" : "1"));
        }
    }

    static JSONObject vipRecharge(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        String[] type = null;
        for (String[] t : VIP_TYPES) {
            if (t[0].equals(p.optString("type_id"))) {
                type = t;
            }
        }
        if (type == null) {
            return Backend.reply("404", "没有该VIP类型", null);
        }
        JSONObject err = payPasswordError(b, a, p.optString("paypass"));
        if (err != null) {
            return err;
        }
        State s = state(b);
        synchronized (s) {
            int price = Integer.parseInt(type[2]);
            if (gold(b, a) < price) {
                return Backend.reply("300", "金豆不足", null);
            }
            TaskActions.creditGold(b, a.userId, -price);
            long from = Math.max(System.currentTimeMillis(), s.vipUntil.containsKey(a.userId) ? s.vipUntil.get(a.userId) : 0);
            s.vipUntil.put(a.userId, from + Long.parseLong(type[3]) * 86400000L);
            bill(s, a, "5", "o", price, type[1], null);
        }
        return Backend.reply(Backend.OK, "升级成功", null);
    }

    private static String noviceStatus(State s, Backend b, Backend.Account a, String[] task) {
        Set<String> done = s.claimed.get(a.userId);
        if (done != null && done.contains(task[0])) {
            return NOVICE_CLAIMED;
        }
        boolean finished;
        switch (task[1]) {
            case "1":
                finished = s.masterOf.containsKey(a.userId);
                break;
            case "2":
                finished = isVip(s, a);
                break;
            default:
                finished = s.energy.containsKey(a.userId);
        }
        return finished ? NOVICE_READY : NOVICE_NOT_DONE;
    }

    static JSONObject noviceTasks(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        JSONArray list = new JSONArray();
        State s = state(b);
        synchronized (s) {
            for (String[] t : NOVICE) {
                list.put(new JSONObject().put("id", t[0]).put("type", t[1]).put("order_id", t[2]).put("title", t[3])
                        .put("reward", t[4]).put("status", noviceStatus(s, b, a, t))
                        .put("url", GUIDE_PAGE + t[0] + ".html"));
            }
        }
        return Backend.ok(new JSONObject().put("list", list));
    }

    /** Pays a finished new-hand task's reward once; the masters of two levels get their shares. */
    static JSONObject award(JSONObject p, Backend b) throws Exception {
        Backend.Account a = user(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            for (String[] t : NOVICE) {
                if (!t[0].equals(p.optString("task_id"))) {
                    continue;
                }
                if (!NOVICE_READY.equals(noviceStatus(s, b, a, t))) {
                    return Backend.reply("300", "任务未完成或已领取", null);
                }
                BigDecimal reward = new BigDecimal(t[4]);
                TaskActions.creditGold(b, a.userId, reward.intValue());
                s.claimed.computeIfAbsent(a.userId, k -> new HashSet<>()).add(t[0]);
                bill(s, a, "6", "i", reward.intValue(), "新手任务奖励", null);
                String master = s.masterOf.get(a.userId);
                BigDecimal[] shares = {ONE_LEVEL_SHARE, TWO_LEVEL_SHARE};
                for (int level = 0; level < 2 && master != null; level++) {
                    int share = reward.multiply(shares[level]).intValue();
                    TaskActions.creditGold(b, master, share);
                    s.fromPupils.computeIfAbsent(master, k -> new HashMap<>()).merge(a.userId, share, Integer::sum);
                    s.shares.add(new JSONObject().put("master", master).put("level", level + 1).put("gold", share)
                            .put("day", now().substring(0, 10)));
                    master = s.masterOf.get(master);
                }
                return Backend.ok(new JSONObject().put("reward", t[4]));
            }
        }
        return Backend.reply("404", "任务不存在", null);
    }

    static JSONObject buyEnergy(JSONObject p, Backend b) throws Exception {
        Backend.Account a = b.find(p.optString("user_id"));
        BigDecimal energy = amount(p.optString("energy"));
        if (a == null) {
            return noUser();
        }
        if (energy == null) {
            return Backend.reply(Backend.ERROR, "数量不正确", null);
        }
        JSONObject err = payPasswordError(b, a, p.optString("pay_password"));
        if (err != null) {
            return err;
        }
        State s = state(b);
        synchronized (s) {
            int cost = energy.intValue() * ENERGY_PRICE;
            if (gold(b, a) < cost) {
                return Backend.reply("405", "金豆不足", null);
            }
            TaskActions.creditGold(b, a.userId, -cost);
            s.energy.merge(a.userId, energy.intValue(), Integer::sum);
            bill(s, a, "7", "o", cost, "购买能量", null);
        }
        return Backend.ok(null);
    }
}
