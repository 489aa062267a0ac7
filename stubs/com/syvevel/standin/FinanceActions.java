package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend: the finance part. The finance account (its balance is the user's wallet money
 * of WalletActions, its record list that wallet's records), loans between users and their
 * repayment, and the YJB market (buy and sell at a price, the order and trade lists, fees). The
 * app itself publishes no loan: a test's call to {@link #lend} makes one.
 */
public class FinanceActions implements ActionGroup {

    /** One loan: status 1 unpaid, 2 repaid; fromWho "own" when the borrower published it. */
    public static class Loan {
        public String id;
        public String borrowerId;
        public String lenderId;
        public String publisherName;
        public boolean borrowerPublished;
        public BigDecimal money;
        public BigDecimal rate;
        public BigDecimal fee;
        public long createTime;
        public long backTime;
        public int status = 1;
    }

    private static class State {
        final Map<String, Loan> loans = new HashMap<>();
        final Map<String, BigDecimal> yjb = new HashMap<>();
        final List<JSONObject> buys = new ArrayList<>();
        final List<JSONObject> sales = new ArrayList<>();
        final List<JSONObject> trades = new ArrayList<>();
        BigDecimal price = new BigDecimal("1.00");
        BigDecimal highest = price;
        BigDecimal lowest = price;
        BigDecimal tradeAmt = BigDecimal.ZERO;
        int nextLoan = 1;
    }

    static final BigDecimal BUY_FEE = new BigDecimal("0.01");
    static final BigDecimal SALE_FEE = new BigDecimal("0.02");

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

    /** A loan of money from lender to borrower at rate percent for days: tests call it. */
    public static Loan lend(Backend b, String borrower, String lender, String money, String rate, int days,
                            boolean borrowerPublished) {
        State s = state(b);
        Backend.Account from = b.find(lender);
        Backend.Account to = b.find(borrower);
        synchronized (s) {
            Loan l = new Loan();
            l.id = String.valueOf(s.nextLoan++);
            l.borrowerId = to.userId;
            l.lenderId = from.userId;
            l.borrowerPublished = borrowerPublished;
            l.publisherName = borrowerPublished ? to.userName : from.userName;
            l.money = new BigDecimal(money);
            l.rate = new BigDecimal(rate);
            l.fee = l.money.multiply(l.rate).multiply(BigDecimal.valueOf(days))
                    .divide(new BigDecimal("36500"), 2, RoundingMode.HALF_UP);
            l.createTime = System.currentTimeMillis() / 1000;
            l.backTime = l.createTime + days * 86400L;
            s.loans.put(l.id, l);
            return l;
        }
    }

    /** The YJB that the user with this id or name holds. */
    public static BigDecimal yjb(Backend b, String idOrName) {
        State s = state(b);
        synchronized (s) {
            BigDecimal v = s.yjb.get(b.find(idOrName).userId);
            return v == null ? BigDecimal.ZERO : v;
        }
    }

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("get_account_balance", FinanceActions::balance);
        actions.put("get_account_detail_list", FinanceActions::detailList);
        actions.put("get_chinapay_url", WalletActions::payPage);
        actions.put("chinapay_to_cash", (p, b) -> WalletActions.cashOut(p, b, "2", "out_money"));
        // FinanceCashAc's request sends the amount under out_money; the wallet's (which also
        // carries verify_code) under user_name.
        final Action walletCash = actions.get("alipay_get_cash");
        actions.put("alipay_get_cash", (p, b) -> !p.has("verify_code") || walletCash == null
                ? WalletActions.cashOut(p, b, "1", "out_money") : walletCash.handle(p, b));
        actions.put("debit_hall", FinanceActions::debitHall);
        actions.put("get_detail_info", FinanceActions::detailInfo);
        actions.put("debit_repay", FinanceActions::repay);
        actions.put("credit_repay", FinanceActions::repay);
        actions.put("get_new_price", FinanceActions::newPrice);
        actions.put("get_buy_list", (p, b) -> orderList(b, "buy_list", state(b).buys));
        actions.put("get_sale_list", (p, b) -> orderList(b, "sale_list", state(b).sales));
        actions.put("get_trade_list", FinanceActions::tradeList);
        actions.put("get_fee_info", (p, b) -> Backend.ok(new JSONObject().put("buy_fee", BUY_FEE.toPlainString())
                .put("sale_fee", SALE_FEE.toPlainString())));
        actions.putIfAbsent("get_acct_info", FinanceActions::acctInfo);
        actions.put("buy", FinanceActions::buy);
        actions.put("sale", FinanceActions::sale);
    }

    private static String money(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JSONObject noUser() throws Exception {
        return Backend.reply("405", "用户不存在", null);
    }

    // ---- the finance account ----

    static JSONObject balance(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        synchronized (WalletActions.class) {
            boolean cashed = false;
            for (JSONObject r : w.records) {
                cashed |= "4".equals(r.optString("type"));
            }
            return Backend.ok(new JSONObject().put("money", money(w.money)).put("cash_status", cashed ? "1" : "0"));
        }
    }

    /** The wallet's records, newest first, a page of size rows: type 1 in, 2 out. */
    static JSONObject detailList(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        int page = p.optInt("curr_page", 0);
        int size = Math.max(1, p.optInt("size", 25));
        JSONArray list = new JSONArray();
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        synchronized (WalletActions.class) {
            for (int i = w.records.size() - 1 - page * size; i >= 0 && list.length() < size; i--) {
                JSONObject r = w.records.get(i);
                list.put(new JSONObject().put("id", r.optString("id")).put("money_amt", r.optString("money"))
                        .put("type", "i".equals(r.optString("direction")) ? "1" : "2")
                        .put("status", r.optString("status")).put("create_time", r.optString("create_time")));
            }
        }
        return Backend.ok(new JSONObject().put("list", list));
    }

    // ---- loans ----

    private static JSONObject row(Loan l, Backend b) throws Exception {
        return new JSONObject().put("detail_id", l.id).put("fee", money(l.fee)).put("amt", money(l.money))
                .put("back_date", String.valueOf(l.backTime)).put("from_who", l.borrowerPublished ? "own" : "other")
                .put("from_username", l.publisherName);
    }

    /** The unpaid loans the user owes or is owed, with the wallet money and the interest due to him. */
    static JSONObject debitHall(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        JSONArray list = new JSONArray();
        BigDecimal profit = BigDecimal.ZERO;
        synchronized (s) {
            for (Loan l : s.loans.values()) {
                if (l.status == 1 && (a.userId.equals(l.borrowerId) || a.userId.equals(l.lenderId))) {
                    list.put(row(l, b));
                    if (a.userId.equals(l.lenderId)) {
                        profit = profit.add(l.fee);
                    }
                }
            }
        }
        return Backend.ok(new JSONObject().put("list", list).put("profit", money(profit))
                .put("money", money(WalletActions.wallet(b, a).money)));
    }

    static JSONObject detailInfo(JSONObject p, Backend b) throws Exception {
        Loan l;
        State s = state(b);
        synchronized (s) {
            l = s.loans.get(p.optString("detail_id"));
        }
        if (l == null) {
            return Backend.reply(Backend.NO_DATA, "借款不存在", null);
        }
        return Backend.ok(row(l, b).put("amt", money(l.money.add(l.fee))).put("back_data", String.valueOf(l.backTime))
                .put("create_date", String.valueOf(l.createTime)).put("from_create_date", String.valueOf(l.createTime))
                .put("money", money(l.money)).put("rate", l.rate.toPlainString()).put("status", String.valueOf(l.status)));
    }

    /** The borrower pays principal and interest from the wallet to the lender. */
    static JSONObject repay(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        String sent = p.optString("pay_pass");
        if (w.payPassword == null || !(w.payPassword.equals(sent) || w.payPassword.equals(WalletActions.md5(sent)))) {
            return Backend.reply(Backend.ERROR, "支付密码错误", null);
        }
        synchronized (s) {
            Loan l = s.loans.get(p.optString("detail_id"));
            if (l == null || l.status != 1 || !a.userId.equals(l.borrowerId)) {
                return Backend.reply(Backend.NO_DATA, "借款不存在", null);
            }
            BigDecimal due = l.money.add(l.fee);
            WalletActions.Wallet lender = WalletActions.wallet(b, b.find(l.lenderId));
            synchronized (WalletActions.class) {
                if (w.money.compareTo(due) < 0) {
                    return Backend.reply(Backend.ERROR, "余额不足", null);
                }
                w.money = w.money.subtract(due);
                lender.money = lender.money.add(due);
            }
            l.status = 2;
            return Backend.ok(new JSONObject().put("loan_amt", money(l.money)).put("fee", money(l.fee))
                    .put("goldcoin", "0").put("create_date", String.valueOf(l.createTime))
                    .put("back_data", String.valueOf(l.backTime)));
        }
    }

    // ---- the YJB market ----

    static JSONObject newPrice(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        synchronized (s) {
            return Backend.ok(new JSONObject().put("new_price", s.price.setScale(3, RoundingMode.HALF_UP).toPlainString())
                    .put("trade_amt", money(s.tradeAmt))
                    .put("buy_price", money(s.price.multiply(BigDecimal.ONE.add(BUY_FEE))))
                    .put("sale_price", money(s.price.multiply(BigDecimal.ONE.subtract(SALE_FEE))))
                    .put("highest_price", money(s.highest)).put("lowest_price", money(s.lowest)));
        }
    }

    private static JSONObject orderList(Backend b, String key, List<JSONObject> orders) throws Exception {
        State s = state(b);
        synchronized (s) {
            return Backend.ok(new JSONObject().put(key, new JSONArray(orders)));
        }
    }

    static JSONObject tradeList(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        JSONArray list = new JSONArray();
        synchronized (s) {
            for (JSONObject t : s.trades) {
                if (a.userId.equals(t.optString("user_id"))) {
                    list.put(t);
                }
            }
        }
        return Backend.ok(new JSONObject().put("trade_list", list));
    }

    static JSONObject acctInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        return Backend.ok(new JSONObject().put("mkgd", yjb(b, a.userId).toPlainString())
                .put("money", money(WalletActions.wallet(b, a).money)));
    }

    static JSONObject buy(JSONObject p, Backend b) throws Exception {
        return trade(p, b, p.optString("buy_count"), true);
    }

    static JSONObject sale(JSONObject p, Backend b) throws Exception {
        return trade(p, b, p.optString("sale_count"), false);
    }

    /** Buys (money for YJB, plus the buy fee) or sells (YJB for money, less the sale fee) at price. */
    private static JSONObject trade(JSONObject p, Backend b, String count, boolean buying) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        BigDecimal number;
        BigDecimal price;
        try {
            number = new BigDecimal(count);
            price = new BigDecimal(p.optString("price"));
        } catch (NumberFormatException e) {
            return Backend.reply(Backend.ERROR, "数量或价格错误", null);
        }
        if (number.signum() <= 0 || price.signum() <= 0) {
            return Backend.reply(Backend.ERROR, "数量或价格错误", null);
        }
        BigDecimal value = number.multiply(price);
        State s = state(b);
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        synchronized (s) {
            BigDecimal held = yjb(b, a.userId);
            synchronized (WalletActions.class) {
                if (buying) {
                    BigDecimal cost = value.multiply(BigDecimal.ONE.add(BUY_FEE));
                    if (w.money.compareTo(cost) < 0) {
                        return Backend.reply(Backend.ERROR, "余额不足", null);
                    }
                    w.money = w.money.subtract(cost);
                    s.yjb.put(a.userId, held.add(number));
                } else {
                    if (held.compareTo(number) < 0) {
                        return Backend.reply(Backend.ERROR, "YJB不足", null);
                    }
                    s.yjb.put(a.userId, held.subtract(number));
                    w.money = w.money.add(value.multiply(BigDecimal.ONE.subtract(SALE_FEE)));
                }
            }
            s.price = price;
            s.highest = s.highest.max(price);
            s.lowest = s.lowest.min(price);
            s.tradeAmt = s.tradeAmt.add(number);
            JSONObject order = new JSONObject().put("price", money(price)).put("number", number.toPlainString())
                    .put("rate", (buying ? BUY_FEE : SALE_FEE).toPlainString());
            (buying ? s.buys : s.sales).add(0, order);
            s.trades.add(0, new JSONObject().put("user_id", a.userId)
                    .put("time", String.valueOf(System.currentTimeMillis())).put("price", money(price))
                    .put("number", number.toPlainString()).put("money", money(value)).put("type", buying ? "4" : "5"));
            return Backend.ok(new JSONObject().put("yjb", s.yjb.get(a.userId).toPlainString())
                    .put("money", money(w.money)));
        }
    }
}
