package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend: the money wallet. Balances, the pay password, the bound PayPal account and
 * coin addresses, transfers between users, cash-out and secured transactions (assure orders, each
 * with a group of its buyer and seller), kept per backend. Recharge pages are payment services
 * that are not rebuilt: their URL answers unpaid, and only a test's own call to {@link #credit}
 * adds money.
 */
public class WalletActions implements ActionGroup {

    /** One user's wallet. */
    public static class Wallet {
        public BigDecimal money = BigDecimal.ZERO;
        /** md5 of the pay password as the app's check sends it, or null while none is set. */
        public String payPassword;
        public String paypal = "";
        public String alipay = "";
        public String alipayName = "";
        /** The bound bank card (bank_id, bank_name, bank_logo, bank_no, real_name, ...), or null. */
        public JSONObject card;
        public final Map<String, String> coinAddrs = new HashMap<>();
        public final List<JSONObject> records = new ArrayList<>();
    }

    /** One secured transaction: 0 created, 1 paid (frozen), 2 finished, 3 refused, 4 appealed. */
    public static class Order {
        public String id;
        public String buyerId;
        public String sellerId;
        public String groupId;
        public BigDecimal amount;
        public int status;
        public String remark = "";
        public String appeal = "";
        public long createTime;
    }

    /** A red packet: its total split into shares, taken one a user. */
    public static class Packet {
        public String id;
        public String senderId;
        public String toId;
        public String greeting;
        public BigDecimal total;
        public final List<BigDecimal> shares = new ArrayList<>();
        public final List<JSONObject> taken = new ArrayList<>();
    }

    private static class State {
        final Map<String, Packet> packets = new HashMap<>();
        final Map<String, Wallet> wallets = new HashMap<>();
        final Map<String, Order> orders = new HashMap<>();
        final Map<String, JSONObject> pendingGives = new HashMap<>();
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

    /** The wallet of the account with this id or name (made empty on first use). */
    public static Wallet wallet(Backend b, Backend.Account a) {
        State s = state(b);
        synchronized (s) {
            Wallet w = s.wallets.get(a.userId);
            if (w == null) {
                w = new Wallet();
                s.wallets.put(a.userId, w);
            }
            return w;
        }
    }

    /** A completed payment (recharge) of amount into the user's wallet: tests call it. */
    public static void credit(Backend b, String idOrName, String amount) throws Exception {
        Wallet w = wallet(b, b.find(idOrName));
        synchronized (WalletActions.class) {
            w.money = w.money.add(new BigDecimal(amount));
            w.records.add(record("3", "i", new BigDecimal(amount), "1"));
        }
    }

    public static Order order(Backend b, String id) {
        State s = state(b);
        synchronized (s) {
            return s.orders.get(id);
        }
    }

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("get_user_balance", WalletActions::balance);
        actions.put("my_wallet", WalletActions::balance);
        actions.put("set_pay_password", WalletActions::setPayPassword);
        actions.put("check_pay_password", WalletActions::checkPayPassword);
        actions.put("reset_pay_password", WalletActions::resetPayPassword);
        actions.put("get_paypal_info", WalletActions::paypalInfo);
        actions.put("set_user_paypal", (p, b) -> setAccount(p, b, "paypal"));
        actions.put("set_user_btc_addr", (p, b) -> setAccount(p, b, "btc_addr"));
        actions.put("set_user_eth_addr", (p, b) -> setAccount(p, b, "eth_addr"));
        actions.put("set_user_ltc_addr", (p, b) -> setAccount(p, b, "ltc_addr"));
        actions.put("get_alipay_info", WalletActions::alipayInfo);
        actions.put("set_alipay_info", WalletActions::setAlipay);
        actions.put("get_bank_list", WalletActions::bankList);
        actions.put("get_bank_info", WalletActions::bankInfo);
        actions.put("add_bank_info", WalletActions::addBank);
        actions.put("del_bank_info", WalletActions::delBank);
        actions.put("transfer_money", WalletActions::transfer);
        actions.put("get_money", WalletActions::transfer);
        actions.put("give_money", WalletActions::give);
        actions.put("give_money_confirm", WalletActions::giveConfirm);
        actions.put("get_alipay_url", WalletActions::payPage);
        actions.put("get_unionpay_url", WalletActions::payPage);
        actions.put("alipay_get_cash", (p, b) -> cashOut(p, b, "1", "user_name"));
        actions.put("unionpay_get_cash", (p, b) -> cashOut(p, b, "2", "out_money"));
        actions.put("get_account_history", WalletActions::history);
        actions.put("add_hongbao", WalletActions::givePacket);
        actions.put("get_hongbao", WalletActions::openPacket);
        actions.put("get_hongbao_info", WalletActions::packetInfo);
        actions.put("assure_trade", WalletActions::assureTrade);
        actions.put("accept_assure", WalletActions::acceptAssure);
        actions.put("get_assure_list", WalletActions::assureList);
        actions.put("get_assure_order_detail", WalletActions::assureDetail);
        actions.put("get_order_by_group", WalletActions::orderByGroup);
        actions.put("accept_order", WalletActions::acceptOrder);
        actions.put("refuse_order", WalletActions::refuseOrder);
        actions.put("assure_appeal", WalletActions::appeal);
        actions.put("transaction_appeal", WalletActions::appeal);
        // The user's data carries the wallet's balance (the recharge page reads its "money") and
        // the invite code (the user name, as the invite actions give it) that MyInviteCodeAc shows.
        final Action userData = actions.get("get_user_data");
        actions.put("get_user_data", (p, b) -> withMoney(userData.handle(p, b), b));
    }

    private static JSONObject withMoney(JSONObject reply, Backend b) throws Exception {
        JSONObject data = reply.optJSONObject("data");
        Backend.Account a = data == null ? null : b.find(data.optString("user_id"));
        if (a != null) {
            data.put("money", money(wallet(b, a).money)).put("invite_code", a.userName);
        }
        return reply;
    }

    // ---- who asks ----

    /** The account a request speaks for: a token it carries, else the first id or name found. */
    static Backend.Account who(JSONObject p, Backend b) throws Exception {
        Backend.Account a = b.session(p);
        for (String key : new String[]{"user_id", "user_info", "user_name", "token"}) {
            if (a == null && !p.optString(key).isEmpty()) {
                a = b.find(p.optString(key));
            }
        }
        return a;
    }

    private static JSONObject noUser() throws Exception {
        return Backend.reply("405", "用户不存在", null);
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String money(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int nextRecord = 1;

    /**
     * One row of the account history as the app reads it: type 1 red packet, 2 transfer,
     * 3 recharge, 4 cash-out, 5 refund, 8 received, 9 paid; direction "i" in or "o" out;
     * pay_type 1 Alipay or 2 UnionPay.
     */
    private static synchronized JSONObject record(String type, String direction, BigDecimal amount, String payType)
            throws Exception {
        return new JSONObject().put("id", String.valueOf(nextRecord++)).put("type", type)
                .put("direction", direction).put("money", money(amount)).put("status", "2")
                .put("fail_reason", "").put("pay_type", payType)
                .put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    // ---- balance and pay password ----

    static JSONObject balance(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        return Backend.ok(new JSONObject().put("money", money(wallet(b, a).money)).put("gold", "0"));
    }

    static JSONObject setPayPassword(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        String pwd = p.optString("pay_password");
        if (pwd.length() != 6) {
            return Backend.reply(Backend.ERROR, "支付密码为6位数字", null);
        }
        wallet(b, a).payPassword = md5(pwd);
        return Backend.reply(Backend.OK, "支付密码设置成功", new JSONObject());
    }

    /** 500: none set; 501: one is set (the check sent none); 200: right; 400: wrong. */
    static JSONObject checkPayPassword(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        return checkPassword(wallet(b, a), p.optString("pay_pass"));
    }

    private static JSONObject checkPassword(Wallet w, String sent) throws Exception {
        if (w.payPassword == null) {
            return Backend.reply(Backend.NO_DATA, "请先设置支付密码", null);
        }
        if (sent.isEmpty()) {
            return Backend.reply("501", "已设置支付密码", null);
        }
        if (!w.payPassword.equals(sent)) {
            return Backend.reply(Backend.ERROR, "支付密码错误", null);
        }
        return Backend.reply(Backend.OK, "支付密码正确", new JSONObject());
    }

    /**
     * ResetPayPwdAc's values arrive under ApiClient.resetPayPassword's keys as: the new password
     * under verify_code, the SMS code under pay_password, the user's name under user_info.
     */
    static JSONObject resetPayPassword(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        if (!b.checkCode(a.zone, a.tel, p.optString("pay_password"))) {
            return Backend.reply(Backend.ERROR, "验证码错误", null);
        }
        String pwd = p.optString("verify_code");
        if (pwd.length() != 6) {
            return Backend.reply(Backend.ERROR, "支付密码为6位数字", null);
        }
        b.useCode(a.zone, a.tel);
        wallet(b, a).payPassword = md5(pwd);
        return Backend.reply(Backend.OK, "支付密码已重置", new JSONObject());
    }

    // ---- bound accounts ----

    static JSONObject paypalInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        return Backend.ok(new JSONObject().put("paypal", wallet(b, a).paypal));
    }

    static JSONObject setAccount(JSONObject p, Backend b, String field) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        String value = p.optString(field);
        Wallet w = wallet(b, a);
        if ("paypal".equals(field)) {
            w.paypal = value;
        } else {
            w.coinAddrs.put(field, value);
        }
        return Backend.reply(Backend.OK, value.isEmpty() ? "解绑成功" : "绑定成功", new JSONObject());
    }

    static JSONObject alipayInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        Wallet w = wallet(b, a);
        if (w.alipay.isEmpty()) {
            return Backend.reply(Backend.NO_DATA, "未绑定支付宝", null);
        }
        return Backend.ok(new JSONObject().put("alipay", w.alipay).put("real_name", w.alipayName));
    }

    /** An empty account unbinds. */
    static JSONObject setAlipay(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        Wallet w = wallet(b, a);
        w.alipay = p.optString("account");
        w.alipayName = w.alipay.isEmpty() ? "" : p.optString("real_name");
        return Backend.reply(Backend.OK, w.alipay.isEmpty() ? "解绑成功" : "绑定成功", new JSONObject());
    }

    /** The banks a card can be bound with. */
    static final String[][] BANKS = {{"1", "中国工商银行"}, {"2", "中国建设银行"}, {"3", "中国银行"}, {"4", "招商银行"}};

    static JSONObject bankList(JSONObject p, Backend b) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] bank : BANKS) {
            list.put(new JSONObject().put("id", bank[0]).put("bank_name", bank[1]).put("bank_logo", "")
                    .put("remark", "储蓄卡"));
        }
        return Backend.ok(new JSONObject().put("bank_list", list));
    }

    static JSONObject bankInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        JSONObject card = wallet(b, a).card;
        if (card == null) {
            return Backend.reply(Backend.NO_DATA, "未绑定银行卡", null);
        }
        return Backend.ok(new JSONArray().put(card));
    }

    /**
     * AddBankCardInfoAc's values arrive under ApiClient.addBankInfo's keys as: real name under
     * bank_account, card number under account_name, bank id under branch_name, province and city
     * under their names, region under phone and branch under id_card.
     */
    static JSONObject addBank(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        String no = p.optString("account_name").replace(" ", "");
        if (no.length() < 12 || !no.matches("\\d+")) {
            return Backend.reply(Backend.ERROR, "银行卡号错误", null);
        }
        String bankId = p.optString("branch_name");
        String bankName = "";
        for (String[] bank : BANKS) {
            if (bank[0].equals(bankId)) {
                bankName = bank[1];
            }
        }
        if (bankName.isEmpty()) {
            return Backend.reply(Backend.ERROR, "请选择银行", null);
        }
        wallet(b, a).card = new JSONObject().put("bank_id", bankId).put("bank_name", bankName).put("bank_logo", "")
                .put("bank_no", no).put("real_name", p.optString("bank_account"))
                .put("province", p.optString("province")).put("city", p.optString("city"))
                .put("region", p.optString("phone")).put("branch", p.optString("id_card"));
        return Backend.reply(Backend.OK, "绑定成功", new JSONObject());
    }

    static JSONObject delBank(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        Wallet w = wallet(b, a);
        if (w.card == null) {
            return Backend.reply(Backend.NO_DATA, "未绑定银行卡", null);
        }
        w.card = null;
        return Backend.reply(Backend.OK, "解绑成功", new JSONObject());
    }

    // ---- moving money ----

    private static JSONObject move(Backend b, Backend.Account from, Backend.Account to, String amount,
                                   String remark) throws Exception {
        BigDecimal m;
        try {
            m = new BigDecimal(amount);
        } catch (NumberFormatException e) {
            return Backend.reply(Backend.ERROR, "金额错误", null);
        }
        if (m.signum() <= 0) {
            return Backend.reply(Backend.ERROR, "金额错误", null);
        }
        if (from.userId.equals(to.userId)) {
            return Backend.reply(Backend.ERROR, "不能转账给自己", null);
        }
        Wallet src = wallet(b, from);
        Wallet dst = wallet(b, to);
        synchronized (WalletActions.class) {
            if (src.money.compareTo(m) < 0) {
                return Backend.reply(Backend.ERROR, "余额不足", null);
            }
            src.money = src.money.subtract(m);
            dst.money = dst.money.add(m);
            src.records.add(record("2", "o", m, ""));
            dst.records.add(record("2", "i", m, ""));
        }
        return Backend.ok(new JSONObject().put("money", money(m)).put("balance", money(src.money)));
    }

    static JSONObject transfer(JSONObject p, Backend b) throws Exception {
        Backend.Account from = who(p, b);
        Backend.Account to = b.find(p.optString("recv_id"));
        if (from == null || to == null) {
            return noUser();
        }
        return move(b, from, to, p.optString("money"), p.optString("remark"));
    }

    /** A transfer order that give_money_confirm carries out. */
    static JSONObject give(JSONObject p, Backend b) throws Exception {
        Backend.Account from = who(p, b);
        if (from == null || b.find(p.optString("recv_id")) == null) {
            return noUser();
        }
        State s = state(b);
        String id;
        synchronized (s) {
            id = "G" + s.nextId++;
            s.pendingGives.put(id, new JSONObject(p.toString()).put("from", from.userId));
        }
        return Backend.ok(new JSONObject().put("order_id", id));
    }

    static JSONObject giveConfirm(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        JSONObject give;
        synchronized (s) {
            give = s.pendingGives.remove(p.optString("order_id"));
        }
        if (give == null) {
            return Backend.reply(Backend.ERROR, "订单不存在", null);
        }
        return move(b, b.find(give.getString("from")), b.find(give.getString("recv_id")),
                give.optString("money"), give.optString("remark"));
    }

    /** The unpaid payment page's address, before the user's id. */
    static final String PAY_PAGE = "http://pay.example/unpaid?user=";

    /** A payment page that stays unpaid: money arrives only through {@link #credit}. */
    static JSONObject payPage(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        return Backend.ok(new JSONObject().put("url", PAY_PAGE + a.userId)
                .put("status", "unpaid"));
    }

    /** The title of the unpaid payment page (StandinServer.pageTitle), or null for another address. */
    static String pageTitle(String url) {
        return url.startsWith(PAY_PAGE) ? "未支付" : null;
    }

    /**
     * Cash-out to Alipay (channel 1) or a bank card (2). The amount arrives under ApiClient's key
     * that its position meets: user_name for alipay_get_cash, out_money for unionpay_get_cash.
     */
    static JSONObject cashOut(JSONObject p, Backend b, String channel, String amountKey) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        BigDecimal m;
        try {
            m = new BigDecimal(p.optString(amountKey));
        } catch (NumberFormatException e) {
            return Backend.reply(Backend.ERROR, "金额错误", null);
        }
        Wallet w = wallet(b, a);
        synchronized (WalletActions.class) {
            if (m.signum() <= 0 || w.money.compareTo(m) < 0) {
                return Backend.reply(Backend.ERROR, "余额不足", null);
            }
            w.money = w.money.subtract(m);
            w.records.add(record("4", "o", m, channel));
        }
        return Backend.reply(Backend.OK, "提现申请已提交", new JSONObject().put("money", money(w.money)));
    }

    /** get_account_history: the user under user_id, the records' type under type ("0" all). */
    static JSONObject history(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        JSONArray list = new JSONArray();
        Wallet w = wallet(b, a);
        String type = p.optString("type", "0");
        synchronized (WalletActions.class) {
            for (int i = w.records.size() - 1; i >= 0; i--) {
                if ("0".equals(type) || type.equals(w.records.get(i).getString("type"))) {
                    list.put(w.records.get(i));
                }
            }
        }
        return Backend.ok(new JSONObject().put("account_history", list));
    }

    // ---- red packets ----
    // add_hongbao carries the sender under user_id, the receiver (friend or group) under
    // to_user_id, the count under num ("" for a friend's packet), "1" (friend), "2" or "3" (group)
    // under type and the wish under greeting; get_hongbao and get_hongbao_info carry the packet
    // id under hongbao_id, and get_hongbao its opener's token and name under token and user_info.

    public static Packet packet(Backend b, String id) {
        State s = state(b);
        synchronized (s) {
            return s.packets.get(id);
        }
    }

    static JSONObject givePacket(JSONObject p, Backend b) throws Exception {
        Backend.Account from = who(p, b);
        if (from == null) {
            return noUser();
        }
        BigDecimal total;
        int num;
        try {
            total = new BigDecimal(p.optString("amount")).setScale(2, RoundingMode.DOWN);
            num = p.optString("num").isEmpty() ? 1 : Integer.parseInt(p.optString("num"));
        } catch (NumberFormatException e) {
            return Backend.reply(Backend.ERROR, "金额或个数错误", null);
        }
        BigDecimal cents = total.movePointRight(2);
        if (num <= 0 || cents.compareTo(BigDecimal.valueOf(num)) < 0) {
            return Backend.reply(Backend.ERROR, "每个红包至少0.01元", null);
        }
        Wallet w = wallet(b, from);
        Packet k = new Packet();
        synchronized (WalletActions.class) {
            if (w.money.compareTo(total) < 0) {
                return Backend.reply(Backend.ERROR, "余额不足", null);
            }
            w.money = w.money.subtract(total);
            w.records.add(record("1", "o", total, ""));
        }
        k.senderId = from.userId;
        k.toId = p.optString("to_user_id");
        k.greeting = p.optString("greeting");
        k.total = total;
        BigDecimal share = cents.divideToIntegralValue(BigDecimal.valueOf(num));
        for (int i = 0; i < num; i++) {
            BigDecimal c = i == num - 1 ? cents.subtract(share.multiply(BigDecimal.valueOf(num - 1))) : share;
            k.shares.add(c.movePointLeft(2));
        }
        State s = state(b);
        synchronized (s) {
            k.id = "H" + s.nextId++;
            s.packets.put(k.id, k);
        }
        return Backend.reply(Backend.OK, "红包已发出", new JSONObject().put("hongbao_id", k.id).put("ad_bg_url", ""));
    }

    static JSONObject openPacket(JSONObject p, Backend b) throws Exception {
        Packet k;
        State s = state(b);
        synchronized (s) {
            k = s.packets.get(p.optString("hongbao_id"));
        }
        Backend.Account a = who(p, b);
        if (k == null || a == null) {
            return Backend.reply(Backend.ERROR, "红包不存在", null);
        }
        BigDecimal got;
        synchronized (WalletActions.class) {
            for (JSONObject t : k.taken) {
                if (a.userId.equals(t.getString("user_id"))) {
                    return Backend.reply(Backend.ERROR, "你已领取过该红包", new JSONObject().put("money", t.getString("money")));
                }
            }
            if (k.taken.size() >= k.shares.size()) {
                return Backend.reply(Backend.ERROR, "红包已领完", null);
            }
            got = k.shares.get(k.taken.size());
            Wallet w = wallet(b, a);
            w.money = w.money.add(got);
            w.records.add(record("1", "i", got, ""));
            k.taken.add(new JSONObject().put("id", String.valueOf(k.taken.size() + 1)).put("user_id", a.userId)
                    .put("hongbao_id", k.id).put("money", money(got)).put("status", "1")
                    .put("create_time", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("user_name", a.userName).put("image", a.image).put("nick_name", a.nickName)
                    .put("mark_name", "").put("group_nick_name", ""));
        }
        return Backend.reply(Backend.OK, "领取成功", new JSONObject().put("money", money(got)).put("hongbao_id", k.id));
    }

    static JSONObject packetInfo(JSONObject p, Backend b) throws Exception {
        Packet k;
        State s = state(b);
        synchronized (s) {
            k = s.packets.get(p.optString("hongbao_id"));
        }
        if (k == null) {
            return Backend.reply(Backend.ERROR, "红包不存在", null);
        }
        JSONArray list = new JSONArray();
        synchronized (WalletActions.class) {
            for (JSONObject t : k.taken) {
                list.put(t);
            }
        }
        return Backend.ok(new JSONObject().put("num", String.valueOf(k.shares.size())).put("is_ad", "0")
                .put("ad_url", "").put("money", money(k.total)).put("greeting", k.greeting)
                .put("hongbao_list", list));
    }

    // ---- secured transactions ----

    private static JSONObject orderJson(Backend b, Order o) throws Exception {
        Backend.Account buyer = b.find(o.buyerId);
        Backend.Account seller = b.find(o.sellerId);
        return new JSONObject().put("id", o.id).put("money", money(o.amount)).put("status", String.valueOf(o.status))
                .put("owner_uid", o.sellerId).put("rcver_uid", o.buyerId).put("create_uid", o.buyerId)
                .put("groupid", o.groupId).put("group_name", "担保交易" + o.id).put("remark", o.remark)
                .put("owner_nick_name", seller == null ? "" : seller.nickName)
                .put("rcver_nick_name", buyer == null ? "" : buyer.nickName)
                .put("create_nick_name", buyer == null ? "" : buyer.nickName)
                .put("create_time", String.valueOf(o.createTime / 1000));
    }

    /**
     * A new secured transaction: seller_id names the asker, buyer_id the buyer and product_id the
     * other side (the app's TransactionAmountActivity sends them so). A buyer pays at once with
     * the pay password that order_title carries, and the amount is frozen; a seller's order
     * waits for the buyer's accept_assure.
     */
    static JSONObject assureTrade(JSONObject p, Backend b) throws Exception {
        Backend.Account me = b.find(p.optString("seller_id"));
        Backend.Account buyer = b.find(p.optString("buyer_id"));
        Backend.Account other = b.find(p.optString("product_id"));
        if (me == null || buyer == null || other == null) {
            return noUser();
        }
        Order o = new Order();
        try {
            o.amount = new BigDecimal(p.optString("amount"));
        } catch (NumberFormatException e) {
            return Backend.reply(Backend.ERROR, "金额错误", null);
        }
        if (o.amount.signum() <= 0) {
            return Backend.reply(Backend.ERROR, "金额错误", null);
        }
        o.buyerId = buyer.userId;
        o.sellerId = buyer.userId.equals(me.userId) ? other.userId : me.userId;
        o.createTime = System.currentTimeMillis();
        if (o.buyerId.equals(me.userId)) {
            Wallet w = wallet(b, me);
            JSONObject check = checkPassword(w, p.optString("order_title"));
            if (!Backend.OK.equals(check.getString("code"))) {
                return check;
            }
            synchronized (WalletActions.class) {
                if (w.money.compareTo(o.amount) < 0) {
                    return Backend.reply(Backend.ERROR, "余额不足", null);
                }
                w.money = w.money.subtract(o.amount);
                w.records.add(record("9", "o", o.amount, ""));
                o.status = 1;
            }
        }
        State s = state(b);
        synchronized (s) {
            o.id = String.valueOf(s.nextId++);
            o.groupId = "assure" + o.id;
            s.orders.put(o.id, o);
        }
        ContactsActions.openGroup(b, o.groupId, "担保交易" + o.id, me.userId, o.buyerId, o.sellerId);
        JSONObject group = new JSONObject().put("group_id", o.groupId).put("title", "担保交易" + o.id)
                .put("image", "").put("small_image", "");
        return Backend.reply(Backend.OK, "担保交易已创建",
                new JSONObject().put("group_into", group).put("assure_order", o.id));
    }

    /** The buyer pays the order with the pay password: the amount is frozen. */
    static JSONObject acceptAssure(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        Order o = order(b, p.optString("order_id"));
        if (a == null) {
            return noUser();
        }
        if (o == null || o.status != 0) {
            return Backend.reply(Backend.ERROR, "订单不存在或已处理", null);
        }
        if (!a.userId.equals(o.buyerId)) {
            return Backend.reply(Backend.ERROR, "只有买家可以付款", null);
        }
        Wallet w = wallet(b, a);
        JSONObject check = checkPassword(w, p.optString("pay_password"));
        if (!Backend.OK.equals(check.getString("code"))) {
            return check;
        }
        synchronized (WalletActions.class) {
            if (w.money.compareTo(o.amount) < 0) {
                return Backend.reply(Backend.ERROR, "余额不足", null);
            }
            w.money = w.money.subtract(o.amount);
            w.records.add(record("9", "o", o.amount, ""));
            o.status = 1;
        }
        return Backend.reply(Backend.OK, "付款成功，款项已冻结", orderJson(b, o));
    }

    /** type 0 all, 1 unfinished, 2 finished, 3 failed; the asker's orders, newest first. */
    static JSONObject assureList(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        if (a == null) {
            return noUser();
        }
        String type = p.optString("type", "0");
        JSONArray list = new JSONArray();
        State s = state(b);
        synchronized (s) {
            for (Order o : s.orders.values()) {
                boolean mine = a.userId.equals(o.buyerId) || a.userId.equals(o.sellerId);
                boolean kind = "0".equals(type)
                        || ("1".equals(type) && (o.status == 0 || o.status == 1 || o.status == 4))
                        || ("2".equals(type) && o.status == 2)
                        || ("3".equals(type) && o.status == 3);
                if (mine && kind) {
                    list.put(orderJson(b, o));
                }
            }
        }
        return Backend.ok(list);
    }

    static JSONObject assureDetail(JSONObject p, Backend b) throws Exception {
        Order o = order(b, p.optString("order_id"));
        if (o == null) {
            return Backend.reply(Backend.ERROR, "订单不存在", null);
        }
        return Backend.ok(orderJson(b, o));
    }

    /** The order kept for a trade's group (group_id), asked by one of its two sides. */
    static JSONObject orderByGroup(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        State s = state(b);
        synchronized (s) {
            for (Order o : s.orders.values()) {
                if (o.groupId.equals(p.optString("group_id")) && a != null
                        && (a.userId.equals(o.buyerId) || a.userId.equals(o.sellerId))) {
                    return Backend.ok(orderJson(b, o));
                }
            }
        }
        return Backend.reply(Backend.ERROR, "订单不存在", null);
    }

    /** The buyer confirms with the pay password: the frozen amount goes to the seller. */
    static JSONObject acceptOrder(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        Order o = order(b, p.optString("order_id"));
        if (a == null) {
            return noUser();
        }
        if (o == null || (o.status != 1 && o.status != 4)) {
            return Backend.reply(Backend.ERROR, "订单未付款或已完成", null);
        }
        if (!a.userId.equals(o.buyerId)) {
            return Backend.reply(Backend.ERROR, "只有买家可以确认", null);
        }
        JSONObject check = checkPassword(wallet(b, a), p.optString("pay_password"));
        if (!Backend.OK.equals(check.getString("code"))) {
            return check;
        }
        Wallet seller = wallet(b, b.find(o.sellerId));
        synchronized (WalletActions.class) {
            seller.money = seller.money.add(o.amount);
            seller.records.add(record("8", "i", o.amount, ""));
            o.status = 2;
        }
        return Backend.reply(Backend.OK, "交易完成", orderJson(b, o));
    }

    /** Refused: a paid (frozen) amount goes back to the buyer. */
    static JSONObject refuseOrder(JSONObject p, Backend b) throws Exception {
        Backend.Account a = who(p, b);
        Order o = order(b, p.optString("order_id"));
        if (o == null || o.status == 2 || o.status == 3) {
            return Backend.reply(Backend.ERROR, "订单不存在或已结束", null);
        }
        if (a == null || !(a.userId.equals(o.buyerId) || a.userId.equals(o.sellerId))) {
            return Backend.reply(Backend.ERROR, "不是该交易的一方", null);
        }
        synchronized (WalletActions.class) {
            if (o.status == 1 || o.status == 4) {
                Wallet buyer = wallet(b, b.find(o.buyerId));
                buyer.money = buyer.money.add(o.amount);
                buyer.records.add(record("5", "i", o.amount, ""));
            }
            o.status = 3;
            o.remark = p.optString("reason");
        }
        return Backend.reply(Backend.OK, "交易已拒绝", orderJson(b, o));
    }

    static JSONObject appeal(JSONObject p, Backend b) throws Exception {
        Order o = order(b, p.optString("order_id"));
        if (o == null || o.status == 2 || o.status == 3) {
            return Backend.reply(Backend.ERROR, "订单不存在或已结束", null);
        }
        Backend.Account a = who(p, b);
        if (a == null || !(a.userId.equals(o.buyerId) || a.userId.equals(o.sellerId))) {
            return Backend.reply(Backend.ERROR, "不是该交易的一方", null);
        }
        String reason = p.optString("reason", p.optString("note"));
        if (reason.trim().isEmpty()) {
            return Backend.reply(Backend.ERROR, "请填写申诉理由", null);
        }
        o.appeal = reason;
        o.status = 4;
        return Backend.reply(Backend.OK, "申诉已提交", orderJson(b, o));
    }
}
