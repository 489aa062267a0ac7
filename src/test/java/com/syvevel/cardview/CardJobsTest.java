package com.syvevel.cardview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvezo.init.BindCardAc;
import com.belvezo.init.GetWifiInfoActivity;
import com.belvezo.init.PairConsoleActivity;
import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.cardview.mininfo.MininfoDetailAc;
import com.syvevel.cardview.mininfo.PublishAdvAc;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.ChattingMyFriend;
import com.syvevel.im.MainHomeYJBCallAc;
import com.syvevel.im.bean.AddressInfo;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.R;
import com.syvevel.im.SetUserAlpayAc;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.module.taskstate.GetTaskStateFac;
import com.syvevel.im.module.wallet.bindaccount.AddBankCardInfoAc;
import com.syvevel.im.utils.EncryptUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.newpage.MainActivity2;
import com.syvevel.standin.Backend;
import com.syvevel.standin.CardActions;
import com.syvevel.standin.CardDevice;
import com.syvevel.standin.ContactsActions;
import com.syvevel.standin.TaskStateActions;
import com.syvevel.standin.WalletActions;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card part's jobs, each run after logging in from AppStart, through the stand-in backend, on
 * a device whose Apache HTTP client goes through its proxy (as the host's runs have it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ApacheClient.class, instrumentedPackages = "org.apache.http.impl.client")
public class CardJobsTest {

    private Backend backend;
    private Host host;

    @Before
    public void setUp() throws Exception {
        backend = HostBackend.start().getBackend();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
    }

    private void run(String... lines) {
        for (String line : lines) {
            host.perform(line);
        }
    }

    private void login(String name) {
        if (backend.findByName(name) == null) {
            backend.createAccount(name, "secret", "86", "139" + Math.abs(name.hashCode() % 100000000), name + "@example.org");
        }
        host.launch();
        run("type username " + name, "type password secret", "click submitButton");
    }

    /**
     * Runs the app's clock on, a tenth of a second a step, until the event happens (at most the
     * given seconds of that clock), then lets the host follow what the app started.
     */
    private void waitFor(BooleanSupplier event, int seconds) throws InterruptedException {
        for (int step = 0; step < seconds * 10 && !event.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue("waited " + seconds + " s", event.getAsBoolean());
        host.perform("wait 0");
    }

    /** Opens a screen as the "me" tab's helper entry does (that tab needs screens of other parts). */
    private void openOnTop(Class<?> screen) {
        host.top().startActivity(new Intent(host.top(), screen));
        host.perform("wait 0.1");
    }

    /** What pairing leaves stored, so that the bind screen asks for no pairing first. */
    private static void storePairing(String card) {
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setCardNo(sp.getUserIdentifier(), card);
        sp.setCardPassword(sp.getUserIdentifier(), "login123");
        sp.setExchangePassword(sp.getUserIdentifier(), "trade123");
    }

    private void bindCard(String name, String card) {
        login(name);
        storePairing(card);
        openOnTop(BindCardAc.class);
        run("type bind_card_cardno " + card, "type bind_card_wifipwd wifi1234", "type bind_card_wifipwd_com wifi1234",
                "click bind_card_submit");
    }

    // Bind a card: a card that another user holds is refused with the server's message and the
    // screen stays; a free number reaches the backend and the screen closes.
    @Test
    public void bindCardBindsTheNumberAndRefusesACardBoundElsewhere() {
        backend.createAccount("cardbob", "secret", "86", "13900000012", "bob@example.org");
        CardActions.bind(backend, "cardbob", "YJB0001");
        bindCard("cardann", "YJB0001");
        assertEquals("该卡已被绑定", host.lastToast);
        assertEquals(BindCardAc.class, host.top().getClass());
        assertNull(CardActions.card(backend, backend.findByName("cardann")));

        run("type bind_card_cardno YJB0005", "click bind_card_submit");
        assertEquals("YJB0005", CardActions.card(backend, backend.findByName("cardann")).cardNo);
        assertEquals("YJB0001", CardActions.card(backend, backend.findByName("cardbob")).cardNo);
        assertFalse(host.top() instanceof BindCardAc);
    }

    // Bind a card with a Wi-Fi password whose confirmation differs: the screen says so and stays,
    // and no card is bound.
    @Test
    public void bindCardRefusesAWifiPasswordConfirmedDifferently() {
        login("cardvic");
        storePairing("YJB0015");
        openOnTop(BindCardAc.class);
        run("type bind_card_cardno YJB0015", "type bind_card_wifipwd wifi1234", "type bind_card_wifipwd_com wifi4321",
                "click bind_card_submit");
        assertEquals("两次输入的WIFI密码不一致", host.lastToast);
        assertEquals(BindCardAc.class, host.top().getClass());
        assertNull(CardActions.card(backend, backend.findByName("cardvic")));
    }

    // Bind a card before pairing: the bind screen asks for the pairing in one dialog, which stays
    // the only one when the user comes back to it from another screen.
    @Test
    public void bindScreenAsksForPairingInOneDialog() {
        login("cardask");
        openOnTop(BindCardAc.class);
        Activity bind = host.top();
        openOnTop(GetWifiInfoActivity.class);
        host.top().finish();
        host.perform("wait 0.1");
        assertEquals(bind, host.top());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
    }

    // Pair over the card's hotspot: an unbound machine code leads to the hotspot search, the
    // pairing console joins the hotspot and answers each prompt of the card with what was typed,
    // and the end of the session leads to the main screen.
    @Test
    public void pairingAnswersEachPromptOfTheCardAndEnds() throws Exception {
        CardDevice device = CardDevice.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            WifiManager wifi = atHomeNearHotspot("YJBWYJB0002");

            login("cardcat");
            openOnTop(GetWifiInfoActivity.class);
            sendPairingForm();
            assertEquals(PairConsoleActivity.class, host.top().getClass());
            final Activity console = host.top();

            // the console waits for the push socket to drop, turns Wi-Fi on and joins the hotspot
            waitFor(() -> joined(wifi, "YJBWYJB0002"), 120);
            shadowOf(wifi).setConnectionInfo(wifiNamed("YJBWYJB0002"));
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.serverAddress = (1 << 24) | (43 << 16) | (168 << 8) | 192;
            shadowOf(wifi).setDhcpInfo(dhcp);
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED)));
            // it sends the card the Wi-Fi details, and each prompt of the card fills in the answer
            BooleanSupplier prompted = () -> ((EditText) console.findViewById(R.id.edit_content)).length() > 0;
            waitFor(prompted, 60);
            for (int step = 0; step < 5; step++) {
                run("click btn_ok");
                waitFor(prompted, 30);
            }
            assertEquals("HomeNet", device.config().getJSONObject("yjb").getString("wifi_ssid"));
            Map<String, String> told = device.received();
            assertEquals("HomeNet", told.get("WIFI_ssid"));
            assertEquals("wifi1234", told.get("WIFI_pwd"));
            assertEquals("YJB0002", told.get("sn_ack"));
            assertEquals("login123", told.get("APP_LOGIN_pwd"));
            assertEquals("trade123", told.get("APP_TRADE_pwd"));
            run("click btn_ok");
            waitFor(() -> device.ended() && console.isFinishing(), 30);
            assertEquals(MainActivity2.class, host.top().getClass());
        } finally {
            device.stop();
        }
    }

    // Pair a bound card whose machine code is not stored yet: the code typed on the screen names
    // the hotspot searched for and the machine code handed to the pairing console.
    @Test
    public void pairingABoundCardWithoutMachineCodeUsesTheTypedCode() {
        atHomeNearHotspot("YJBWYJB0002");

        login("cardtia");
        CardActions.bind(backend, "cardtia", "YJB0002");
        openOnTop(GetWifiInfoActivity.class);
        sendPairingForm();
        assertEquals(PairConsoleActivity.class, host.top().getClass());
        assertEquals("YJB0002", host.top().getIntent().getStringExtra("MACHINE_CODE"));
    }

    // Pair while on the home Wi-Fi: the connected state that Android replays to a new receiver is
    // not the hotspot joining, so the console, having added the hotspot, still watches for it.
    @Test
    public void pairingOnTheHomeWifiWaitsForTheHotspot() throws Exception {
        WifiManager wifi = atHomeNearHotspot("YJBWYJB0002");
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));

        login("carduma");
        openOnTop(GetWifiInfoActivity.class);
        sendPairingForm();
        waitFor(() -> joined(wifi, "YJBWYJB0002"), 120);
        assertTrue("watching the hotspot joining", shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)));
    }

    /** Whether the app added the network to join it. */
    private static boolean joined(WifiManager wifi, String ssid) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(c.SSID)) {
                return true;
            }
        }
        return false;
    }

    // The pairing screen's form: the machine code YJB0002, the Wi-Fi, login and trade passwords.
    private void sendPairingForm() {
        run("type edit_yjb_helper_wifi_sn YJB0002", "type yjb_helper_wifi_pwd wifi1234",
                "type yjb_helper_wifi_pwd1 wifi1234", "type yjb_helper_wifi_logpwd login123",
                "type yjb_helper_wifi_logpwd1 login123", "type yjb_helper_wifi_delpwd trade123",
                "type yjb_helper_wifi_delpwd1 trade123", "click yjb_helper_wifi_btn");
    }

    // The device is on the Wi-Fi HomeNet, and the scan finds the card's hotspot.
    private static WifiManager atHomeNearHotspot(String hotspotName) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(wifi).setConnectionInfo(wifiNamed("HomeNet"));
        ScanResult hotspot = new ScanResult();
        hotspot.SSID = hotspotName;
        shadowOf(wifi).setScanResults(Collections.singletonList(hotspot));
        return wifi;
    }

    private static WifiInfo wifiNamed(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        return info;
    }

    // Card helper: the accredit screen shows whom the card is entrusted to.
    @Test
    public void accreditScreenShowsWhomTheCardIsEntrustedTo() {
        backend.createAccount("carddan", "secret", "86", "13900000011", "d@example.org");
        login("cardeve");
        CardActions.entrust(backend, "cardeve", "carddan");
        openOnTop(YJBCardHelperAccreditAc.class);
        assertEquals("carddan", ((TextView) host.top().findViewById(R.id.yjbcard_helper_accredit)).getText().toString());
    }

    // Certify: the accredit screen leads to every friend (not the card); the one picked is asked,
    // and the card is entrusted to him (the accredit screen names him) only once he agrees to the
    // ask in his new friends (同意委托).
    @Test
    public void certifyingAFriendEntrustsTheCardOnceHeAgrees() throws Exception {
        backend.createAccount("cardpia", "secret", "86", "13900000021", "p@example.org");
        for (String[] f : new String[][]{{"cardned", "13900000022"}, {"cardola", "13900000023"}}) {
            backend.createAccount(f[0], "secret", "86", f[1], f[0] + "@example.org");
            ContactsActions.befriend(backend, "cardpia", f[0]);
        }
        CardActions.bind(backend, "cardpia", "YJB0011");
        login("cardpia");
        openOnTop(YJBCardHelperAccreditAc.class);
        run("click rl_authorizer");
        ListView friends = (ListView) host.top().findViewById(R.id.yjbcard_helper_accredit_listview);
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 0, 30);
        assertEquals(2, friends.getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList("cardned", "cardola")), new HashSet<>(Arrays.asList(
                ((GroupMember) friends.getItemAtPosition(0)).getName(), ((GroupMember) friends.getItemAtPosition(1)).getName())));
        String picked = ((GroupMember) friends.getItemAtPosition(0)).getName();
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        Activity certifier = host.top();
        waitFor(certifier::isFinishing, 30);
        assertEquals(YJBCardHelperAccreditAc.class, host.top().getClass());
        run("wait 1");
        assertFalse(host.top().findViewById(R.id.rl_authorizer1).isShown());

        switchTo(picked);
        openOnTop(ChattingMyFriend.class);
        ListView asks = (ListView) host.top().findViewById(R.id.chatting_my_friend_list);
        waitFor(() -> asks.getAdapter() != null && asks.getAdapter().getCount() > 0, 30);
        TextView agree = asks.getAdapter().getView(0, null, asks).findViewById(R.id.chatting_my_friend_accept);
        assertEquals("同意委托", agree.getText().toString());
        agree.performClick();
        waitFor(() -> "已同意委托".equals(ShadowToast.getTextOfLatestToast()), 30);

        switchTo("cardpia");
        openOnTop(YJBCardHelperAccreditAc.class);
        TextView name = (TextView) host.top().findViewById(R.id.yjbcard_helper_accredit);
        waitFor(() -> picked.equals(name.getText().toString()), 30);
    }

    /** Logs the user out from the main screen's settings (after closing the screen on top) and logs name in. */
    private void switchTo(String name) {
        run("back", "click main_tab_me", "click tv_setting", "click my_setting_exit", "click exit_dialog_yes",
                "type username " + name, "type password secret", "click submitButton");
    }

    // Card history: the card's gold records are listed; a card without any says there is no data.
    @Test
    public void historyListsTheCardsGoldRecords() throws Exception {
        bindCard("cardfay", "YJB0003");
        openOnTop(GetCardMineHistoryAc.class);
        assertEquals("暂无数据", host.lastToast);
        run("back");
        CardActions.addGold(backend, "cardfay", "1.5");
        CardActions.addGold(backend, "cardfay", "2.5");
        openOnTop(GetCardMineHistoryAc.class);
        ListView list = (ListView) host.top().findViewById(R.id.get_card_history_listv);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    // Card tasks: the switch on the task screen stops the card taking tasks at the backend.
    @Test
    public void taskSwitchStopsTheCardTakingTasks() {
        bindCard("cardgus", "YJB0004");
        openOnTop(GetTaskStateAc.class);
        assertTrue(CardActions.card(backend, backend.findByName("cardgus")).taking);
        run("click task_state_onoff");
        assertFalse(CardActions.card(backend, backend.findByName("cardgus")).taking);
    }

    // Unbind with the pay password: the bind screen's unbind asks for it first; a wrong one
    // unbinds nothing, the right one unbinds Alipay and leads back to the bind screen.
    @Test
    public void alipayIsUnboundOnlyWithThePayPassword() throws Exception {
        login("cardivy");
        WalletActions.Wallet w = WalletActions.wallet(backend, backend.findByName("cardivy"));
        w.payPassword = EncryptUtils.md5("123456");
        w.alipay = "ivy@pay.example";
        openOnTop(YJBCardHelperBindAc.class);
        run("click helper_unbind_alpay");
        assertEquals(UnbindCheckPwdAc.class, host.top().getClass());
        PayPwdEditText field = (PayPwdEditText) host.top().findViewById(R.id.cash_edit_pwd);
        ((EditText) field.getChildAt(0)).setText("654321");
        run("wait 0.5");
        assertEquals("ivy@pay.example", w.alipay);
        assertEquals(UnbindCheckPwdAc.class, host.top().getClass());
        ((EditText) field.getChildAt(0)).setText("123456");
        waitFor(() -> w.alipay.isEmpty(), 30);
        assertEquals(YJBCardHelperBindAc.class, host.top().getClass());
    }

    // Bind screen: each kind's row (its account and unbind button) shows only for a kind that is
    // bound (Alipay here); the others show their fields to fill and bind buttons.
    @Test
    public void bindScreenShowsOnlyTheRowsOfBoundKinds() {
        login("cardqin");
        WalletActions.wallet(backend, backend.findByName("cardqin")).alipay = "qin@pay.example";
        openOnTop(YJBCardHelperBindAc.class);
        run("wait 1");
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.helper_unbind_qq, R.id.tv_helper_qq_pwd, R.id.helper_unbind_weixin,
                R.id.tv_helper_weixin_pwd, R.id.helper_unbind_weibo, R.id.tv_helper_weibo_pwd, R.id.helper_unbind_alpay,
                R.id.helper_unbind_tenpay, R.id.helper_unbind_bankcard, R.id.edit_helper_qq, R.id.btn_helper_bind_alpay}) {
            shown.append(host.top().findViewById(id).isShown() ? 1 : 0);
        }
        assertEquals("00000010010", shown.toString());
    }

    // Bind screen: an empty QQ field is refused; the QQ, WeChat and Weibo accounts given with
    // 完成 show bound and masked when the screen opens again, and an unbound one no longer does.
    @Test
    public void helperAccountsAreKeptAndUnbound() throws Exception {
        login("cardrae");
        openOnTop(YJBCardHelperBindAc.class);
        run("click helper_bind_finish");
        assertEquals("QQ号不能为空", host.lastToast);
        run("type edit_helper_qq 2864301977", "type edit_helper_qq_pwd qqRae1", "type edit_helper_weixin rae_wx",
                "type edit_helper_weixin_pwd wxRae1", "type edit_helper_weibo rae.weibo", "type edit_helper_weibo_pwd wbRae1",
                "click helper_bind_finish", "back");
        openOnTop(YJBCardHelperBindAc.class);
        TextView qq = (TextView) host.top().findViewById(R.id.tv_helper_qq);
        waitFor(() -> "28******77".equals(qq.getText().toString()), 30);
        run("click helper_unbind_weixin", "back");
        openOnTop(YJBCardHelperBindAc.class);
        waitFor(() -> host.top().findViewById(R.id.helper_unbind_qq).isShown(), 30);
        assertFalse(host.top().findViewById(R.id.helper_unbind_weixin).isShown());
    }

    // Bind screen: after the pay password, Alipay's 绑定 leads to the Alipay form and the bank
    // card's to the bank card form.
    @Test
    public void bindButtonsLeadToTheirFormsAfterThePayPassword() throws Exception {
        login("cardsam");
        WalletActions.wallet(backend, backend.findByName("cardsam")).payPassword = EncryptUtils.md5("123456");
        openOnTop(YJBCardHelperBindAc.class);
        run("click btn_helper_bind_alpay", "type cash_edit_pwd 123456");
        waitFor(() -> host.top() instanceof SetUserAlpayAc, 30);
        openOnTop(YJBCardHelperBindAc.class);
        run("click btn_helper_bind_bankcard", "type cash_edit_pwd 123456");
        waitFor(() -> host.top() instanceof AddBankCardInfoAc, 30);
    }

    // Card helper info: a card number shows the user who holds that card.
    @Test
    public void helperInfoShowsWhoHoldsTheCard() throws Exception {
        backend.createAccount("cardjon", "secret", "86", "13900000013", "j@example.org");
        CardActions.bind(backend, "cardjon", "YJB0006");
        login("cardkim");
        host.top().startActivity(new Intent(host.top(), ChattingHelperInfoAc.class).putExtra("card_num", "YJB0006"));
        run("wait 0.1");
        TextView holder = (TextView) host.top().findViewById(R.id.chatting_helper_info_username);
        waitFor(() -> "cardjon".equals(holder.getText().toString()), 30);
    }

    // A bound card among the contacts: after binding, the contact list shows the card, which
    // opens the card chat under the card's number; its more button opens the card helper.
    @Test
    public void boundCardIsAContactThatOpensTheCardChat() throws Exception {
        bindCard("cardnia", "YJB0009");
        run("click ll_contact");
        RecyclerView list = (RecyclerView) host.top().findViewById(R.id.listview_chat_msg);
        RecyclerView.ViewHolder[] card = new RecyclerView.ViewHolder[1];
        waitFor(() -> {
            for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getItemCount() && card[0] == null; i++) {
                RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
                list.getAdapter().bindViewHolder(row, i);
                TextView name = row.itemView.findViewById(R.id.contact_index_name);
                card[0] = name != null && "YJB0009".contentEquals(name.getText()) ? row : null;
            }
            return card[0] != null;
        }, 30);
        card[0].itemView.performClick();
        run("wait 0.2");
        assertEquals(ChattingYjbCardAc.class, host.top().getClass());
        assertTrue(((TextView) host.top().findViewById(R.id.cardname)).getText().toString().endsWith("YJB0009"));
        run("click chatting_yjbcard_more");
        assertEquals(YJBCardHelperAccreditAc.class, host.top().getClass());
    }

    // Card chat: the menu's mining info puts the card's gold into the chat as a message whose
    // detail button opens the mining detail screen with the gold of the day.
    @Test
    public void cardChatShowsTheCardsMiningInfo() throws Exception {
        bindCard("cardlee", "YJB0007");
        CardActions.addGold(backend, "cardlee", "1.5");
        host.top().startActivity(new Intent(host.top(), ChattingYjbCardAc.class).putExtra("user_name", "YJB0007"));
        run("wait 0.1", "click chatting_yjbcard_change1", "click chatting_yjbcard_info");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.yjbcard_helper_mininfo).performClick();
        ListView list = (ListView) host.top().findViewById(R.id.chatting_yjbcard_listview);
        View[] info = new View[1];
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() && info[0] == null; i++) {
                View item = list.getAdapter().getView(i, null, list);
                info[0] = item == null ? null : item.findViewById(R.id.card_mininfo_detail) == null ? null : item;
            }
            return info[0] != null;
        }, 30);
        assertEquals("1.5", ((TextView) info[0].findViewById(R.id.card_mininfo_total)).getText().toString());
        info[0].findViewById(R.id.card_mininfo_detail).performClick();
        run("wait 0.1");
        assertEquals(MininfoDetailAc.class, host.top().getClass());
        TextView today = (TextView) host.top().findViewById(R.id.card_mininfo_detail_yjc);
        waitFor(() -> "+1.5".equals(today.getText().toString()), 30);
    }

    // Free call: the card chat's 免费电话 opens the dial pad, whose call button hands the typed
    // number to the phone app as a tel: address.
    @Test
    public void dialPadHandsTheNumberToThePhoneApp() {
        login("cardpat");
        host.top().startActivity(new Intent(host.top(), ChattingYjbCardAc.class).putExtra("user_name", "YJB0010"));
        run("wait 0.1", "click chatting_yjbcard_change1", "click chatting_yjbcard_freetel", "type main_home_yjb_call_edit 13800000202");
        assertEquals(MainHomeYJBCallAc.class, host.top().getClass());
        host.top().findViewById(R.id.main_home_yjb_call_tel).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:13800000202", dial.getDataString());
    }

    // Card chat: a text typed to the card is taken by the server, and its row gets the message id
    // the server gave it; a keyword sent there is answered by the server's search.
    @Test
    public void cardChatTextIsTakenByTheServer() throws Exception {
        bindCard("cardoli", "YJB0010");
        String card = CardActions.card(backend, backend.findByName("cardoli")).id;
        host.top().startActivity(new Intent(host.top(), ChattingYjbCardAc.class).putExtra("user_name", "YJB0010")
                .putExtra("recv_id", card));
        run("wait 0.1", "type chatting_yjbcard_edit hello card", "click chatting_yjbcard_send");
        ListView list = (ListView) host.top().findViewById(R.id.chatting_yjbcard_listview);
        ChatMessage[] sent = new ChatMessage[1];
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                sent[0] = row instanceof ChatMessage && backend.message(((ChatMessage) row).getMsgIdAlt()) != null
                        ? (ChatMessage) row : sent[0];
            }
            return sent[0] != null;
        }, 30);
        assertEquals("hello card", sent[0].getMessage());
        assertEquals(card, backend.message(sent[0].getMsgIdAlt()).getString("recv_id"));
        // a keyword is answered on the search content screen
        run("type chatting_yjbcard_edit 中电", "click chatting_yjbcard_send");
        for (int i = 0; i < 30 && !(host.top() instanceof GetSearchContentAc
                && ((TextView) host.top().findViewById(R.id.get_search_content_text)).length() > 0); i++) {
            run("wait 0.5");
        }
        assertTrue(((TextView) host.top().findViewById(R.id.get_search_content_text)).getText().toString().startsWith("中电："));
        // once: back from the search is the card chat, where the sent keyword opens nothing again
        run("back", "wait 1");
        assertTrue(host.top() instanceof ChattingYjbCardAc);
    }

    // Card chat: a second text sent before the server answers the first; each answer marks its own
    // text as sent, with the message id the server gave that text.
    @Test
    public void cardChatTextsSentBeforeTheAnswerAreEachMarkedSent() throws Exception {
        bindCard("cardrio", "YJB0014");
        host.top().startActivity(new Intent(host.top(), ChattingYjbCardAc.class).putExtra("user_name", "YJB0014")
                .putExtra("recv_id", CardActions.card(backend, backend.findByName("cardrio")).id));
        run("wait 0.1");
        EditText edit = (EditText) host.top().findViewById(R.id.chatting_yjbcard_edit);
        edit.setText("first text");
        host.top().findViewById(R.id.chatting_yjbcard_send).performClick();
        edit.setText("second text");
        host.top().findViewById(R.id.chatting_yjbcard_send).performClick();
        ListView list = (ListView) host.top().findViewById(R.id.chatting_yjbcard_listview);
        run("wait 3");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatMessage row = (ChatMessage) list.getAdapter().getItem(i);
            assertFalse(row.getMessage() + " still sending", row.isMsgSending());
            assertEquals(row.getMessage(), EnCodeOrDecodeUtils.deCode(backend.message(row.getMsgIdAlt()).getString("content")));
        }
        assertEquals(2, list.getAdapter().getCount());
    }

    // In the promotion-code mode a text whose code the server does not save is not sent, and it
    // shows as failed rather than as sending for ever.
    @Test
    public void cardChatTextWhoseCodeIsNotSavedShowsFailed() throws Exception {
        bindCard("cardsol", "YJB0017");
        YjbApplication.getInstance().getSpUtil().setCardMsgType("10");
        host.top().startActivity(new Intent(host.top(), ChattingYjbCardAc.class).putExtra("user_name", "YJB0017")
                .putExtra("recv_id", CardActions.card(backend, backend.findByName("cardsol")).id));
        run("wait 0.1", "type chatting_yjbcard_edit some code", "click chatting_yjbcard_send", "wait 3");
        ListView list = (ListView) host.top().findViewById(R.id.chatting_yjbcard_listview);
        ChatMessage row = (ChatMessage) list.getAdapter().getItem(0);
        assertFalse(row.isMsgSending());
        assertFalse(row.isMsgSendStatus());
    }

    // A card's text to its holder: the open card chat shows it as it comes; back on the main
    // screen the card's row in the recent chats shows it, and then the next one that comes, which
    // a tap on the row shows in the card chat.
    @Test
    public void cardsTextReachesItsHolderInTheChatAndTheRecentChats() throws Exception {
        YjbApplication.messageDao = null; // the chat store that a fresh start opens for the user
        bindCard("cardqin", "YJB0013");
        run("network");
        waitFor(() -> backend.isOnline(backend.findByName("cardqin").userId)
                && CardActions.card(backend, backend.findByName("cardqin")) != null, 30);
        host.top().startActivity(new Intent(host.top(), ChattingYjbCardAc.class).putExtra("user_name", "YJB0013")
                .putExtra("recv_id", CardActions.card(backend, backend.findByName("cardqin")).id));
        run("wait 0.1", "card cardqin 今日挖矿完成");
        ListView chat = (ListView) host.top().findViewById(R.id.chatting_yjbcard_listview);
        waitFor(() -> chat.getAdapter() != null && chat.getAdapter().getCount() == 1
                && "今日挖矿完成".equals(((ChatMessage) chat.getAdapter().getItem(0)).getMessage()), 30);
        run("back");
        ListView recent = (ListView) host.top().findViewById(R.id.main_home_list);
        waitFor(() -> recent.getAdapter().getCount() == 1
                && "今日挖矿完成".equals(((GroupMember) recent.getAdapter().getItem(0)).getContent()), 30);
        run("card cardqin 有新的任务");
        waitFor(() -> "有新的任务".equals(((GroupMember) recent.getAdapter().getItem(0)).getContent()), 30);
        run("item main_home_list 0");
        assertEquals(ChattingYjbCardAc.class, host.top().getClass());
        ListView opened = (ListView) host.top().findViewById(R.id.chatting_yjbcard_listview);
        assertEquals("有新的任务", ((ChatMessage) opened.getAdapter().getItem(0)).getMessage());
    }

    /** The card task hall, opened by NAME once he has bound CARD, with its tasks listed. */
    private ListView openHall(String name, String card) throws Exception {
        bindCard(name, card);
        openOnTop(GetTaskStateAc.class);
        ListView hall = (ListView) host.top().findViewById(R.id.get_task_all);
        waitFor(() -> hall.getAdapter() != null && hall.getAdapter().getCount() > 0, 30);
        return hall;
    }

    // Card tasks: the hall lists the operator's app tasks; one added from its long-press menu
    // shows on the "my tasks" tab.
    @Test
    public void hallTaskAddedShowsAmongMyTasks() throws Exception {
        ListView hall = openHall("cardmay", "YJB0008");
        hall.getOnItemLongClickListener().onItemLongClick(hall, null, 0, 0);
        run("click get_task_hall_add", "click get_task_my_task");
        ListView mine = (ListView) host.top().findViewById(R.id.get_task_my);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 0, 30);
    }

    // Card tasks: once the last of my tasks is deleted, a task added again in the hall shows on
    // the "my tasks" tab.
    @Test
    public void hallTaskAddedAfterMyLastOneIsDeletedShowsAmongMyTasks() throws Exception {
        bindCard("cardwes", "YJB0016");
        openOnTop(GetTaskStateFac.class);
        ListView hall = (ListView) host.top().findViewById(R.id.get_task_all);
        waitFor(() -> hall.getAdapter() != null && hall.getAdapter().getCount() > 0, 30);
        run("press get_task_all 0", "click get_task_hall_add", "click lin_my_task");
        ListView mine = (ListView) host.top().findViewById(R.id.get_task_my);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1, 30);
        run("press get_task_my 0", "click get_task_my_del");
        waitFor(() -> mine.getAdapter().getCount() == 0, 30);
        run("click lin_task_hall", "press get_task_all 0", "click get_task_hall_add", "click lin_my_task");
        waitFor(() -> mine.getAdapter().getCount() == 1, 30);
    }

    // Card tasks: a hall task with a page to register on opens it from its long-press menu, in a
    // web view whose page the server serves.
    @Test
    public void hallTasksRegisterPageOpensAndIsServed() throws Exception {
        ListView hall = openHall("cardned", "YJB0014");
        int row = 0;
        while (!"0".equals(((AddressInfo) hall.getItemAtPosition(row)).getIsApk())) {
            row++;
        }
        hall.getOnItemLongClickListener().onItemLongClick(hall, null, row, 0);
        run("click get_task_hall_openweb");
        assertEquals(GetTaskAllWebviewAc.class, host.top().getClass());
        String page = shadowOf((WebView) host.top().findViewById(R.id.get_task_all_webview)).getLastLoadedUrl();
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
    }

    // Card tasks: a marked task's picture page shows the picture that get_img_list names, fetched
    // with the Apache client, which goes through the system's proxy as Android's does; so does its
    // referral tab.
    @Test
    public void markedTaskPicturePageShowsItsPictures() throws Exception {
        bindCard("cardqin", "YJB0012");
        openOnTop(GetTaskStateFac.class);
        ListView hall = (ListView) host.top().findViewById(R.id.get_task_all);
        waitFor(() -> hall.getAdapter() != null && hall.getAdapter().getCount() > 0, 30);
        run("press get_task_all 0", "click get_task_hall_sign", "click lin_task_sign");
        ListView marked = (ListView) host.top().findViewById(R.id.get_task_sign);
        waitFor(() -> marked.getAdapter() != null && marked.getAdapter().getCount() > 0, 30);
        run("item get_task_sign 0");
        ImageView credit = (ImageView) host.top().findViewById(R.id.get_signlist_credit);
        waitFor(() -> showsPicture(credit), 30);
        run("click get_signlist_pic_ref");
        ImageView referral = (ImageView) host.top().findViewById(R.id.get_signlist_reffer);
        waitFor(() -> showsPicture(referral), 30);
    }

    // Card tasks: a marked task without pictures keeps a referral code, and deleting it hides the
    // (empty) picture of the referral tab.
    @Test
    public void refCodeOfATaskWithoutPicturesIsDeleted() throws Exception {
        TaskStateActions.addApkTask(backend, "星河地图", "com.xinghe.maps", "http://apps.example/maps.apk", "1", "");
        openHall("carduma", "YJB0015");
        run("press get_task_all 3", "click get_task_hall_sign", "click get_task_state_sign");
        ListView marked = (ListView) host.top().findViewById(R.id.get_task_sign);
        waitFor(() -> marked.getAdapter() != null && marked.getAdapter().getCount() > 0, 30);
        run("item get_task_sign 0", "click get_signlist_pic_ref", "type tv_get_signlist_ref MAP123",
                "click get_signlist_reffer_editbtn", "click get_signlist_del_ref", "click del_ref_code_sub");
        View picture = host.top().findViewById(R.id.get_signlist_reffer);
        waitFor(() -> picture.getVisibility() == View.GONE, 30);
    }

    private static boolean showsPicture(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    /** Types the pay password into the dialog that the screen shows for it; waits for the screen's answer. */
    private void typePayPassword(String pwd) throws InterruptedException {
        PayPwdEditText field = (PayPwdEditText) ShadowDialog.getLatestDialog().findViewById(R.id.ppe_pwd);
        ((EditText) field.getChildAt(0)).setText(pwd);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 60);
    }

    // Publish an ad on the card: the agreement, ticked at first, must stay ticked; a wrong pay
    // password shows the server's message and charges nothing; the right one pays the price from
    // the wallet, records the ad and closes the screen.
    @Test
    public void publishAdPaysFromTheWalletAfterThePayPassword() throws Exception {
        login("cardhal");
        WalletActions.credit(backend, "cardhal", "5");
        WalletActions.wallet(backend, backend.findByName("cardhal")).payPassword = EncryptUtils.md5("123456");
        openOnTop(PublishAdvAc.class);
        run("type mininfo_publish_adv_title MyApp", "type mininfo_publish_adv_num 10",
                "click mininfo_publish_adv_check", "click mininfo_publish_adv_send");
        assertEquals(host.top().getString(R.string.agree_adv_agreement), host.lastToast);

        run("click mininfo_publish_adv_check", "click mininfo_publish_adv_send");
        typePayPassword("654321");
        assertEquals("支付密码错误", host.lastToast);
        assertTrue(CardActions.ads(backend, "cardhal").isEmpty());

        run("click mininfo_publish_adv_send");
        typePayPassword("123456");
        List<JSONObject> ads = CardActions.ads(backend, "cardhal");
        assertEquals(1, ads.size());
        assertEquals("MyApp", ads.get(0).getString("title"));
        assertEquals(0, new BigDecimal("4.00").compareTo(WalletActions.wallet(backend, backend.findByName("cardhal")).money));
        assertFalse(host.top() instanceof PublishAdvAc);
    }
}
