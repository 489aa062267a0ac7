package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend: the YJB/YJC coin wallet, energy, claims, mall credits, real-name certification
 * and the card helper's QQ, WeChat and Weibo accounts. Per backend and user it keeps the YJC balance
 * and its history, the user's YJC addresses and the bound extraction address, the energy balance and
 * its history, the credits moved to the mall, the real-name details and those accounts. Money comes from the money wallet (WalletActions). Mining, which makes
 * energy, and the human review of real-name details are not rebuilt: tests call
 * {@link #addEnergy} and {@link #review} for them.
 */
public class YjbActions implements ActionGroup {

    /** Money (the wallet's unit) paid for one YJC, and gold beans for one YJC: the backend's settings. */
    static final BigDecimal MGC_RATE = new BigDecimal("1.00");
    static final BigDecimal MGC_JINDOU_RATE = new BigDecimal("100");
    /** Card oil (money) that one energy exchanges for. */
    static final BigDecimal ENERGY_EXC_VAL = new BigDecimal("0.10");
    /**
     * The extraction settings by get_phone_gold_val's type (1 YJC, 2 Monero): the least amount
     * taken out at once, and where the wallet app that gives an address to bind is downloaded.
     */
    static final String[][] EXTRACTS = {{"1", "1.00", "http://wallet.example/yjc.apk"},
            {"2", "0.01", "http://wallet.example/monero.apk"}};
    /** The card helper's accounts and passwords, under the names they are sent and answered by. */
    static final String[] THIRD_KEYS = {"qq", "qq_passwd", "wechat", "wechat_passwd", "weibo", "weibo_passwd"};

    /** One user's coins, energy and certification. */
    public static class Coins {
        public BigDecimal gold = BigDecimal.ZERO;
        public BigDecimal jindou = BigDecimal.ZERO;
        public BigDecimal energy = BigDecimal.ZERO;
        public final List<JSONObject> goldRecords = new ArrayList<>();
        public final List<JSONObject> energyRecords = new ArrayList<>();
        public final List<JSONObject> mallRecords = new ArrayList<>();
        public final List<JSONObject> addrs = new ArrayList<>();
        public String transAddr = "";
        /** Real name: status "1" none, "2" under review, "3" passed, "4" refused. */
        public String authStatus = "1";
        public String idNo = "";
        public String realName = "";
        public String authMsg = "";
        public String authType = "";
        public String frontImage = "";
        public String backImage = "";
        /** When the details were handed in (seconds). */
        public String authTime = "";
        /** The card helper's accounts and passwords by THIRD_KEYS' names; empty when unbound. */
        public final Map<String, String> thirds = new HashMap<>();
    }

    private static final Map<Backend, Map<String, Coins>> STATES = new WeakHashMap<>();
    private static int nextAddr = 1;

    public static Coins coins(Backend b, Backend.Account a) {
        synchronized (STATES) {
            Map<String, Coins> s = STATES.get(b);
            if (s == null) {
                s = new HashMap<>();
                STATES.put(b, s);
            }
            Coins c = s.get(a.userId);
            if (c == null) {
                c = new Coins();
                s.put(a.userId, c);
            }
            return c;
        }
    }

    /** Energy mined by the user (mining is not rebuilt): tests call it. */
    public static void addEnergy(Backend b, String idOrName, String amount) throws Exception {
        Coins c = coins(b, b.find(idOrName));
        synchronized (c) {
            c.energy = c.energy.add(new BigDecimal(amount));
            c.energyRecords.add(energyRecord(amount, "i", "1", "挖矿"));
        }
    }

    /** The review of submitted real-name details (a person's job): "3" passes, "4" refuses with msg. */
    public static void review(Backend b, String idOrName, String status, String msg) {
        Coins c = coins(b, b.find(idOrName));
        synchronized (c) {
            c.authStatus = status;
            c.authMsg = msg == null ? "" : msg;
        }
    }

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("get_auth_info", YjbActions::authInfo);
        actions.put("set_auth_info", YjbActions::setAuthInfo);
        actions.put("set_ali_auth_info", YjbActions::setAliAuthInfo);
        actions.put("get_bind_info", YjbActions::bindInfo);
        actions.put("set_user_third_info", (p, b) -> setThirds(p, b, THIRD_KEYS));
        actions.put("set_user_qq", (p, b) -> setThirds(p, b, "qq", "qq_passwd"));
        actions.put("set_user_wechat", (p, b) -> setThirds(p, b, "wechat", "wechat_passwd"));
        actions.put("set_user_weibo", (p, b) -> setThirds(p, b, "weibo", "weibo_passwd"));
        actions.put("get_energy_num_conf", YjbActions::energy);
        actions.put("get_energy_history", YjbActions::energyHistory);
        actions.put("transfer_energy", YjbActions::transferEnergy);
        actions.put("get_mgc_info", YjbActions::mgcInfo);
        actions.put("buy_mgc", YjbActions::buyMgc);
        actions.put("get_mgc_history", YjbActions::mgcHistory);
        actions.put("get_phone_gold_val", YjbActions::phoneGold);
        actions.put("get_bind_trans_addr", YjbActions::bindAddr);
        actions.put("set_bind_trans_addr", YjbActions::setBindAddr);
        actions.put("set_unbind_trans_addr", YjbActions::unbindAddr);
        actions.put("transfer_mgc_to_addr", YjbActions::extract);
        actions.put("get_addr_list", YjbActions::addrList);
        actions.put("add_mgc_addr", YjbActions::addAddr);
        actions.put("send_multi_message", YjbActions::sendToMany);
        actions.put("get_mall_username", YjbActions::mallUsername);
        actions.put("transfer_mall_score", YjbActions::transferMallScore);
        actions.put("transfer_history", YjbActions::mallHistory);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String amount(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JSONObject energyRecord(String amount, String direction, String type, String intro) throws Exception {
        return new JSONObject().put("amount", amount).put("direction", direction).put("change_type", type)
                .put("status", "2").put("introduct", intro).put("create_time", now());
    }

    private static JSONObject noUser() throws Exception {
        return Backend.reply("405", "用户不存在", null);
    }

    private static BigDecimal positive(String value) {
        try {
            BigDecimal v = new BigDecimal(value.trim());
            return v.signum() > 0 ? v : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The pay password check of the money wallet: null when it matches, else the reply. */
    private static JSONObject payPassword(Backend b, Backend.Account a, String sent) throws Exception {
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        if (w.payPassword == null) {
            return Backend.reply(Backend.NO_DATA, "请先设置支付密码", null);
        }
        return w.payPassword.equals(sent) ? null : Backend.reply(Backend.ERROR, "支付密码错误", null);
    }

    // ---- real name ----

    static JSONObject authInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Coins c = coins(b, a);
        synchronized (c) {
            return Backend.ok(new JSONObject().put("status", c.authStatus).put("id_no", c.idNo)
                    .put("real_name", c.realName).put("auth_msg", c.authMsg).put("create_time", c.authTime));
        }
    }

    /** The bound accounts and real name, beside the code at the top of the answer, where their readers look. */
    static JSONObject bindInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Coins c = coins(b, a);
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        synchronized (c) {
            JSONObject reply = Backend.ok(null).put("real_name", c.realName).put("IDfication", c.idNo).put("Alipay", w.alipay)
                    .put("BankAccount", w.card == null ? "" : w.card.optString("bank_no"));
            for (String key : THIRD_KEYS) {
                reply.put(key, c.thirds.getOrDefault(key, ""));
            }
            return reply;
        }
    }

    /** Keeps the card helper's accounts and passwords sent under these keys; empty ones unbind. */
    static JSONObject setThirds(JSONObject p, Backend b, String... keys) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Coins c = coins(b, a);
        synchronized (c) {
            for (String key : keys) {
                c.thirds.put(key, p.optString(key).trim());
            }
        }
        return Backend.ok(null);
    }

    static JSONObject setAuthInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        String idNo = p.optString("id_number").trim();
        String name = p.optString("real_name").trim();
        if (idNo.isEmpty() || name.isEmpty()) {
            return Backend.reply(Backend.ERROR, "姓名和证件号不能为空", null);
        }
        Coins c = coins(b, a);
        synchronized (c) {
            if ("3".equals(c.authStatus)) {
                return Backend.reply(Backend.ERROR, "已通过实名认证", null);
            }
            c.idNo = idNo;
            c.realName = name;
            c.authType = p.optString("type");
            c.frontImage = p.optString("front_image");
            c.backImage = p.optString("back_image");
            c.authStatus = "2";
            c.authMsg = "";
            c.authTime = now();
        }
        return Backend.reply(Backend.OK, "提交成功，等待审核", new JSONObject());
    }

    /**
     * RealnameAlipayAc: the Alipay account and real name with the uploaded picture, handed in
     * with the code sent to the phone (user_zone, user_tel, verify_code); kept as set_auth_info
     * keeps its details, the account as the number.
     */
    static JSONObject setAliAuthInfo(JSONObject p, Backend b) throws Exception {
        if (!b.checkCode(p.optString("user_zone"), p.optString("user_tel"), p.optString("verify_code"))) {
            return Backend.reply(Backend.ERROR, "验证码错误", null);
        }
        JSONObject reply = setAuthInfo(new JSONObject(p.toString()).put("id_number", p.optString("account"))
                .put("front_image", p.optString("image")), b);
        if (Backend.OK.equals(reply.getString("code"))) {
            b.useCode(p.optString("user_zone"), p.optString("user_tel"));
        }
        return reply;
    }

    // ---- energy ----

    static JSONObject energy(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Coins c = coins(b, a);
        synchronized (c) {
            // No energy is locked here: all of it is available.
            return Backend.ok(new JSONObject().put("energy", amount(c.energy))
                    .put("exc_val", ENERGY_EXC_VAL.toPlainString()).put("avail_energy", amount(c.energy))
                    .put("lock_energy", amount(BigDecimal.ZERO)).put("total_energy", amount(c.energy)));
        }
    }

    static JSONObject energyHistory(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Coins c = coins(b, a);
        int page = Math.max(1, p.optInt("curr_page", 1));
        int size = Math.max(1, p.optInt("size", 25));
        JSONArray list = new JSONArray();
        synchronized (c) {
            // Newest first, one page.
            for (int i = c.energyRecords.size() - 1 - (page - 1) * size; i >= 0 && list.length() < size; i--) {
                list.put(c.energyRecords.get(i));
            }
        }
        if (list.length() == 0) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        return Backend.ok(new JSONObject().put("history_list", list));
    }

    /**
     * Type "1" moves energy_amt energy to the user rcver_id; type "2" exchanges it for oil on the
     * user's own bound card, at ENERGY_EXC_VAL oil an energy.
     */
    static JSONObject transferEnergy(JSONObject p, Backend b) throws Exception {
        Backend.Account from = WalletActions.who(p, b);
        boolean toCard = "2".equals(p.optString("type"));
        Backend.Account to = toCard ? null : b.find(p.optString("rcver_id"));
        if (from == null || (!toCard && to == null)) {
            return noUser();
        }
        CardActions.Card card = toCard ? CardActions.card(b, from) : null;
        if (toCard && card == null) {
            return Backend.reply(Backend.ERROR, "请先绑定卡", null);
        }
        BigDecimal amt = positive(p.optString("energy_amt"));
        if (amt == null) {
            return Backend.reply(Backend.ERROR, "能量数量不正确", null);
        }
        JSONObject refused = payPassword(b, from, p.optString("pay_pass"));
        if (refused != null) {
            return refused;
        }
        Coins src = coins(b, from);
        synchronized (YjbActions.class) {
            if (src.energy.compareTo(amt) < 0) {
                return Backend.reply("203", "能量不足", null);
            }
            src.energy = src.energy.subtract(amt);
            if (toCard) {
                BigDecimal oil = amt.multiply(ENERGY_EXC_VAL);
                synchronized (card) {
                    card.oil = amount(new BigDecimal(card.oil).add(oil));
                }
                src.energyRecords.add(energyRecord(amount(amt), "o", "3", "兑换油卡 " + card.cardNo));
            } else {
                Coins dst = coins(b, to);
                dst.energy = dst.energy.add(amt);
                src.energyRecords.add(energyRecord(amount(amt), "o", "2", "转给" + to.userName));
                dst.energyRecords.add(energyRecord(amount(amt), "i", "2", from.userName + "转入"));
            }
        }
        return Backend.ok(new JSONObject().put("energy", amount(src.energy)));
    }

    // ---- YJC ----

    static JSONObject mgcInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Coins c = coins(b, a);
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        synchronized (c) {
            return Backend.ok(new JSONObject().put("gold", amount(c.gold)).put("coming_gold", "0.00")
                    .put("mgc_rate", amount(MGC_RATE)).put("mgc_jindou_rate", MGC_JINDOU_RATE.toPlainString())
                    .put("money", amount(w.money)).put("status", "1"));
        }
    }

    /** Buys mgc_amt YJC: type "1" pays with the wallet's money, "2" with gold beans. */
    static JSONObject buyMgc(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        BigDecimal amt = positive(p.optString("mgc_amt"));
        if (amt == null) {
            return Backend.reply(Backend.ERROR, "购买数量不正确", null);
        }
        Coins c = coins(b, a);
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        synchronized (WalletActions.class) {
            if ("2".equals(p.optString("type"))) {
                BigDecimal cost = amt.multiply(MGC_JINDOU_RATE);
                if (c.jindou.compareTo(cost) < 0) {
                    return Backend.reply("203", "金豆不足", null);
                }
                c.jindou = c.jindou.subtract(cost);
            } else {
                BigDecimal cost = amt.multiply(MGC_RATE);
                if (w.money.compareTo(cost) < 0) {
                    return Backend.reply("203", "余额不足", null);
                }
                w.money = w.money.subtract(cost);
            }
            c.gold = c.gold.add(amt);
            c.goldRecords.add(new JSONObject().put("type", "1").put("direction", "i")
                    .put("amount", amount(amt)).put("status", "2").put("time", now()));
        }
        return Backend.ok(new JSONObject().put("gold", amount(c.gold)).put("money", amount(w.money)));
    }

    /**
     * The day's YJC summary: the balance, and what came in and went out that day. The day is the
     * year, month and day the app sends; without a day, every record counts.
     */
    static JSONObject mgcHistory(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        int year = p.optInt("year", 0);
        int month = p.optInt("month", 0);
        int day = p.optInt("day", 0);
        Coins c = coins(b, a);
        BigDecimal in = BigDecimal.ZERO;
        BigDecimal out = BigDecimal.ZERO;
        synchronized (c) {
            for (JSONObject r : c.goldRecords) {
                Calendar t = Calendar.getInstance();
                t.setTimeInMillis(Long.parseLong(r.getString("time")) * 1000);
                if (year > 0 && (t.get(Calendar.YEAR) != year || t.get(Calendar.MONTH) + 1 != month
                        || t.get(Calendar.DAY_OF_MONTH) != day)) {
                    continue;
                }
                BigDecimal v = new BigDecimal(r.getString("amount"));
                if ("i".equals(r.getString("direction"))) {
                    in = in.add(v);
                } else {
                    out = out.add(v);
                }
            }
            return Backend.ok(new JSONObject().put("user_gold", amount(c.gold)).put("handMine", "0.00")
                    .put("cardMine", "0.00").put("turnIn", amount(in)).put("turnOut", amount(out))
                    .put("inProcessAccount", "0.00").put("balance", amount(c.gold)));
        }
    }

    static JSONObject phoneGold(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        String[] extract = EXTRACTS[0];
        for (String[] e : EXTRACTS) {
            extract = e[0].equals(p.optString("type")) ? e : extract;
        }
        Coins c = coins(b, a);
        synchronized (c) {
            return Backend.ok(new JSONObject().put("tel", a.tel == null ? "" : a.tel)
                    .put("zonenum", a.zone == null ? "" : a.zone).put("gold", amount(c.gold))
                    .put("freeze_gold", "0.00").put("status", c.transAddr.isEmpty() ? "0" : "1")
                    .put("address", c.transAddr).put("min_gold", extract[1]).put("down_url", extract[2]));
        }
    }

    static JSONObject bindAddr(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Coins c = coins(b, a);
        synchronized (c) {
            if (c.transAddr.isEmpty()) {
                return Backend.reply(Backend.NO_DATA, "未绑定提币地址", null);
            }
            return Backend.ok(new JSONObject().put("address", c.transAddr));
        }
    }

    /** Binding and unbinding need the code sent to the account's own phone. */
    private static JSONObject checkPhoneCode(JSONObject p, Backend b, Backend.Account a) throws Exception {
        String zone = p.optString("zonenum");
        String tel = p.optString("mobile_phone");
        if (a.tel != null && !a.tel.equals(tel)) {
            return Backend.reply(Backend.ERROR, "手机号与账户不符", null);
        }
        if (!b.checkCode(zone, tel, p.optString("verify"))) {
            return Backend.reply(Backend.ERROR, "验证码错误", null);
        }
        b.useCode(zone, tel);
        return null;
    }

    static JSONObject setBindAddr(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        String address = p.optString("address").trim();
        if (address.isEmpty()) {
            return Backend.reply(Backend.ERROR, "地址不能为空", null);
        }
        JSONObject refused = checkPhoneCode(p, b, a);
        if (refused != null) {
            return refused;
        }
        Coins c = coins(b, a);
        synchronized (c) {
            c.transAddr = address;
        }
        return Backend.ok(new JSONObject().put("address", address));
    }

    static JSONObject unbindAddr(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        JSONObject refused = checkPhoneCode(p, b, a);
        if (refused != null) {
            return refused;
        }
        Coins c = coins(b, a);
        synchronized (c) {
            if (c.transAddr.isEmpty()) {
                return Backend.reply(Backend.NO_DATA, "未绑定提币地址", null);
            }
            c.transAddr = "";
        }
        return Backend.ok(new JSONObject());
    }

    /**
     * Extraction of mgc_amt YJC to recv_addr, which must be the bound address. An address that
     * one of this backend's users holds receives it; any other leaves for the chain.
     */
    static JSONObject extract(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        BigDecimal amt = positive(p.optString("mgc_amt"));
        if (amt == null) {
            return Backend.reply(Backend.ERROR, "提币数量不正确", null);
        }
        String to = p.optString("recv_addr").trim();
        Coins c = coins(b, a);
        synchronized (YjbActions.class) {
            if (c.transAddr.isEmpty() || !c.transAddr.equals(to)) {
                return Backend.reply(Backend.ERROR, "请先绑定提币地址", null);
            }
            if (c.gold.compareTo(amt) < 0) {
                return Backend.reply("203", "余额不足", null);
            }
            c.gold = c.gold.subtract(amt);
            c.goldRecords.add(new JSONObject().put("type", "2").put("direction", "o")
                    .put("amount", amount(amt)).put("status", "2").put("time", now()));
            synchronized (STATES) {
                for (Coins other : STATES.get(b).values()) {
                    for (JSONObject addr : other.addrs) {
                        if (other != c && to.equals(addr.optString("address"))) {
                            other.gold = other.gold.add(amt);
                            other.goldRecords.add(new JSONObject().put("type", "2").put("direction", "i")
                                    .put("amount", amount(amt)).put("status", "2").put("time", now()));
                        }
                    }
                }
            }
        }
        return Backend.ok(new JSONObject().put("gold", amount(c.gold)));
    }

    static JSONObject addrList(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Coins c = coins(b, a);
        synchronized (c) {
            if (c.addrs.isEmpty()) {
                return Backend.reply(Backend.NO_DATA, "暂无地址", null);
            }
            return Backend.ok(new JSONObject().put("addr_list", new JSONArray(c.addrs)));
        }
    }

    /** A new YJC receiving address of the user, labelled as asked. */
    static JSONObject addAddr(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        String address;
        synchronized (YjbActions.class) {
            address = String.format("YJC%s%032d", a.userId, nextAddr++);
        }
        JSONObject addr = new JSONObject().put("address", address).put("label", p.optString("label"))
                .put("create_time", now());
        Coins c = coins(b, a);
        synchronized (c) {
            c.addrs.add(addr);
        }
        return Backend.ok(new JSONObject().put("address", address));
    }

    // ---- claims ----

    /** One message (a claim is type 25) to each of recv_ids: each stored and pushed like a chat message. */
    static JSONObject sendToMany(JSONObject p, Backend b) throws Exception {
        Backend.Account from = WalletActions.who(p, b);
        JSONArray ids = p.optJSONArray("recv_ids");
        if (from == null) {
            return noUser();
        }
        if (ids == null || ids.length() == 0) {
            return Backend.reply(Backend.ERROR, "请选择好友", null);
        }
        JSONArray sent = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            Backend.Account to = b.find(ids.optString(i));
            if (to == null) {
                continue;
            }
            JSONObject m = MessageActions.link(b.storeMessage(from, to.userId, p.optString("type", "1"),
                    p.optString("msg_type", "1"), p.optString("content"), p.optString("image"), p.optString("real_image")), p);
            m.put("title", p.optString("title")).put("link", p.optString("link"));
            b.deliver(m);
            sent.put(new JSONObject().put("message_id", m.getString("id")).put("recv_id", to.userId)
                    .put("create_time", m.getString("create_time")));
        }
        if (sent.length() == 0) {
            return noUser();
        }
        return Backend.ok(sent);
    }

    // ---- mall credits ----

    /** The mall account of a phone number: the app account registered with it. */
    static JSONObject mallUsername(JSONObject p, Backend b) throws Exception {
        String tel = p.optString("mobile_mall").trim();
        Backend.Account owner = null;
        for (String zone : new String[]{"86", "+86", ""}) {
            if (owner == null && !tel.isEmpty()) {
                owner = b.findByTel(zone, tel);
            }
        }
        if (owner == null) {
            return Backend.reply(Backend.NO_DATA, "该手机号未注册商城", null);
        }
        return Backend.ok(new JSONObject().put("username", owner.userName));
    }

    /** Moves total credits (paid from the wallet's money) to the mall account username_mall. */
    static JSONObject transferMallScore(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        if (p.optString("username_mall").trim().isEmpty()) {
            return Backend.reply(Backend.ERROR, "商城用户不存在", null);
        }
        BigDecimal total = positive(p.optString("total"));
        if (total == null) {
            return Backend.reply(Backend.ERROR, "兑换数量不正确", null);
        }
        JSONObject refused = payPassword(b, a, p.optString("pay_pass"));
        if (refused != null) {
            return refused;
        }
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        Coins c = coins(b, a);
        synchronized (WalletActions.class) {
            if (w.money.compareTo(total) < 0) {
                return Backend.reply("203", "余额不足", null);
            }
            w.money = w.money.subtract(total);
            c.mallRecords.add(new JSONObject().put("money_amt", amount(total))
                    .put("username_mall", p.optString("username_mall")).put("create_time", now()));
        }
        return Backend.ok(new JSONObject().put("money", amount(w.money)));
    }

    static JSONObject mallHistory(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        int page = Math.max(1, p.optInt("currpage", 1));
        int size = Math.max(1, p.optInt("pagesize", 25));
        Coins c = coins(b, a);
        JSONArray list = new JSONArray();
        synchronized (c) {
            for (int i = c.mallRecords.size() - 1 - (page - 1) * size; i >= 0 && list.length() < size; i--) {
                list.put(c.mallRecords.get(i));
            }
        }
        if (list.length() == 0) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        return Backend.ok(list);
    }
}
