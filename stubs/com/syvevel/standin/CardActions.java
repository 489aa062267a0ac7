package com.syvevel.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend: the YJB card. Which user each card number is bound to, the Wi-Fi details the
 * app stored for a user's card, the card's oil and gold records, whether it takes tasks, the
 * entrusts between users and the ads users publish on the cards, kept per backend; and the
 * operator's answers to the words asked in the card chat. Values arrive under ApiClient's keys in
 * the order the app's requests hand them on (noted at each action).
 */
public class CardActions implements ActionGroup {

    /** One user's card. */
    public static class Card {
        /** The card's own id, under which the friend list shows it (card_id). */
        public String id;
        public String cardNo;
        public String wifiSsid = "";
        public String wifiPassword = "";
        public String machineCode = "";
        public String loginPassword = "";
        public String payPassword = "";
        public boolean taking = true;
        public String oil = "0";
        public String lockOil = "0";
        public final List<JSONObject> gold = new ArrayList<>();
    }

    /** The operator's answers to words asked in the card chat (get_search_content): the word, the answer. */
    static final String[][] ANSWERS = {{"中电", "中电：星河卡的合作方。卡的开通、绑定和挖矿在卡助手中办理。"},
            {"天气", "天气：星河卡不提供天气查询，请在手机的天气应用中查看。"}};

    /** What one ad on the cards costs a piece: at a system address, at the user's own address. */
    public static final String SYS_PRICE = "0.10";
    public static final String DIY_PRICE = "0.20";

    private static class State {
        final Map<String, Card> cards = new HashMap<>();
        final Map<String, String> ownerOfCard = new HashMap<>();
        /** user id to the ids of the users it entrusts its card to */
        final Map<String, List<String>> entrusts = new HashMap<>();
        final Map<String, Boolean> entrustOpen = new HashMap<>();
        /** asked user id to (asker id to {status: "1" waiting, "3" agreed; ask_reason}) */
        final Map<String, Map<String, JSONObject>> asks = new HashMap<>();
        /** user id to the ads it published */
        final Map<String, List<JSONObject>> ads = new HashMap<>();
        int nextCardId = 80001;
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

    /** The card bound to the account, or null. */
    public static Card card(Backend b, Backend.Account a) {
        State s = state(b);
        synchronized (s) {
            return s.cards.get(a.userId);
        }
    }

    /** The ads the account published, oldest first. */
    public static List<JSONObject> ads(Backend b, String idOrName) {
        State s = state(b);
        synchronized (s) {
            List<JSONObject> list = s.ads.get(b.find(idOrName).userId);
            return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
        }
    }

    /** A gold record the card earned (what mining would add): tests call it. */
    public static void addGold(Backend b, String idOrName, String amount) throws Exception {
        Card c = card(b, b.find(idOrName));
        synchronized (c) {
            c.gold.add(new JSONObject().put("amount", amount).put("time", String.valueOf(System.currentTimeMillis() / 1000)));
        }
    }

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("bind_card", CardActions::bindCard);
        actions.put("add_card_wifi_info", CardActions::addWifiInfo);
        actions.put("get_card_wifi_info", CardActions::wifiInfo);
        actions.put("get_card_info", CardActions::cardInfo);
        actions.put("get_card_history", CardActions::history);
        actions.put("get_history_detail", CardActions::dayDetail);
        actions.put("onoff_card", CardActions::onOff);
        actions.put("set_task_property", CardActions::onOff);
        actions.put("get_card_onoff", CardActions::onOffState);
        actions.put("get_entrust", CardActions::entrusts);
        actions.put("onoff_entrust", CardActions::onOffEntrust);
        actions.put("ask_entrust", CardActions::askEntrust);
        actions.put("agree_entrust", CardActions::agreeEntrust);
        actions.put("get_info", CardActions::adInfo);
        actions.put("card_addadv", CardActions::addAd);
        actions.put("add_card_message", CardActions::addCardMessage);
        actions.put("get_card_message", CardActions::cardMessage);
        actions.put("get_lost_card_message", CardActions::cardMessage);
        actions.put("get_search_content", CardActions::search);
        final Action userData = actions.get("get_user_data");
        actions.put("get_user_data", (p, b) -> "2".equals(p.optString("type")) ? cardUser(p, b) : userData.handle(p, b));
    }

    private static JSONObject noUser() throws Exception {
        return Backend.reply("405", "用户不存在", null);
    }

    private static JSONObject noCard() throws Exception {
        return Backend.reply(Backend.NO_DATA, "未绑定卡", null);
    }

    /** BindCardAc: the card number under card_no, the user under token. */
    static JSONObject bindCard(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        String cardNo = p.optString("card_no").trim();
        if (cardNo.isEmpty()) {
            return Backend.reply(Backend.ERROR, "卡号不能为空", null);
        }
        if (!bind(b, a.userId, cardNo)) {
            return Backend.reply(Backend.ERROR, "该卡已被绑定", null);
        }
        return Backend.reply(Backend.OK, "绑定成功", new JSONObject());
    }

    /** Binds the card number to the account unless another holds it (tests call it too). */
    public static boolean bind(Backend b, String idOrName, String cardNo) {
        Backend.Account a = b.find(idOrName);
        State s = state(b);
        synchronized (s) {
            String owner = s.ownerOfCard.get(cardNo);
            if (owner != null && !owner.equals(a.userId)) {
                return false;
            }
            Card old = s.cards.get(a.userId);
            if (old != null) {
                s.ownerOfCard.remove(old.cardNo);
            }
            Card c = new Card();
            c.id = String.valueOf(s.nextCardId++);
            c.cardNo = cardNo;
            s.cards.put(a.userId, c);
            s.ownerOfCard.put(cardNo, a.userId);
        }
        return true;
    }

    /**
     * BindCardAc's stored Wi-Fi, in the order AddCardWifiInfoPresenter hands it on: the user under
     * card_id, the SSID under ssid, its password under password, the machine code under
     * security_type, the card's login password under app_key, its trade password under device_id.
     */
    static JSONObject addWifiInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = b.find(p.optString("card_id"));
        if (a == null) {
            return noUser();
        }
        Card c = card(b, a);
        if (c == null) {
            return noCard();
        }
        synchronized (c) {
            c.wifiSsid = p.optString("ssid");
            c.wifiPassword = p.optString("password");
            c.machineCode = p.optString("security_type");
            c.loginPassword = p.optString("app_key");
            c.payPassword = p.optString("device_id");
        }
        return Backend.reply(Backend.OK, "保存成功", new JSONObject());
    }

    /**
     * GetWifiInfoActivity and MainTabMyHelper (CardWifiRequest): what was stored for the user's
     * card (empty until stored: the app starts no add_card_wifi_info of its own), and whether the
     * user opened mining (is_vip, promote_vip); 500 when the user has no card.
     */
    static JSONObject wifiInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Card c = card(b, a);
        if (c == null) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        String vip = CoinActions.holder(b, a).miningCode == null ? "0" : "1";
        synchronized (c) {
            return Backend.ok(new JSONObject().put("wifi_passwd", c.wifiPassword).put("machine_code", c.machineCode)
                    .put("login_passwd", c.loginPassword).put("pay_passwd", c.payPassword).put("is_vip", vip));
        }
    }

    /** GetWifiInfoActivity: the user a machine code (card number, under user_account) is bound to, else 405. */
    static JSONObject cardUser(JSONObject p, Backend b) throws Exception {
        State s = state(b);
        String owner;
        synchronized (s) {
            owner = s.ownerOfCard.get(p.optString("user_account"));
        }
        if (owner == null) {
            return Backend.reply("405", "该卡未绑定", null);
        }
        return Backend.ok(new JSONObject().put("user_name", b.find(owner).userName));
    }

    /**
     * ChattingYjbCardAc's text to the card (CardMessageSender): the sender under user_id, the card
     * under recv_id, content, msg_type (the card's prompt it answers). Stored as a card message
     * (type 3) and answered with its message_id and create_time.
     */
    static JSONObject addCardMessage(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        JSONObject m = b.storeMessage(a, p.optString("recv_id"), "3", p.optString("msg_type", "1"), p.optString("content"),
                p.optString("image"), p.optString("real_image"));
        return Backend.ok(new JSONObject().put("message_id", m.getString("id")).put("create_time", m.getString("create_time")));
    }

    /**
     * The card bound to the account sends its holder a text, as the card device does: stored as a
     * card message (type 3, msg_type 1, the content encrypted as the app's YJBCrypt writes it) from
     * the card's id and announced on the holder's push channel ({"0x83": [card id, message id]}).
     */
    public static void say(Backend b, String idOrName, String text) throws Exception {
        Backend.Account holder = b.find(idOrName);
        Card c = card(b, holder);
        Backend.Account device = new Backend.Account();
        device.userId = c.id;
        device.userName = c.cardNo;
        device.nickName = c.cardNo;
        JSONObject m = b.storeMessage(device, holder.userId, "3", "1", YjbCipher.encrypt(text), "", "");
        b.push(holder.userId, new JSONObject().put("0x83", new JSONArray().put(c.id).put(m.getString("id"))).toString());
    }

    /**
     * CardMessageLoader (get_card_message, and get_lost_card_message after a 500): the card message
     * under message_id, 500 when there is none.
     */
    static JSONObject cardMessage(JSONObject p, Backend b) throws Exception {
        JSONObject m = b.message(p.optString("message_id"));
        if (m == null || !"3".equals(m.optString("type"))) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        return Backend.ok(m);
    }

    /** GetSearchContentAc: the operator's answers whose word the keyword holds (or that holds it), one a line. */
    static JSONObject search(JSONObject p, Backend b) throws Exception {
        String keyword = p.optString("keyword").trim();
        StringBuilder found = new StringBuilder();
        for (String[] a : ANSWERS) {
            if (!keyword.isEmpty() && (keyword.contains(a[0]) || a[0].contains(keyword))) {
                found.append(found.length() == 0 ? "" : "\n").append(a[1]);
            }
        }
        if (found.length() == 0) {
            return Backend.reply(Backend.NO_DATA, "暂无相关内容", null);
        }
        return Backend.ok(found.toString());
    }

    /** ChattingYjbCardAc's card summary (CardInfoRequest: the user under user_id). */
    static JSONObject cardInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Card c = card(b, a);
        if (c == null) {
            return noCard();
        }
        double today = 0;
        double sum = 0;
        long dayStart = System.currentTimeMillis() / 1000 - 86400;
        synchronized (c) {
            for (JSONObject g : c.gold) {
                sum += g.getDouble("amount");
                if (g.getLong("time") >= dayStart) {
                    today += g.getDouble("amount");
                }
            }
        }
        double total = Double.parseDouble(c.oil) + Double.parseDouble(c.lockOil);
        return Backend.ok(new JSONObject().put("oil", c.oil).put("lock_oil", c.lockOil)
                .put("total_oil", String.valueOf(total)).put("today_mgc_amt", String.valueOf(today))
                .put("sum_mgc_amt", String.valueOf(sum)));
    }

    /** GetCardMineHistoryAc (CardHistoryRequest): page and page_size, newest first; 500 when the page is empty. */
    static JSONObject history(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Card c = card(b, a);
        if (c == null) {
            return noCard();
        }
        int page = Math.max(1, p.optInt("page", 1));
        int size = Math.max(1, p.optInt("page_size", 25));
        JSONArray list = new JSONArray();
        synchronized (c) {
            for (int i = c.gold.size() - 1 - (page - 1) * size; i >= 0 && list.length() < size; i--) {
                list.put(c.gold.get(i));
            }
        }
        if (list.length() == 0) {
            return Backend.reply(Backend.NO_DATA, "暂无数据", null);
        }
        return Backend.ok(new JSONObject().put("list", list));
    }

    /**
     * MininfoDetailAc: the gold the card earned on the day under year, month (1 to 12) and day,
     * that day's total, and the card's total; the user under user_id.
     */
    static JSONObject dayDetail(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Card c = card(b, a);
        if (c == null) {
            return noCard();
        }
        LocalDate day = LocalDate.of(p.optInt("year"), p.optInt("month"), p.optInt("day"));
        BigDecimal dayTotal = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        JSONArray list = new JSONArray();
        synchronized (c) {
            for (JSONObject g : c.gold) {
                BigDecimal amount = new BigDecimal(g.getString("amount"));
                total = total.add(amount);
                if (Instant.ofEpochSecond(g.getLong("time")).atZone(ZoneId.systemDefault())
                        .toLocalDate().equals(day)) {
                    dayTotal = dayTotal.add(amount);
                    list.put(new JSONObject().put("gold_amt", g.getString("amount")).put("status", "1")
                            .put("create_time", g.getString("time")).put("score", "0"));
                }
            }
        }
        return Backend.ok(new JSONObject().put("user_gold", total.toPlainString())
                .put("total_amt", dayTotal.toPlainString()).put("total_score", "0").put("mgc_history", list));
    }

    /** GetTaskStateAc's switch (set_task_property): "1" under type takes tasks, "0" stops; the user under user_info. */
    static JSONObject onOff(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Card c = card(b, a);
        if (c == null) {
            return noCard();
        }
        c.taking = "1".equals(p.has("type") ? p.optString("type") : p.optString("status"));
        return Backend.ok(new JSONObject().put("status", c.taking ? "1" : "0"));
    }

    static JSONObject onOffState(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        Card c = card(b, a);
        if (c == null) {
            return noCard();
        }
        return Backend.ok(new JSONObject().put("status", c.taking ? "1" : "0"));
    }

    /** YJBCardHelperAccreditAc: the user the card is entrusted to (entrust_name, "" when none). */
    static JSONObject entrusts(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        String name = "";
        boolean open;
        synchronized (s) {
            List<String> ids = s.entrusts.get(a.userId);
            if (ids != null && !ids.isEmpty()) {
                name = b.find(ids.get(ids.size() - 1)).nickName;
            }
            open = !Boolean.FALSE.equals(s.entrustOpen.get(a.userId));
        }
        return Backend.ok(new JSONObject().put("status", open ? "1" : "0").put("entrust_name", name));
    }

    static JSONObject onOffEntrust(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            s.entrustOpen.put(a.userId, "1".equals(p.optString("status")));
        }
        return Backend.ok(new JSONObject());
    }

    /**
     * YJBCardHelperCertigierAc: asks the user under entrust_user_id to take the asker's card (the
     * words under message); the ask waits in that user's new friends until agree_entrust.
     */
    static JSONObject askEntrust(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        Backend.Account to = b.find(p.optString("entrust_user_id"));
        if (a == null || to == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            s.asks.computeIfAbsent(to.userId, k -> new HashMap<>()).put(a.userId,
                    new JSONObject().put("status", "1").put("ask_reason", p.optString("message")));
        }
        return Backend.reply(Backend.OK, "委托已发送", new JSONObject());
    }

    /** FriendRequestAdapter's 同意委托: the user agrees to the waiting ask of the user under entrust_id. */
    static JSONObject agreeEntrust(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        Backend.Account asker = b.find(p.optString("entrust_id"));
        if (a == null || asker == null) {
            return noUser();
        }
        State s = state(b);
        synchronized (s) {
            JSONObject ask = s.asks.getOrDefault(a.userId, new HashMap<>()).get(asker.userId);
            if (ask == null || !"1".equals(ask.getString("status"))) {
                return Backend.reply(Backend.NO_DATA, "没有待同意的委托", null);
            }
            ask.put("status", "3");
        }
        entrust(b, asker.userId, a.userId);
        return Backend.reply(Backend.OK, "已同意委托", new JSONObject());
    }

    /** The entrusts asked of the user: asker id to {status, ask_reason}, copies (ContactsActions lists them). */
    static Map<String, JSONObject> entrustAsks(Backend b, String userId) throws Exception {
        State s = state(b);
        Map<String, JSONObject> out = new HashMap<>();
        synchronized (s) {
            for (Map.Entry<String, JSONObject> e : s.asks.getOrDefault(userId, new HashMap<>()).entrySet()) {
                out.put(e.getKey(), new JSONObject(e.getValue().toString()));
            }
        }
        return out;
    }

    /** Records that the card of one account is entrusted to another (tests call it too). */
    public static void entrust(Backend b, String fromIdOrName, String toIdOrName) {
        Backend.Account a = b.find(fromIdOrName);
        Backend.Account to = b.find(toIdOrName);
        State s = state(b);
        synchronized (s) {
            List<String> ids = s.entrusts.get(a.userId);
            if (ids == null) {
                ids = new ArrayList<>();
                s.entrusts.put(a.userId, ids);
            }
            ids.remove(to.userId);
            ids.add(to.userId);
        }
    }

    /**
     * PublishAdvAc's prices: the user's balance (money), the price a piece at a system address
     * (sys_info) and at the user's own (diy_info), and the addresses the user published at before
     * (list). The user is under user_info.
     */
    static JSONObject adInfo(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        JSONArray list = new JSONArray();
        for (JSONObject ad : ads(b, a.userId)) {
            if (!contains(list, ad.optString("url"))) {
                list.put(ad.optString("url"));
            }
        }
        BigDecimal money = WalletActions.wallet(b, a).money.setScale(2, RoundingMode.HALF_UP);
        return Backend.ok(new JSONObject().put("money", money.toPlainString())
                .put("sys_info", new JSONObject().put("price", SYS_PRICE).put("gold", "0"))
                .put("diy_info", new JSONObject().put("price", DIY_PRICE).put("gold", "0"))
                .put("list", list));
    }

    private static boolean contains(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * PublishAdvAc: total ads of title at url ("1" under urltype: a system address, "2": the
     * user's own), paid from the wallet after the pay password (pay_pass, as the check sends it).
     */
    static JSONObject addAd(JSONObject p, Backend b) throws Exception {
        Backend.Account a = WalletActions.who(p, b);
        if (a == null) {
            return noUser();
        }
        WalletActions.Wallet w = WalletActions.wallet(b, a);
        int total;
        try {
            total = Integer.parseInt(p.optString("total").trim());
        } catch (NumberFormatException e) {
            total = 0;
        }
        if (total <= 0) {
            return Backend.reply(Backend.ERROR, "发布数量错误", null);
        }
        BigDecimal cost = new BigDecimal("2".equals(p.optString("urltype")) ? DIY_PRICE : SYS_PRICE)
                .multiply(BigDecimal.valueOf(total));
        synchronized (WalletActions.class) {
            if (w.payPassword == null || !w.payPassword.equals(p.optString("pay_pass"))) {
                return Backend.reply(Backend.ERROR, "支付密码错误", null);
            }
            if (w.money.compareTo(cost) < 0) {
                return Backend.reply(Backend.ERROR, "余额不足", null);
            }
            w.money = w.money.subtract(cost);
        }
        JSONObject ad = new JSONObject().put("title", p.optString("title")).put("url", p.optString("url"))
                .put("urltype", p.optString("urltype")).put("total", total).put("cost", cost.toPlainString());
        State s = state(b);
        synchronized (s) {
            List<JSONObject> list = s.ads.get(a.userId);
            if (list == null) {
                list = new ArrayList<>();
                s.ads.put(a.userId, list);
            }
            list.add(ad);
        }
        return Backend.reply(Backend.OK, "发布成功", new JSONObject());
    }
}
