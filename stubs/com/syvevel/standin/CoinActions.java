package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend: the digital coin wallet (coin bags, transfers between users), YJC mining and
 * addresses, Monero mining accounts, energy purchase, the VIP mine and published ads, kept per
 * backend. Mining itself, the coin market and the web miner page are outside services that are not
 * rebuilt: tests call {@link #mine} and {@link #mineXmr}, the coins' prices and the currency rates
 * are fixed tables, and the miner page is about:blank.
 */
public class CoinActions implements ActionGroup {

    /** The coins the wallet holds: id, name, title and price in CNY. */
    static final String[][] COINS = {
            {"1", "BTC", "比特币", "45000.00"},
            {"2", "ETH", "以太坊", "1500.00"},
            {"3", "LTC", "莱特币", "400.00"},
    };
    static final BigDecimal ENERGY_MONEY = new BigDecimal("0.05");
    static final BigDecimal ENERGY_GOLD = new BigDecimal("5");
    static final BigDecimal VIP_PRICE = new BigDecimal("30.00");
    static final BigDecimal VIP_ORIGIN_PRICE = new BigDecimal("60.00");
    static final BigDecimal XMR_TO_USD = new BigDecimal("120.00");
    /** What the pool pays for a million hashes, in XMR. */
    static final BigDecimal XMR_PER_1M_HASHES = new BigDecimal("0.00004");
    /** The quotation list's currencies: code, Chinese name and rate against the BTC quote's currency. */
    static final String[][] CURRENCIES = {
            {"CNY", "人民币", "1"},
            {"USD", "美元", "0.14"},
            {"EUR", "欧元", "0.13"},
            {"JPY", "日元", "20.5"},
    };

    /** One coin of one user: its amount, frozen amount, shown status and address. */
    public static class Bag {
        public String id;
        public String coinId;
        public BigDecimal count = BigDecimal.ZERO;
        public BigDecimal freeze = BigDecimal.ZERO;
        public String status = "1";
        public String address;
    }

    /** One user's coins, Monero account, VIP time and ads. */
    public static class Holder {
        public final Map<String, Bag> bags = new LinkedHashMap<>();
        public final List<JSONObject> transfers = new ArrayList<>();
        public BigDecimal xmrTotal = BigDecimal.ZERO;
        public BigDecimal xmrWithdrawn = BigDecimal.ZERO;
        public long vipTime;
        public final List<JSONObject> ads = new ArrayList<>();
        /** Monero withdrawals (type "1") and hash claims (type "2"), oldest first. */
        public final List<JSONObject> withdrawals = new ArrayList<>();
        /** The activation code that opened mining for the user, or null. */
        public String miningCode;
    }

    private static class State {
        final Map<String, Holder> holders = new LinkedHashMap<>();
        final List<JSONObject> mineList = new ArrayList<>();
        final Map<String, String> usedCodes = new LinkedHashMap<>();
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

    /** The user's coins (a bag of each coin, empty, on first use). */
    public static Holder holder(Backend b, Backend.Account a) {
        State s = state(b);
        synchronized (s) {
            Holder h = s.holders.get(a.userId);
            if (h == null) {
                h = new Holder();
                for (String[] coin : COINS) {
                    Bag bag = new Bag();
                    bag.id = String.valueOf(s.nextId++);
                    bag.coinId = coin[0];
                    bag.address = coin[1] + a.userId + String.format("%026d", s.nextId);
                    h.bags.put(coin[1], bag);
                }
                s.holders.put(a.userId, h);
            }
            return h;
        }
    }

    /** The wallet's bag at an address, or null. */
    static Bag bagAt(Backend b, String address) {
        State s = state(b);
        synchronized (s) {
            for (Holder h : s.holders.values()) {
                for (Bag bag : h.bags.values()) {
                    if (bag.address.equals(address)) {
                        return bag;
                    }
                }
            }
            return null;
        }
    }

    /** YJC mined by the user (mining is not rebuilt): tests call it. */
    public static void mine(Backend b, String idOrName, String amount) throws Exception {
        Backend.Account a = b.find(idOrName);
        YjbActions.Coins c = YjbActions.coins(b, a);
        synchronized (c) {
            c.gold = c.gold.add(new BigDecimal(amount));
            c.goldRecords.add(new JSONObject().put("type", "1").put("direction", "i").put("amount", amount)
                    .put("status", "2").put("time", now()));
        }
        State s = state(b);
        synchronized (s) {
            s.mineList.add(0, new JSONObject().put("tel", a.tel == null ? "" : a.tel).put("gold_amt", amount));
        }
    }

    /** Monero mined into the user's account (mining is not rebuilt): tests call it. */
    public static void mineXmr(Backend b, String idOrName, String amount) {
        Holder h = holder(b, b.find(idOrName));
        synchronized (h) {
            h.xmrTotal = h.xmrTotal.add(new BigDecimal(amount));
        }
    }

    /** A coin credited to the user's bag (a deposit from outside): tests call it. */
    public static void deposit(Backend b, String idOrName, String coinName, String amount) {
        Holder h = holder(b, b.find(idOrName));
        synchronized (h) {
            Bag bag = h.bags.get(coinName);
            bag.count = bag.count.add(new BigDecimal(amount));
        }
    }

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("my_wallet", CoinActions::myWallet);
        actions.put("get_coin_list", CoinActions::coinList);
        actions.put("transfer_coin", CoinActions::transferCoin);
        actions.put("get_mine_info", CoinActions::mineInfo);
        actions.put("get_bitcoin_url", (p, b) -> Backend.ok(new JSONObject().put("url", "about:blank")));
        actions.put("get_user_btc_balance", CoinActions::xmrBalance);
        actions.put("withdrawn_xmr_gold", CoinActions::withdrawXmr);
        actions.put("withdrawn_mhash_gold", CoinActions::claimHashes);
        actions.put("get_withdrawn_account_list", CoinActions::withdrawals);
        actions.put("get_withdrawn_account_info", CoinActions::withdrawal);
        actions.put("buy_energy", CoinActions::buyEnergy);
        actions.put("get_price", CoinActions::price);
        actions.put("buy_auto_vip", CoinActions::buyVip);
        actions.put("user_addadv", CoinActions::addAdv);
        actions.put("promote_vip", CoinActions::openMining);
        actions.put("get_rates", CoinActions::rates);
        actions.put("get_mgc_addr", CoinActions::mgcAddr);
        actions.put("modify_mgc_addr", CoinActions::modifyMgcAddr);
        actions.put("transfer_mgc", CoinActions::transferMgc);
        actions.put("get_user_by_addr", CoinActions::userByAddr);
        actions.put("get_gold_history", CoinActions::goldHistory);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String amount(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal positive(String value) {
        try {
            BigDecimal v = new BigDecimal(value.trim());
            return v.signum() > 0 ? v : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject noUser() throws Exception {
        return Backend.reply("405", "用户不存在", null);
    }

    private static String[] coin(String idOrName) {
        for (String[] coin : COINS) {
            if (coin[0].equals(idOrName) || coin[1].equalsIgnoreCase(idOrName)) {
                return coin;
            }
        }
        return null;
    }

    /** The pay password check of the money wallet: null when it matches, else the reply. */
    private static JSONObject payPassword(Backend b, Backend.Account a, String sent) throws Exception {
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        if (w.payPassword == null) {
            return Backend.reply(Backend.NO_DATA, "请先设置支付密码", null);
        }
        return w.payPassword.equals(sent) ? null : Backend.reply(Backend.ERROR, "支付密码错误", null);
    }

    // ---- digital wallet ----

    /** The quotation list's currency rates (the market is not rebuilt: a fixed table). */
    static JSONObject rates(JSONObject p, Backend b) throws Exception {
        JSONArray body = new JSONArray();
        for (String[] c : CURRENCIES) {
            body.put(new JSONObject().put("code", c[0]).put("name_cn", c[1]).put("rate", c[2]));
        }
        return new JSONObject().put("code", Backend.OK).put("message", "success").put("body", body);
    }

    /** The BTC price in each currency, which the quotation screen gets with a plain GET of /rates. */
    static String btcRates() throws Exception {
        JSONArray data = new JSONArray();
        for (String[] c : CURRENCIES) {
            data.put(new JSONObject().put("code", c[0]).put("name", c[1])
                    .put("rate", new BigDecimal(COINS[0][3]).multiply(new BigDecimal(c[2])).toPlainString()));
        }
        return new JSONObject().put("data", data).toString();
    }

    static JSONObject myWallet(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Holder h = holder(b, a);
        JSONArray list = new JSONArray();
        BigDecimal all = BigDecimal.ZERO;
        synchronized (h) {
            for (Map.Entry<String, Bag> e : h.bags.entrySet()) {
                Bag bag = e.getValue();
                String[] coin = coin(bag.coinId);
                BigDecimal reckon = bag.count.multiply(new BigDecimal(coin[3]));
                all = all.add(reckon);
                list.put(new JSONObject().put("id", bag.id).put("coinid", bag.coinId).put("user_id", a.userId)
                        .put("count", bag.count.toPlainString()).put("freeze_count", bag.freeze.toPlainString())
                        .put("status", bag.status).put("coin_address", bag.address).put("img", "")
                        .put("coinname", coin[1]).put("okcoin_name", coin[1].toLowerCase() + "_cny")
                        .put("price", coin[3]).put("reckon_money", amount(reckon)));
            }
        }
        return Backend.ok(new JSONObject().put("all_reckon_money", amount(all)).put("coin", list));
    }

    static JSONObject coinList(JSONObject p, Backend b) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < COINS.length; i++) {
            String[] coin = COINS[i];
            list.put(new JSONObject().put("id", coin[0]).put("coinname", coin[1]).put("type", "1")
                    .put("title", coin[2]).put("img", "").put("sort", String.valueOf(i + 1)).put("total", "0")
                    .put("buy_fee", "0").put("sell_fee", "0").put("in_fee", "0").put("out_fee", "0")
                    .put("price", coin[3]).put("top_price", coin[3]).put("bottom_price", coin[3]).put("ratio", "1")
                    .put("status", "1").put("create_time", "0").put("create_uid", "0").put("update_time", "0"));
        }
        return Backend.ok(list);
    }

    /** Moves coins to a user (to_user_id) or to the owner of an address (note). */
    static JSONObject transferCoin(JSONObject p, Backend b) throws Exception {
        Backend.Account from = b.find(p.optString("from_user_id"));
        if (from == null) {
            return noUser();
        }
        String[] coin = coin(p.optString("coin_type"));
        BigDecimal amt = positive(p.optString("amount"));
        if (coin == null || amt == null) {
            return Backend.reply(Backend.ERROR, "转账数量不正确", null);
        }
        // The transfer screen's password dialog sends the pay password's md5, as it is stored.
        JSONObject bad = payPassword(b, from, p.optString("pay_password"));
        if (bad != null) {
            return bad;
        }
        Backend.Account to = p.optString("to_user_id").isEmpty() ? null : b.find(p.optString("to_user_id"));
        String address = p.optString("note").trim();
        if (to == null && !address.isEmpty()) {
            State s = state(b);
            synchronized (s) {
                for (Map.Entry<String, Holder> e : s.holders.entrySet()) {
                    if (address.equals(e.getValue().bags.get(coin[1]).address)) {
                        to = b.find(e.getKey());
                    }
                }
            }
        }
        if (to == null || to.userId.equals(from.userId)) {
            return Backend.reply(Backend.ERROR, "收款人不存在", null);
        }
        Holder src = holder(b, from);
        Holder dst = holder(b, to);
        synchronized (CoinActions.class) {
            Bag out = src.bags.get(coin[1]);
            if (out.count.compareTo(amt) < 0) {
                return Backend.reply("203", "余额不足", null);
            }
            out.count = out.count.subtract(amt);
            Bag in = dst.bags.get(coin[1]);
            in.count = in.count.add(amt);
            JSONObject record = new JSONObject().put("from", from.userId).put("to", to.userId)
                    .put("coinname", coin[1]).put("amount", amt.toPlainString()).put("create_time", now());
            src.transfers.add(record);
            dst.transfers.add(record);
        }
        return Backend.reply(Backend.OK, "转账成功", new JSONObject().put("count", src.bags.get(coin[1]).count.toPlainString()));
    }

    // ---- YJC mining, energy, VIP and ads ----

    static JSONObject mineInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        YjbActions.Coins c = YjbActions.coins(b, a);
        long dayStart = System.currentTimeMillis() / 1000 / 86400 * 86400;
        BigDecimal today = BigDecimal.ZERO;
        int count = 0;
        JSONObject data = new JSONObject();
        synchronized (c) {
            for (JSONObject r : c.goldRecords) {
                if ("1".equals(r.optString("type")) && "i".equals(r.optString("direction"))
                        && Long.parseLong(r.getString("time")) >= dayStart) {
                    today = today.add(new BigDecimal(r.getString("amount")));
                    count++;
                }
            }
            data.put("gold", amount(c.gold)).put("energy", c.energy.toPlainString());
        }
        State s = state(b);
        synchronized (s) {
            data.put("mine_list", new JSONArray(s.mineList.subList(0, Math.min(20, s.mineList.size()))));
        }
        return Backend.ok(data.put("today_mgc_amt", amount(today)).put("today_mine_cnt", String.valueOf(count)));
    }

    static JSONObject xmrBalance(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Holder h = holder(b, a);
        synchronized (h) {
            // The account is kept in XMR, so its amounts "exchanged" (_exc) are the same; no system reward is paid.
            BigDecimal balance = h.xmrTotal.subtract(h.xmrWithdrawn);
            return Backend.ok(new JSONObject().put("total", h.xmrTotal.toPlainString())
                    .put("withdrawn", h.xmrWithdrawn.toPlainString()).put("balance", balance.toPlainString())
                    .put("balance_xmr", balance.toPlainString()).put("xmrToUsd", amount(XMR_TO_USD))
                    .put("payoutPer1MHashes", XMR_PER_1M_HASHES.toPlainString()).put("balance_exc", balance.toPlainString())
                    .put("total_exc", h.xmrTotal.toPlainString()).put("withdrawn_exc", h.xmrWithdrawn.toPlainString())
                    .put("withdrawn_exc_usd", amount(h.xmrWithdrawn.multiply(XMR_TO_USD))).put("sys_reward", "0"));
        }
    }

    /** Withdraws Monero to the user's bound address; the payout itself is not rebuilt (status "1"). */
    static JSONObject withdrawXmr(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        BigDecimal amt = positive(p.optString("amount"));
        if (amt == null) {
            return Backend.reply(Backend.ERROR, "提币数量不正确", null);
        }
        String to = p.optString("recv_addr").trim();
        YjbActions.Coins c = YjbActions.coins(b, a);
        if (c.transAddr.isEmpty() || !c.transAddr.equals(to)) {
            return Backend.reply(Backend.ERROR, "请先绑定提币地址", null);
        }
        Holder h = holder(b, a);
        State s = state(b);
        synchronized (CoinActions.class) {
            if (h.xmrTotal.subtract(h.xmrWithdrawn).compareTo(amt) < 0) {
                return Backend.reply("203", "余额不足", null);
            }
            h.xmrWithdrawn = h.xmrWithdrawn.add(amt);
            h.withdrawals.add(new JSONObject().put("id", String.valueOf(s.nextId++)).put("type", "1")
                    .put("amount", amt.toPlainString()).put("amount_mhash", "0").put("recv_addr", to)
                    .put("status", "1").put("create_time", now()));
        }
        return Backend.reply(Backend.OK, "提币申请已提交", new JSONObject());
    }

    /** Claims mined hashes by their trade id (each id once); the review is not rebuilt (status "1"). */
    static JSONObject claimHashes(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        BigDecimal amt = positive(p.optString("amount"));
        String tradeId = p.optString("trade_id").trim();
        if (amt == null || tradeId.isEmpty()) {
            return Backend.reply(Backend.ERROR, "请填写哈希数量和交易号", null);
        }
        State s = state(b);
        Holder h = holder(b, a);
        synchronized (CoinActions.class) {
            for (Holder other : s.holders.values()) {
                for (JSONObject w : other.withdrawals) {
                    if (tradeId.equals(w.optString("trade_id"))) {
                        return Backend.reply(Backend.ERROR, "该交易号已提交", null);
                    }
                }
            }
            h.withdrawals.add(new JSONObject().put("id", String.valueOf(s.nextId++)).put("type", "2")
                    .put("amount", "0").put("amount_mhash", amt.toPlainString()).put("trade_id", tradeId)
                    .put("recv_addr", "").put("status", "1").put("create_time", now()));
        }
        return Backend.reply(Backend.OK, "提交成功", new JSONObject());
    }

    static JSONObject withdrawals(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        int page = Math.max(1, p.optInt("curr_page", 1));
        int size = Math.max(1, p.optInt("size", 25));
        Holder h = holder(b, a);
        List<JSONObject> rows = new ArrayList<>();
        synchronized (CoinActions.class) {
            for (int i = h.withdrawals.size() - 1; i >= 0; i--) {
                rows.add(h.withdrawals.get(i));
            }
        }
        int from = (page - 1) * size;
        if (from >= rows.size()) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        return Backend.ok(new JSONObject().put("list", new JSONArray(rows.subList(from, Math.min(rows.size(), from + size)))));
    }

    static JSONObject withdrawal(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Holder h = holder(b, a);
        synchronized (CoinActions.class) {
            for (JSONObject w : h.withdrawals) {
                if (w.getString("id").equals(p.optString("log_id"))) {
                    return Backend.ok(w);
                }
            }
        }
        return Backend.reply(Backend.NO_DATA, "暂无数据", null);
    }

    /** Buys energy: type "1" pays 0.05 of the wallet's money each, "2" 5 gold beans each. */
    static JSONObject buyEnergy(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        BigDecimal energy = positive(p.optString("energy"));
        if (energy == null || energy.stripTrailingZeros().scale() > 0) {
            return Backend.reply(Backend.ERROR, "能量数量不正确", null);
        }
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        YjbActions.Coins c = YjbActions.coins(b, a);
        synchronized (CoinActions.class) {
            if ("2".equals(p.optString("type"))) {
                BigDecimal cost = energy.multiply(ENERGY_GOLD);
                if (c.jindou.compareTo(cost) < 0) {
                    return Backend.reply("202", "金豆不足", null);
                }
                c.jindou = c.jindou.subtract(cost);
            } else {
                BigDecimal cost = energy.multiply(ENERGY_MONEY);
                if (w.money.compareTo(cost) < 0) {
                    return Backend.reply("201", "零钱不足", null);
                }
                w.money = w.money.subtract(cost);
            }
            c.energy = c.energy.add(energy);
        }
        return Backend.ok(new JSONObject().put("energy", c.energy.toPlainString()));
    }

    static JSONObject price(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Holder h = holder(b, a);
        return Backend.ok(new JSONObject().put("price", amount(VIP_PRICE)).put("origin_price", amount(VIP_ORIGIN_PRICE))
                .put("viptime", h.vipTime > 0 ? String.valueOf(h.vipTime) : ""));
    }

    /** Opens (or extends) the VIP mine for 30 days, paid from the wallet's money. */
    static JSONObject buyVip(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        JSONObject bad = payPassword(b, a, p.optString("pay_pass"));
        if (bad != null) {
            return bad;
        }
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        Holder h = holder(b, a);
        synchronized (CoinActions.class) {
            if (w.money.compareTo(VIP_PRICE) < 0) {
                return Backend.reply("201", "余额不足", null);
            }
            w.money = w.money.subtract(VIP_PRICE);
            long base = Math.max(System.currentTimeMillis() / 1000, h.vipTime);
            h.vipTime = base + 30L * 86400;
        }
        return Backend.ok(new JSONObject().put("viptime", String.valueOf(h.vipTime)));
    }

    /** Publishes an ad of total energy, paid as energy is bought: paytype "1" money, "2" gold beans. */
    static JSONObject addAdv(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        BigDecimal total = positive(p.optString("total"));
        if (total == null || p.optString("title").trim().isEmpty()) {
            return Backend.reply(Backend.ERROR, "请填写广告标题和数量", null);
        }
        JSONObject bad = payPassword(b, a, p.optString("pay_pass"));
        if (bad != null) {
            return bad;
        }
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        YjbActions.Coins c = YjbActions.coins(b, a);
        Holder h = holder(b, a);
        synchronized (CoinActions.class) {
            if ("2".equals(p.optString("paytype"))) {
                BigDecimal cost = total.multiply(ENERGY_GOLD);
                if (c.jindou.compareTo(cost) < 0) {
                    return Backend.reply("202", "金豆不足", null);
                }
                c.jindou = c.jindou.subtract(cost);
            } else {
                BigDecimal cost = total.multiply(ENERGY_MONEY);
                if (w.money.compareTo(cost) < 0) {
                    return Backend.reply("201", "余额不足", null);
                }
                w.money = w.money.subtract(cost);
            }
            h.ads.add(new JSONObject().put("title", p.optString("title")).put("url", p.optString("url"))
                    .put("urltype", p.optString("urltype")).put("total", total.toPlainString()).put("create_time", now()));
        }
        return Backend.ok(new JSONObject().put("money", amount(w.money)));
    }

    /**
     * Opens mining with an activation code (vip_type; each code opens one account), the SMS code
     * sent to the user's phone (pay_password) and a referrer's code (months).
     */
    static JSONObject openMining(JSONObject p, Backend b) throws Exception {
        Backend.Account a = b.find(p.optString("token"));
        if (a == null) {
            a = WalletActions.who(p, b);
        }
        if (a == null) {
            return noUser();
        }
        String code = p.optString("vip_type").trim();
        if (code.isEmpty()) {
            return Backend.reply(Backend.ERROR, "请输入激活码", null);
        }
        if (!b.checkCode(a.zone, a.tel, p.optString("pay_password"))) {
            return Backend.reply(Backend.ERROR, "验证码错误", null);
        }
        State s = state(b);
        Holder h = holder(b, a);
        synchronized (s) {
            String user = s.usedCodes.get(code);
            if (user != null && !user.equals(a.userId)) {
                return Backend.reply(Backend.ERROR, "激活码已被使用", null);
            }
            s.usedCodes.put(code, a.userId);
            h.miningCode = code;
        }
        b.useCode(a.zone, a.tel);
        return Backend.reply(Backend.OK, "开通成功", new JSONObject().put("code", code));
    }

    // ---- YJC addresses and transfers ----

    static JSONObject mgcAddr(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        YjbActions.Coins c = YjbActions.coins(b, a);
        synchronized (c) {
            if (!c.addrs.isEmpty()) {
                return Backend.ok(new JSONObject().put("address", c.addrs.get(0).getString("address")));
            }
        }
        return YjbActions.addAddr(new JSONObject().put("user_id", a.userId).put("label", ""), b);
    }

    static JSONObject modifyMgcAddr(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        YjbActions.Coins c = YjbActions.coins(b, a);
        synchronized (c) {
            for (JSONObject addr : c.addrs) {
                if (addr.getString("address").equals(p.optString("address"))) {
                    addr.put("label", p.optString("label"));
                    return Backend.ok(addr);
                }
            }
        }
        return Backend.reply(Backend.NO_DATA, "地址不存在", null);
    }

    private static Backend.Account owner(Backend b, String address) {
        for (Backend.Account a : new ArrayList<>(b.accountsById.values())) {
            YjbActions.Coins c = YjbActions.coins(b, a);
            synchronized (c) {
                for (JSONObject addr : c.addrs) {
                    if (address.equals(addr.optString("address"))) {
                        return a;
                    }
                }
            }
        }
        return null;
    }

    static JSONObject userByAddr(JSONObject p, Backend b) throws Exception {
        Backend.Account a = owner(b, p.optString("address").trim());
        if (a == null) {
            return Backend.reply(Backend.NO_DATA, "地址不属于任何用户", null);
        }
        return Backend.ok(new JSONObject().put("user_id", a.userId).put("user_name", a.userName));
    }

    static JSONObject transferMgc(JSONObject p, Backend b) throws Exception {
        Backend.Account from = WalletActions.who(p, b);
        Backend.Account to = b.find(p.optString("recv_id"));
        if (from == null || to == null) {
            return noUser();
        }
        BigDecimal amt = positive(p.optString("mgc_amt"));
        if (amt == null) {
            return Backend.reply(Backend.ERROR, "转账数量不正确", null);
        }
        YjbActions.Coins src = YjbActions.coins(b, from);
        YjbActions.Coins dst = YjbActions.coins(b, to);
        synchronized (CoinActions.class) {
            if (src.gold.compareTo(amt) < 0) {
                return Backend.reply("203", "余额不足", null);
            }
            src.gold = src.gold.subtract(amt);
            dst.gold = dst.gold.add(amt);
            src.goldRecords.add(new JSONObject().put("type", "3").put("direction", "o").put("amount", amount(amt))
                    .put("status", "2").put("time", now()));
            dst.goldRecords.add(new JSONObject().put("type", "3").put("direction", "i").put("amount", amount(amt))
                    .put("status", "2").put("time", now()));
        }
        return Backend.ok(new JSONObject().put("gold", amount(src.gold)));
    }

    /** The user's YJC records of a type (all when empty or "0"), newest first, a page at a time. */
    static JSONObject goldHistory(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        String type = p.optString("type");
        int page = Math.max(1, p.optInt("page", 1));
        int size = Math.max(1, p.optInt("page_size", 25));
        YjbActions.Coins c = YjbActions.coins(b, a);
        List<JSONObject> rows = new ArrayList<>();
        synchronized (c) {
            for (int i = c.goldRecords.size() - 1; i >= 0; i--) {
                JSONObject r = c.goldRecords.get(i);
                if (type.isEmpty() || "0".equals(type) || type.equals(r.optString("type"))) {
                    rows.add(r);
                }
            }
        }
        int from = (page - 1) * size;
        if (from >= rows.size()) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        return Backend.ok(new JSONObject().put("list", new JSONArray(rows.subList(from, Math.min(rows.size(), from + size)))));
    }
}
